/*
 * Stores teams, members and vault contents in SQLite through one connection opened at construction
 * and kept until close. TeamManager reads everything once through loadTeams when it is built, then
 * writes here each time a team, member or vault changes. Writes go through update, which logs a
 * failed statement instead of throwing, so the in-memory change stands even when its row is not
 * written; the constructor and loadTeams throw instead.
 */
package unnamed;

import java.io.File;
import java.sql.*;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.xAceTea.aceTeams.AceTeams;

// Keeps teams, members and vault items in an SQLite file in the plugin's data folder.
public class DatabaseManager {

    private final AceTeams plugin;
    private final Connection connection;

    public DatabaseManager(AceTeams plugin) {
        this.plugin = plugin;
        try {
            // Every method here reuses this one connection, and only close ends it.
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "teams.db"));
            Statement statement = connection.createStatement();
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS teams (id TEXT PRIMARY KEY, name TEXT, tag TEXT, elo INT, kills INT, deaths INT, friendly_fire INT)");
            // Members load in rowid order, which is their joining order.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS members (uuid TEXT PRIMARY KEY, team_id TEXT, name TEXT, role TEXT)");
            // Keying members by player uuid gives each player at most one stored team; keying
            // vault items by (team_id, slot) allows one item per slot, which saveVault's
            // clear-then-insert keeps.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS vault_items (team_id TEXT, slot INT, item BLOB, PRIMARY KEY (team_id, slot))");
            statement.close();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open the team database", e);
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters are numbered from 1, so values[0] fills the first question mark.
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
        return statement;
    }

    private void update(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            // Failures are only logged, so callers carry on as if the write had happened.
            plugin.getLogger().log(Level.SEVERE, "Database update failed: " + sql, e);
        }
    }

    // --- TEAMS AND MEMBERS ---
    public void saveTeam(Team team) {
        // INSERT OR REPLACE rewrites the whole row, so every stat and setting is saved together
        // whichever one changed.
        update("INSERT OR REPLACE INTO teams VALUES (?, ?, ?, ?, ?, ?, ?)", team.getId().toString(), team.getName(), team.getTag(),
            team.getElo(), team.getKills(), team.getDeaths(), team.isFriendlyFireEnabled());
    }

    // An upsert keeps the member's rowid.
    public void saveMember(TeamMember member) {
        // A plain REPLACE would delete the row and insert a new one with a fresh rowid, moving the
        // member to the end of the load order.
        update("INSERT INTO members VALUES (?, ?, ?, ?) ON CONFLICT(uuid) DO UPDATE SET team_id = excluded.team_id, name = excluded.name,"
            + " role = excluded.role", member.getUuid().toString(), member.getTeamId().toString(), member.getName(), member.getRole().name());
    }

    public void deleteMember(UUID uuid) {
        update("DELETE FROM members WHERE uuid = ?", uuid.toString());
    }

    public void deleteTeam(UUID teamId) {
        // Members and vault rows are removed before the team row, as three separate statements
        // with no transaction.
        update("DELETE FROM members WHERE team_id = ?", teamId.toString());
        update("DELETE FROM vault_items WHERE team_id = ?", teamId.toString());
        update("DELETE FROM teams WHERE id = ?", teamId.toString());
    }

    public Map<UUID, Team> loadTeams() {
        Map<UUID, Team> teams = new LinkedHashMap<>();
        try (Statement statement = connection.createStatement()) {
            ResultSet rows = statement.executeQuery("SELECT * FROM teams");
            while (rows.next()) {
                Team team = new Team(UUID.fromString(rows.getString("id")), rows.getString("name"), rows.getString("tag"),
                    rows.getInt("elo"), rows.getInt("kills"), rows.getInt("deaths"), rows.getBoolean("friendly_fire"));
                teams.put(team.getId(), team);
            }
            // Teams are read first so that each member row finds its team already in the map;
            // running a second query on the same Statement closes the first result set, which is
            // already fully read by then.
            rows = statement.executeQuery("SELECT * FROM members ORDER BY rowid");
            while (rows.next()) {
                UUID teamId = UUID.fromString(rows.getString("team_id"));
                // valueOf reads back the constant name that saveMember stored, so renaming a
                // TeamRole constant makes old rows fail to load.
                teams.get(teamId).getMembers().add(new TeamMember(UUID.fromString(rows.getString("uuid")), teamId,
                    rows.getString("name"), TeamRole.valueOf(rows.getString("role"))));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not load the teams", e);
        }
        return teams;
    }

    // --- VAULT ---
    public void loadVault(UUID teamId, Inventory vault) {
        // Only filled slots have rows, so every other slot keeps what the given inventory already
        // holds, which is nothing for the fresh inventory openVault passes.
        try (PreparedStatement statement = prepare("SELECT slot, item FROM vault_items WHERE team_id = ?", teamId.toString())) {
            ResultSet rows = statement.executeQuery();
            while (rows.next()) vault.setItem(rows.getInt("slot"), ItemStack.deserializeBytes(rows.getBytes("item")));
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not load a vault", e);
        }
    }

    // One row per filled slot.
    public void saveVault(UUID teamId, Inventory vault) {
        // Clearing first means a slot emptied since the last save loses its row; a vault holding
        // only three diamonds in slot 0 ends as the single row (team, 0, bytes).
        update("DELETE FROM vault_items WHERE team_id = ?", teamId.toString());
        for (int slot = 0; slot < vault.getSize(); slot++) {
            ItemStack item = vault.getItem(slot);
            if (item != null) update("INSERT INTO vault_items VALUES (?, ?, ?)", teamId.toString(), slot, item.serializeAsBytes());
        }
    }

    /**
     * Called last in onDisable, after saveVaults has written the opened vaults.
     */
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the database", e);
        }
    }
}
