/*
 * Holds every team in memory and carries out each team action: it checks the player's rank with
 * requireRole or the member rules with canManage, changes the Team or TeamMember, writes the
 * change through DatabaseManager, and messages the result in MiniMessage. Teams are loaded once in
 * the constructor. Invites and team chat choices live only in maps here; vault contents are
 * written on close and at shutdown. A player's membership is found by scanning the teams' member
 * lists.
 */
package unnamed;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.xAceTea.aceTeams.AceTeams;

// Holds the teams and invites; each action checks its rule, saves and tells the outcome.
public class TeamManager {

    private final AceTeams plugin;
    private final DatabaseManager database;
    // Read from the async chat thread too.
    private final Map<UUID, Team> teams = new ConcurrentHashMap<>();
    // Invited player -> ids of the inviting teams; kept in memory only.
    private final Map<UUID, Set<UUID>> invites = new ConcurrentHashMap<>();
    private final Set<UUID> teamChat = ConcurrentHashMap.newKeySet();
    /**
     * Opened vaults by team id, filled as openVault first opens each one and written back by
     * saveVault and saveVaults.
     */
    private final Map<UUID, Inventory> vaults = new HashMap<>();

    public TeamManager(AceTeams plugin) {
        this.plugin = plugin;
        this.database = plugin.getDatabaseManager();
        // Needs plugin.getDatabaseManager() to be set already, which onEnable's order provides.
        teams.putAll(database.loadTeams());
    }

    public void send(CommandSender sender, String message) {
        sender.sendMessage(MiniMessage.miniMessage().deserialize(message));
    }

    // --- LOOKUPS ---
    public Map<UUID, Team> getTeams() { return teams; }
    public Team getTeam(Player player) { return getPlayerTeam(player.getUniqueId()); }

    public Team getPlayerTeam(UUID uuid) {
        TeamMember member = getTeamMember(uuid);
        return member == null ? null : teams.get(member.getTeamId());
    }

