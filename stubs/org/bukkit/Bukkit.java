// Stand-in for the Paper API.
package org.bukkit;

import java.io.PrintStream;
import java.util.*;
import java.util.function.Predicate;

import net.kyori.adventure.text.Component;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    // The server's state; the console sets it up.
    public static PrintStream out;
    public static final List<Player> players = new ArrayList<>();
    public static final Map<String, Command> commands = new HashMap<>();
    private static PluginManager pluginManager;

    public static void start(PrintStream console) {
        out = console;
        players.clear();
        commands.clear();
        pluginManager = new PluginManager();
    }

    public static Player find(Predicate<Player> test) { return players.stream().filter(test).findFirst().orElse(null); }
    public static Player getPlayer(UUID uuid) { return find(p -> p.isOnline() && p.getUniqueId().equals(uuid)); }
    /**
     * Name must match case exactly here; Bukkit's getPlayerExact ignores case.
     */
    public static Player getPlayerExact(String name) { return find(p -> p.isOnline() && p.getName().equals(name)); }
    public static PluginManager getPluginManager() { return pluginManager; }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player known = find(p -> p.getUniqueId().equals(uuid));
        return known != null ? known : new OfflinePlayer(uuid, null);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        // No size check here; Bukkit rejects sizes that are not a multiple of 9 between 9 and 54.
        return new Inventory(holder, size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage(Component.text("Unknown command."));
        return command != null && command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
