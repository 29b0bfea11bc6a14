/*
 * Starts and stops the team plugin and answers the /team command. onEnable builds the config
 * wrapper, database, team manager and menus in the order each later one needs, then registers the
 * two listeners and, when PlaceholderAPI is enabled, the placeholder hook. onDisable reverses
 * this: placeholders off, opened vaults written, database closed. The getters hand these shared
 * instances to the other classes.
 */
package org.xAceTea.aceTeams;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import unnamed.*;

public class AceTeams extends JavaPlugin {

    private PluginConfig pluginConfig;
    private DatabaseManager databaseManager;
    private TeamManager teamManager;
    private TeamMenus teamMenus;
    private PlaceholderHook placeholderHook;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        pluginConfig = new PluginConfig(this);
        // The database has to exist before TeamManager, whose constructor fetches it through
        // getDatabaseManager and loads every team from it; if the file can't be opened, the
        // IllegalStateException thrown there stops the enable.
        databaseManager = new DatabaseManager(this);
        teamManager = new TeamManager(this);
        teamMenus = new TeamMenus(this);

        Bukkit.getPluginManager().registerEvents(new TeamListener(this), this);
        Bukkit.getPluginManager().registerEvents(new MenuListener(this), this);
        getCommand("team").setExecutor(this);

        // PlaceholderAPI is a soft dependency.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            placeholderHook = new PlaceholderHook(this);
            placeholderHook.register();
        }
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because an enable that stopped part way leaves the later
        // fields unset.
        if (placeholderHook != null) placeholderHook.unregister();
        // Vaults are written while the connection is still open, which is why this comes before
        // close.
        if (teamManager != null) teamManager.saveVaults();
        if (databaseManager != null) databaseManager.close();
    }

    // /team opens the menus; create, invite and tag do what the menus point to.
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The action is read only when a second word follows, so a bare /team create or /team foo
        // leaves it empty and reaches the usage line, and each matched action can read args[1]
        // without going out of range; for tag, /team tag <red>Big Team is joined back into
        // "<red>Big Team".
        String action = args.length > 1 ? args[0].toLowerCase() : "";
        if (!(sender instanceof Player player)) {
            teamManager.send(sender, "<red>Players only.");
        } else if (args.length == 0) {
            teamMenus.openDashboard(player);
        } else if (action.equals("create")) {
            teamManager.createTeam(player, args[1]);
        } else if (action.equals("invite")) {
            teamManager.invite(player, args[1]);
        } else if (action.equals("tag")) {
            // The rest of the line is the tag, in MiniMessage.
            teamManager.setTag(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
        } else {
            teamManager.send(player, "<red>Usage: /team [create \\<name> | invite \\<player> | tag \\<tag>]");
        }
        // Returning true in every case keeps Bukkit from also printing the command's usage text.
        return true;
    }

    public TeamManager getTeamManager() { return teamManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public PluginConfig getPluginConfig() { return pluginConfig; }
    public TeamMenus getTeamMenus() { return teamMenus; }
}