    public TeamMember getTeamMember(UUID uuid) {
        // Scans every team's members, so the cost grows with teams times members, and gives null
        // for a player in no team.
        return teams.values().stream().map(team -> team.getMember(uuid)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    public Team getInvite(UUID player, UUID teamId) {
        // Gives the team only while the invite is pending and the team still exists, otherwise
        // null.
        return invites.getOrDefault(player, Set.of()).contains(teamId) ? teams.get(teamId) : null;
    }

    // Highest ELO first; equal ELO by name, so places stay put.
    public List<Team> getTopTeams() {
        List<Team> top = new ArrayList<>(teams.values());
        // With Red at 1016 and Blue at 984, Red comes first; equal ELO falls back to a
        // case-sensitive name comparison.
        top.sort(Comparator.comparingInt(Team::getElo).reversed().thenComparing(Team::getName));
        return top;
    }

    /**
     * A team not in the map gets 0, since indexOf returns -1.
     */
    public int getPosition(Team team) { return getTopTeams().indexOf(team) + 1; }

    // The player's membership if their rank is high enough; else tells them why not.
    public TeamMember requireRole(Player player, TeamRole role) {
        TeamMember member = getTeamMember(player.getUniqueId());
        // isAtLeast compares levels, so asking for MEMBER only requires being in a team.
        if (member != null && member.getRole().isAtLeast(role)) return member;
        send(player, member == null ? "<red>You are not in a team."
            : "<red>Only a " + plugin.getPluginConfig().getRoleName(role) + " or higher can do that.");
        return null;
    }

    // --- CREATE AND INVITES ---
    public void createTeam(Player player, String name) {
        // Being in a team is checked before the name, and the name check ignores case, so red is
        // refused while Red exists.
        if (getTeam(player) != null) {
            send(player, "<red>You are already in a team.");
        } else if (teams.values().stream().anyMatch(t -> t.getName().equalsIgnoreCase(name))) {
            send(player, "<red>A team named " + name + " already exists.");
        } else {
            // The team starts with no tag, no kills or deaths and friendly fire off, at
            // settings.starting-elo or 1000; it is saved before its leader's member row.
            Team team = new Team(UUID.randomUUID(), name, null, plugin.getPluginConfig().getConfig().getInt("settings.starting-elo", 1000), 0, 0, false);
            teams.put(team.getId(), team);
            database.saveTeam(team);
            addMember(player, team, TeamRole.LEADER, "<green>Team " + name + " created.");
        }
    }

    public void invite(Player player, String targetName) {
        // Rank is checked before the target, so a plain member gets the rank message even for a
        // name that isn't online.
        TeamMember member = requireRole(player, TeamRole.CO_LEADER);
        Player target = Bukkit.getPlayerExact(targetName);
        if (member == null) return;
        if (target == null || getTeam(target) != null) {
            send(player, "<red>" + targetName + (target == null ? " is not online." : " is already in a team."));
            return;
        }
        Team team = teams.get(member.getTeamId());
        // One set per invited player, so a second invite from the same team adds nothing while
        // invites from other teams pile up.
        invites.computeIfAbsent(target.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(team.getId());
        send(player, "<green>Invited " + targetName + ".");
        send(target, "<gold>" + team.getName() + "</gold> <yellow>invited you. Open /team to answer.");
    }

    public void acceptInvite(Player player, Team team) {
        // Both checks run again because the invite list the menu showed can be out of date by the
        // time of the click.
        if (getTeam(player) != null || getInvite(player.getUniqueId(), team.getId()) == null) {
            send(player, "<red>You are in a team or have no invite from " + team.getName() + ".");
            return;
        }
        // Only this team's invite is used up; any others stay pending.
        invites.get(player.getUniqueId()).remove(team.getId());
        addMember(player, team, TeamRole.MEMBER, "<green>You joined " + team.getName() + ".");
    }

    private void addMember(Player player, Team team, TeamRole role, String message) {
        TeamMember member = new TeamMember(player.getUniqueId(), team.getId(), player.getName(), role);
        team.getMembers().add(member);
        database.saveMember(member);
        send(player, message);
    }

    public void declineInvite(Player player, Team team) {
        // With nothing pending the empty set makes the removal do nothing, yet the message is
        // still sent.
        invites.getOrDefault(player.getUniqueId(), new HashSet<>()).remove(team.getId());
        send(player, "<gray>You declined the invite from " + team.getName() + ".");
    }

    // --- TEAM SETTINGS ---
    public void setTag(Player player, String tag) {
        TeamMember member = requireRole(player, TeamRole.CO_LEADER);
        if (member == null) return;
        Team team = teams.get(member.getTeamId());
        // The raw MiniMessage text is stored as typed; formatTag only shapes the reply.
        team.setTag(tag);
        database.saveTeam(team);
        send(player, "<green>Team tag set to </green>" + plugin.getPluginConfig().formatTag(tag));
    }

    public void toggleFriendlyFire(Player player) {
        TeamMember member = requireRole(player, TeamRole.CO_LEADER);
        if (member == null) return;
        // The lock is checked after the rank, so a member without the rank sees the rank message
        // instead.
        if (plugin.getPluginConfig().isFriendlyFireForced()) {
            send(player, "<red>Friendly fire is locked by the server.");
            return;
        }
        Team team = teams.get(member.getTeamId());
        team.setFriendlyFireEnabled(!team.isFriendlyFireEnabled());
        database.saveTeam(team);
        send(player, "<yellow>Friendly fire " + (team.isFriendlyFireEnabled() ? "enabled." : "disabled."));
    }

    // --- MEMBER MANAGEMENT ---
    // The members menu's rule: CO_LEADER or higher, not self, and a strictly higher level.
    public boolean canManage(TeamMember manager, TeamMember target) {
        // With levels from TeamRole, a leader (3) can manage co-leaders (2) and members (1), a
        // co-leader only members, and a member nobody.
        return manager != null && target != null && manager.getRole().isAtLeast(TeamRole.CO_LEADER)
            && !target.getUuid().equals(manager.getUuid()) && manager.getRole().getLevel() > target.getRole().getLevel();
    }

    // The target's current record, if the player may manage them.
    private TeamMember manageable(Player player, TeamMember target) {
        TeamMember manager = getTeamMember(player.getUniqueId());
        // The target is looked up again by uuid in the acting player's own team, so a record from
        // an old menu is swapped for the current one, and someone who left or is in another team
        // yields null and the refusal.
        TeamMember current = manager == null ? null : teams.get(manager.getTeamId()).getMember(target.getUuid());
        if (canManage(manager, current)) return current;
        send(player, "<red>You can't manage " + target.getName() + ".");
        return null;
    }

    private void setRole(Player player, TeamMember member, int level) {
        // Level 1 maps to MEMBER, 2 to CO_LEADER and 3 to LEADER, through the enum's declared
        // order.
        member.setRole(TeamRole.values()[level - 1]);
        database.saveMember(member);
        send(player, "<green>" + member.getName() + " is now " + plugin.getPluginConfig().getRoleName(member.getRole()) + ".");
    }

    public void promote(Player player, TeamMember target) {
        TeamMember member = manageable(player, target);
        if (member == null) return;
        // Never up to the promoter's own rank.
        if (member.getRole().getLevel() + 1 < getTeamMember(player.getUniqueId()).getRole().getLevel()) {
            // A leader (3) lifts a member (1) to co-leader since 2 < 3, but not a co-leader since
            // 3 < 3 fails; a co-leader promoting a member fails on 2 < 2, so only the leader
            // promotes.
            setRole(player, member, member.getRole().getLevel() + 1);
        } else {
            send(player, "<red>You can't promote " + member.getName() + " any higher.");
        }
    }

    public void demote(Player player, TeamMember target) {
        TeamMember member = manageable(player, target);
        if (member == null) return;
        // A co-leader drops to level 1; MEMBER is the floor.
        if (member.getRole() != TeamRole.MEMBER) {
            setRole(player, member, member.getRole().getLevel() - 1);
        } else {
            send(player, "<red>" + member.getName() + " already has the lowest rank.");
        }
    }

    public void kick(Player player, TeamMember target) {
        TeamMember member = manageable(player, target);
        if (member != null) removeMember(player, member, "<green>Kicked " + member.getName() + ".");
    }

    public void transferLeadership(Player player, TeamMember target) {
        TeamMember leader = requireRole(player, TeamRole.LEADER);
        // manageable runs, and sends its own refusal, only once the player has passed the leader
        // check.
        TeamMember member = leader == null ? null : manageable(player, target);
        if (member == null) return;
        // The old leader is lowered and saved before the target is raised, leaving one LEADER
        // afterwards.
        leader.setRole(TeamRole.CO_LEADER);
        database.saveMember(leader);
        setRole(player, member, TeamRole.LEADER.getLevel());
    }

    // --- LEAVE AND DISBAND ---
    private void removeMember(Player player, TeamMember member, String message) {
        // The message goes to the acting player, whether kicker or leaver.
        teams.get(member.getTeamId()).getMembers().remove(member);
        database.deleteMember(member.getUuid());
        send(player, message);
    }

    public void leave(Player player) {
        TeamMember member = requireRole(player, TeamRole.MEMBER);
        if (member == null) return;
        // A leader stays until they hand the role on or disband the team.
        if (member.getRole() == TeamRole.LEADER) send(player, "<red>Transfer leadership or disband the team first.");
        else removeMember(player, member, "<yellow>You left " + teams.get(member.getTeamId()).getName() + ".");
    }

    public void disband(Player player) {
        TeamMember leader = requireRole(player, TeamRole.LEADER);
        if (leader == null) return;
        // Removing the team from the map also drops its members from every lookup, since
        // membership is found only through the team lists.
        Team team = teams.remove(leader.getTeamId());
        // Dropping the vault means a later close of it, or the shutdown save, no longer writes
        // rows back after deleteTeam has cleared them.
        vaults.remove(team.getId());
        // Pending invites to this team are withdrawn so they no longer show as pending.
        invites.values().forEach(pending -> pending.remove(team.getId()));
        database.deleteTeam(team.getId());
        send(player, "<yellow>Team " + team.getName() + " has been disbanded.");
    }

    // --- KILLS AND ELO ---
    public void handleKill(Player killer, Player victim) {
        Team killerTeam = getTeam(killer);
        Team victimTeam = getTeam(victim);
        // A kill inside one team records nothing.
        if (killerTeam != null && killerTeam == victimTeam) return;
        if (killerTeam != null && victimTeam != null) {
            // Elo expectation of the killer's side: with both teams at 1000 it is 0.5, so the
            // default K of 32 gives 16; with the killer at 1016 and the victim at 984 it is about
            // 0.546, giving round(14.5) = 15.
            double expected = 1 / (1 + Math.pow(10, (victimTeam.getElo() - killerTeam.getElo()) / 400.0));
            int change = (int) Math.round(plugin.getPluginConfig().getConfig().getInt("settings.elo-k-factor", 32) * (1 - expected));
            killerTeam.addElo(change);
            // The victim's team loses exactly what the killer's gains, so total ELO stays the
            // same.
            victimTeam.addElo(-change);
            send(killer, "<green>+" + change + " ELO for " + killerTeam.getName());
            send(victim, "<red>-" + change + " ELO for " + victimTeam.getName());
        }
        // A kill or death is counted even when only one side has a team, but ELO moves only
        // between two teams.
        if (killerTeam != null) {
            killerTeam.addKill();
            database.saveTeam(killerTeam);
        }
        if (victimTeam != null) {
            victimTeam.addDeath();
            database.saveTeam(victimTeam);
        }
    }

    // --- TEAM CHAT ---
    public boolean isTeamChatEnabled(Player player) { return teamChat.contains(player.getUniqueId()); }

    public void toggleTeamChat(Player player) {
        // remove reports whether the player was in the set; if not, they are added, which flips
        // the choice.
        if (!teamChat.remove(player.getUniqueId())) teamChat.add(player.getUniqueId());
        send(player, "<yellow>Team chat " + (isTeamChatEnabled(player) ? "enabled." : "disabled."));
    }

    // Name and message go in unparsed, so players can't add tags.
    public void sendTeamChat(Player player, Team team, String message) {
        // The format's <player> and <message> tags are filled as plain text, so a typed <red>hi
        // shows as typed.
        Component text = MiniMessage.miniMessage().deserialize(
            plugin.getPluginConfig().getConfig().getString("settings.team-chat-format", "[Team] <player>: <message>"),
            Placeholder.unparsed("player", player.getName()), Placeholder.unparsed("message", message));
        // Only members who are online receive it.
        for (TeamMember member : team.getMembers()) {
            Player online = Bukkit.getPlayer(member.getUuid());
            if (online != null) online.sendMessage(text);
        }
    }

    // --- VAULT ---
    // One shared inventory per team, loaded on first open.
    public void openVault(Player player) {
        Team team = getTeam(player);
        // computeIfAbsent builds and loads the inventory once per team, so every member opening it
        // shares one Inventory and sees each other's changes.
        if (team != null) player.openInventory(vaults.computeIfAbsent(team.getId(), id -> {
            // The vault has no holder, so MenuListener lets items move in it normally.
            Inventory vault = Bukkit.createInventory(null, 27, MiniMessage.miniMessage().deserialize("<dark_purple>" + team.getName() + " Vault"));
            database.loadVault(id, vault);
            return vault;
        }));
    }

    // Only a team's vault is saved.
    public void saveVault(Inventory inventory) {
        vaults.forEach((id, vault) -> {
            // Compared by identity, so only the exact inventory openVault created is written.
            if (vault == inventory) database.saveVault(id, vault);
        });
    }

    /**
     * Writes every vault opened since startup, changed or not.
     */
    public void saveVaults() { vaults.forEach(database::saveVault); }
}
