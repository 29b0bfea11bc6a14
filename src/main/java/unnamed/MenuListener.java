/*
 * Turns clicks in the plugin's menus into TeamManager actions and menu changes, and writes a vault
 * back when an inventory closes. The click handler knows a menu by its MenuHolder, cancels the
 * click, then switches on the menu type and the raw slot number, so each slot tested here must
 * match where the menus place their buttons. Lists a menu showed come back out of its holder, so a
 * click acts on the entries as they were when the menu opened.
 */
package unnamed;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.xAceTea.aceTeams.AceTeams;

// Acts on clicks in the menus that TeamMenus builds, and saves a team vault when it is closed.
public class MenuListener implements Listener {

    private final AceTeams plugin;

    public MenuListener(AceTeams plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Any other inventory, a team vault included, is left to the server.
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;
        // Nothing moves in a menu, and only clicks in the menu itself act.
        event.setCancelled(true);
        if (event.getClickedInventory() != event.getInventory()) return;
        Player player = (Player) event.getWhoClicked();
        TeamManager manager = plugin.getTeamManager();
        TeamMenus menus = plugin.getTeamMenus();
        int slot = event.getSlot();

        switch (holder.getType()) {
            case NO_TEAM -> {
                if (slot == 11) manager.send(player, "<yellow>Use /team create \\<name>");
                if (slot == 15) menus.openInvitations(player);
            }
            case INVITES -> {
                List<Team> invites = holder.get("invites");
                if (slot == 22) menus.openMainMenu(player);
                // Invites sit in slots 9 to 17 in list order, so slot 11 is the third invite; a
                // right click declines it and any other click accepts.
                if (slot < 9 || slot > 17 || slot - 9 >= invites.size()) return;
                if (event.isRightClick()) {
                    manager.declineInvite(player, invites.get(slot - 9));
                    menus.openInvitations(player);
                } else {
                    manager.acceptInvite(player, invites.get(slot - 9));
                    menus.openDashboard(player);
                }
            }
            case DASHBOARD -> {
                if (slot == 12) menus.openMembers(player);
                if (slot == 13) manager.toggleFriendlyFire(player);
                if (slot == 14) manager.send(player, "<yellow>Use /team tag \\<tag> (MiniMessage)");
                if (slot == 16) manager.toggleTeamChat(player);
                // The dashboard reopens after either toggle so it shows the new friendly fire or
                // team chat state.
                if (slot == 13 || slot == 16) menus.openDashboard(player);
                if (slot == 21) menus.openConfirmLeave(player);
                // The vault button does nothing unless settings.vault-enabled is true.
                if (slot == 22 && plugin.getPluginConfig().getConfig().getBoolean("settings.vault-enabled", false)) manager.openVault(player);
                // Only the leader is asked to confirm; disband checks again.
                if (slot == 23 && manager.requireRole(player, TeamRole.LEADER) != null) menus.openConfirmDisband(player);
            }
            case MEMBERS -> {
                // Heads fill the 7 inner columns of rows 1-3 in the order of the menu's list.
                List<TeamMember> members = holder.get("members");
                // Slot 10 gives row 0, column 0, index 0, and slot 19 gives row 1, column 0, index
                // 7; slot 17 gives column 7, outside the grid.
                int row = slot / 9 - 1, column = slot % 9 - 1, index = row * 7 + column;
                if (slot == 40) menus.openDashboard(player);
                // A head opens the action menu only when canManage allows it, so a co-leader
                // clicking the leader's head gets nothing.
                if (row >= 0 && row < 3 && column >= 0 && column < 7 && index < members.size()
                        && manager.canManage(manager.getTeamMember(player.getUniqueId()), members.get(index))) {
                    menus.openMemberAction(player, members.get(index));
                }
            }
            case MEMBER_ACTION -> {
                TeamMember target = holder.get("target");
                if (slot == 10) manager.promote(player, target);
                if (slot == 12) manager.demote(player, target);
                if (slot == 14) manager.kick(player, target);
                if (slot == 16) manager.transferLeadership(player, target);
                // Each action and the back button at 22 reopen the member list so it shows the new
                // ranks or the removed member.
                if (slot == 10 || slot == 12 || slot == 14 || slot == 16 || slot == 22) menus.openMembers(player);
            }
            case CONFIRM_DISBAND, CONFIRM_LEAVE -> {
                if (slot == 15) menus.openDashboard(player);
                if (slot != 11) return;
                if (holder.getType() == MenuHolder.MenuType.CONFIRM_DISBAND) manager.disband(player);
                else manager.leave(player);
                // The menu closes after the attempt whether or not it succeeded.
                player.closeInventory();
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Every closed inventory is passed on; TeamManager writes only the one that is a team's
        // vault.
        plugin.getTeamManager().saveVault(event.getInventory());
    }
}
