// Stand-in for the Paper server: runs the plugin from its plugin.yml and types players' actions in.
package server;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import io.papermc.paper.event.player.AsyncChatEvent;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.command.Command;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {

    public static void main(String[] args) throws Exception {
        run(new File(args.length > 0 ? args[0] : "plugins/AceTeams"), new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    public static void run(File dataFolder, BufferedReader in, PrintStream out) throws Exception {
        Bukkit.start(out);
        Map<?, ?> yml = new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));
        ((Map<?, ?>) yml.get("commands")).keySet().forEach(name -> Bukkit.commands.put((String) name, new Command()));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(dataFolder, new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version"))));
        // Reports PlaceholderAPI as enabled though no such plugin is loaded.
        Bukkit.getPluginManager().enabledPlugins.add("PlaceholderAPI");
        plugin.onEnable();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) handle(line.trim(), line.trim().split(" +"), out);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
        plugin.onDisable();
    }

    private static <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    private static void handle(String line, String[] words, PrintStream out) {
        String rest = line.replaceFirst("^\\S+ +\\S+ *", "");
        if (words[0].equals("join")) {
            // A name keeps one UUID, as on an offline-mode server; with an old name, that UUID rejoins.
            Player known = Bukkit.find(p -> p.getName().equals(words[words.length - 1]));
            Bukkit.players.remove(known);
            Player player = new Player(known != null ? known.getUniqueId()
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]);
            Bukkit.players.add(player);
            call(new PlayerJoinEvent(player));
            return;
        }
        boolean server = words[0].matches("quit|hit|kill|papi");
        Player player = player(words[server ? 1 : 0]);
        switch (server ? words[0] : words[1].startsWith("/") ? "/" : words[1]) {
            case "quit" -> {
                // No quit event is fired here, unlike Paper, which fires PlayerQuitEvent.
                player.closeInventory();
                player.setOnline(false);
            }
            case "hit" -> {
                Entity damager = words.length < 4 ? player : words[3].equals("arrow") ? new Projectile(player) : new TNTPrimed(player);
                out.println(call(new EntityDamageByEntityEvent(damager, player(words[2]))).isCancelled() ? "damage cancelled" : "damage dealt");
            }
            case "kill" -> {
                player(words[2]).setKiller(player);
                call(new PlayerDeathEvent(player(words[2])));
                out.println(words[2] + " was slain by " + words[1]);
            }
            case "papi" -> out.println(PlaceholderAPI.setPlaceholders(player, rest));
            case "/" -> Bukkit.dispatchCommand(player, line.substring(line.indexOf('/') + 1));
            case "chat" -> {
                // Fired on the console's reading thread, while Paper fires this event
                // asynchronously.
                if (!call(new AsyncChatEvent(player, Component.text(rest))).isCancelled()) out.println("<" + words[0] + "> " + rest);
            }
            case "close" -> player.closeInventory();
            case "click", "put" -> {
                // A click takes the slot's item out and a put places one, unless a handler cancels it.
                Inventory top = player.getOpenInventory();
                int slot = Integer.parseInt(words[2]);
                if (call(new InventoryClickEvent(player, top, slot, line.endsWith(" right"))).isCancelled()) return;
                if (words[1].equals("click") && top.getItem(slot) != null) out.println(words[0] + " takes " + top.getItem(slot));
                top.setItem(slot, words[1].equals("click") ? null : new ItemStack(Material.valueOf(words[3]), words.length > 4 ? Integer.parseInt(words[4]) : 1));
            }
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    private static Player player(String name) {
        Player player = Bukkit.find(p -> p.getName().equals(name));
        if (player == null) throw new IllegalArgumentException("no player " + name + " has joined");
        return player;
    }
}
