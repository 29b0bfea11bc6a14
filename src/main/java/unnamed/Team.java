/*
 * Holds one team's stats, settings and member list in memory; TeamManager changes it and then
 * saves it through DatabaseManager.
 */
package unnamed;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;

public class Team {

    private final UUID id;
    private final String name;
    private String tag;
    /**
     * Changed only through addElo, with no bound, so it can fall below zero.
     */
    private int elo;
    private int kills;
    private int deaths;
    private boolean friendlyFire;
    // In joining order; safe to read from the async chat thread.
    private final List<TeamMember> members = new CopyOnWriteArrayList<>();

    public Team(UUID id, String name, String tag, int elo, int kills, int deaths, boolean friendlyFire) {
        this.id = id; this.name = name; this.tag = tag;
        this.elo = elo; this.kills = kills; this.deaths = deaths; this.friendlyFire = friendlyFire;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getElo() { return elo; }
    public void addElo(int change) { elo += change; }
    public int getKills() { return kills; }
    public void addKill() { kills++; }
    public int getDeaths() { return deaths; }
    public void addDeath() { deaths++; }
    public boolean isFriendlyFireEnabled() { return friendlyFire; }
    public void setFriendlyFireEnabled(boolean friendlyFire) { this.friendlyFire = friendlyFire; }
    /**
     * This is the live list, not a copy; TeamManager and loadTeams add and remove members through
     * it directly.
     */
    public List<TeamMember> getMembers() { return members; }

    public TeamMember getMember(UUID uuid) {
        // Returns null when the uuid is not in this team.
        return members.stream().filter(m -> m.getUuid().equals(uuid)).findFirst().orElse(null);
    }

    public int getOnlineCount() {
        // Asks the server for each member by uuid and counts those it finds online.
        return (int) members.stream().filter(m -> Bukkit.getPlayer(m.getUuid()) != null).count();
    }
}
