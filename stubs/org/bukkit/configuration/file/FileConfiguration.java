// Stand-in for the Paper API.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

// A dotted path is looked up in each YAML source in turn.
public class FileConfiguration {
    private final List<Object> sources = new ArrayList<>();

    /**
     * Bukkit's FileConfiguration is abstract and has no stream constructor; this stub is built
     * directly from YAML streams.
     */
    public FileConfiguration(InputStream... yaml) {
        for (InputStream in : yaml) if (in != null) sources.add(new Yaml().load(in));
    }

    private Object get(String path) {
        for (Object value : sources) {
            for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
            if (value != null) return value;
        }
        return null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number value ? value.intValue() : def; }
}
