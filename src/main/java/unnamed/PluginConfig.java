/*
 * Reads the plugin's settings from the loaded config, each getter with its own default, and turns
 * a team tag between its MiniMessage text and its formatted or plain form.
 */
package unnamed;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;
import org.xAceTea.aceTeams.AceTeams;

// The plugin's settings, each with the default that config.yml ships.
public class PluginConfig {

    private final AceTeams plugin;

    public PluginConfig(AceTeams plugin) {
        this.plugin = plugin;
    }

    public FileConfiguration getConfig() { return plugin.getConfig(); }
    public String getPrefix() { return getConfig().getString("prefix", "AceTeams"); }
    public boolean isFriendlyFireForced() { return getConfig().getBoolean("settings.friendly-fire.forced", false); }
    public boolean getForcedFriendlyFire() { return getConfig().getBoolean("settings.friendly-fire.value", false); }
    /**
     * The key uses the lower-cased constant, so CO_LEADER reads roles.co_leader.name and falls
     * back to CO_LEADER.
     */
    public String getRoleName(TeamRole role) { return getConfig().getString("roles." + role.name().toLowerCase() + ".name", role.name()); }
    public String getRolePrefix(TeamRole role) { return getConfig().getString("roles." + role.name().toLowerCase() + ".prefix", ""); }

    // <reset> ends the tag's own styles with it.
    public String parseTag(String tag) { return tag + "<reset>"; }

    public String formatTag(String tag) {
        // With the default format a tag of <red>RD becomes [<red>RD<reset>], so the closing
        // bracket is not red.
        return getConfig().getString("settings.tag-format", "[{tag}]").replace("{tag}", parseTag(tag));
    }

    public String stripTag(String tag) {
        // Parses the MiniMessage and keeps only its text, so <red>RD gives RD.
        return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(tag));
    }
}
