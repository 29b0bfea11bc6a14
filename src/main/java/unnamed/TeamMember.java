/*
 * Holds one player's place in a team: the team id is fixed, while the stored name and role can
 * change and are written back through saveMember.
 */
package unnamed;

import java.util.UUID;

public class TeamMember {

    private final UUID uuid;
    private final UUID teamId;
    private String name;
    private TeamRole role;

    public TeamMember(UUID uuid, UUID teamId, String name, TeamRole role) {
        this.uuid = uuid; this.teamId = teamId; this.name = name; this.role = role;
    }

    public UUID getUuid() { return uuid; }
    public UUID getTeamId() { return teamId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public TeamRole getRole() { return role; }
    public void setRole(TeamRole role) { this.role = role; }
}
