/*
 * Ties player activity to team data held by the plugin. On join it refreshes a member's stored
 * name. On a player-caused death it hands the killer and the victim to the team manager. On damage
 * between teammates it cancels the hit unless friendly fire is allowed, and while team chat is on
 * it diverts public chat to the team. All four handlers read team state through the plugin's team
 * manager.
 */
package unnamed;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.xAceTea.aceTeams.AceTeams;

public class TeamListener implements Listener {

    private final AceTeams plugin;

    public TeamListener(AceTeams plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        TeamMember member = plugin.getTeamManager().getTeamMember(player.getUniqueId());
        // Only members whose stored name differs from the current login name are rewritten, so an
        // unchanged name costs no database write.
        if (member != null && !member.getName().equals(player.getName())) {
            // Keep player's current name updated in the team database
            member.setName(player.getName());
            plugin.getDatabaseManager().saveMember(member);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        // getKiller is null for deaths with no player killer, such as falls or mobs, and those
        // deaths are not recorded.
        Player killer = victim.getKiller();

        if (killer == null) return;
        // Self-kills are skipped, so a player never scores from their own death.
        if (killer.getUniqueId().equals(victim.getUniqueId())) return;

        // Let the team manager record the kill
        plugin.getTeamManager().handleKill(killer, victim);
    }

    /**
     * LOWEST priority runs this before other handlers of the event, and ignoreCancelled skips hits
     * that are already cancelled by then.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player victim = (Player) event.getEntity();
        // Arrows, other projectiles and primed TNT are traced back to the player behind them, so
        // ranged or explosive hits on teammates are caught too.
        Player attacker = getDamagingPlayer(event.getDamager());

        if (attacker == null) return;
        if (victim.getUniqueId().equals(attacker.getUniqueId())) return; // self-damage is not affected

        // Fetch teams
        Team victimTeam = plugin.getTeamManager().getTeam(victim);
        Team attackerTeam = plugin.getTeamManager().getTeam(attacker);

        // If they are both in the same team
        if (victimTeam != null && attackerTeam != null && victimTeam.getId().equals(attackerTeam.getId())) {
            boolean ffEnabled;
            // A server-wide forced setting overrides each team's own choice. For example, forced
            // with the value false blocks teammate damage even when the team has friendly fire
            // enabled.
            if (plugin.getPluginConfig().isFriendlyFireForced()) {
                ffEnabled = plugin.getPluginConfig().getForcedFriendlyFire();
            } else {
                ffEnabled = victimTeam.isFriendlyFireEnabled();
            }

            if (!ffEnabled) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onAsyncChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        
        if (plugin.getTeamManager().isTeamChatEnabled(player)) {
            Team team = plugin.getTeamManager().getTeam(player);
            if (team == null) {
                // If they have team chat toggled on but no team, turn it off automatically
                plugin.getTeamManager().toggleTeamChat(player);
                return;
            }

            event.setCancelled(true);
            // Cancelling first keeps the message out of public chat. The message is then flattened
            // to plain text, dropping any component formatting, before the team manager relays it.
            String message = PlainTextComponentSerializer.plainText().serialize(event.message());
            plugin.getTeamManager().sendTeamChat(player, team, message);
        }
    }

    /**
     * Returns the player responsible for the damaging entity, or null when none is a player, such
     * as a mob or an arrow fired by a dispenser.
     */
    private Player getDamagingPlayer(Entity damager) {
        if (damager instanceof Player) {
            return (Player) damager;
        }
        if (damager instanceof Projectile) {
            ProjectileSource shooter = ((Projectile) damager).getShooter();
            if (shooter instanceof Player) {
                return (Player) shooter;
            }
        }
        if (damager instanceof TNTPrimed) {
            Entity source = ((TNTPrimed) damager).getSource();
            if (source instanceof Player) {
                return (Player) source;
            }
        }
        return null;
    }
}
