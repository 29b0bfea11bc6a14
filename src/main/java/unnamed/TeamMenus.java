/*
 * Builds the team GUI screens as chest inventories: a no-team main menu, pending invitations, the
 * team dashboard, a members list, a per-member action menu, and leave and disband confirmations.
 * Each screen is bound to a new MenuHolder tagged with its menu type, and the holder is handed the
 * inventory after creation. Some holders also carry data, such as the invited teams, the sorted
 * members or the target member. Items come from two helpers that parse MiniMessage names and lore,
 * and most screens start from a gray pane border. Only the dashboard and members screens look up
 * the viewer's team; the methods only build and open inventories.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.xAceTea.aceTeams.AceTeams;

public class TeamMenus {

    private final AceTeams plugin;

    public TeamMenus(AceTeams plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds an item whose name and each lore line are parsed from MiniMessage, and the "" lines
     * that callers pass render as blank spacer lines. If the material yields no meta, the bare
     * item is returned unstyled.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(MiniMessage.miniMessage().deserialize(name));
            // Lore is only set when lines are given, so name-only items like the border pane keep
            // their default lore.
            if (lore.length > 0) {
                meta.lore(Arrays.stream(lore)
                    .map(l -> MiniMessage.miniMessage().deserialize(l))
                    .collect(Collectors.toList()));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Works like createItem but on a player head, whose skin comes from the given player; the cast
     * relies on PLAYER_HEAD producing SkullMeta.
     */
    private ItemStack createHead(OfflinePlayer player, String name, String... lore) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(player);
            meta.displayName(MiniMessage.miniMessage().deserialize(name));
            if (lore.length > 0) {
                meta.lore(Arrays.stream(lore)
                    .map(l -> MiniMessage.miniMessage().deserialize(l))
                    .collect(Collectors.toList()));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Covers the outer ring with gray panes: the top row, the bottom row, and the first and last
     * column of each row. For a 27-slot menu this fills 0-9 and 17-26 and leaves 10-16 free, so
     * buttons placed on the ring overwrite a pane.
     */
    private void fillBorder(Inventory inventory) {
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, "<gray> </gray>");
        int size = inventory.getSize();
        for (int i = 0; i < size; i++) {
            // Assumes rows of 9: i % 9 == 0 picks the left column and i % 9 == 8 picks the right
            // column.
            if (i < 9 || i >= size - 9 || i % 9 == 0 || i % 9 == 8) {
                inventory.setItem(i, filler);
            }
        }
    }

    // --- MAIN MENU (Create Team / Invitations) ---
    public void openMainMenu(Player player) {
        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.NO_TEAM);
        String prefix = plugin.getPluginConfig().getPrefix();
        // 27 slots make three rows, which matches the three-row ring drawn by fillBorder.
        Inventory inventory = Bukkit.createInventory(holder, 27, MiniMessage.miniMessage().deserialize(
            "<gradient:aqua:blue>" + prefix + " Menu</gradient>"
        ));
        holder.setInventory(inventory);
        fillBorder(inventory);

        // 1. Create Team button
        ItemStack createItem = createItem(Material.EMERALD, "<green>Create a Team</green>",
            "<gray>Start your own team and invite</gray>",
            "<gray>friends to climb the ELO ladder!</gray>",
            "",
            "<yellow>Click to create!</yellow>");

        // 2. Invitations button
        List<Team> invitedTeams = new ArrayList<>();
        // Pending invites are found by checking every known team for an invite to this player, so
        // the work grows with the number of teams.
        for (Team team : plugin.getTeamManager().getTeams().values()) {
            if (plugin.getTeamManager().getInvite(player.getUniqueId(), team.getId()) != null) {
                invitedTeams.add(team);
            }
        }

        int inviteCount = invitedTeams.size();
        ItemStack inviteItem = createItem(Material.PAPER, "<gold>View Invitations</gold>",
            "<gray>You have <yellow>" + inviteCount + "</yellow> pending invites.</gray>",
            "",
            "<yellow>Click to view!</yellow>");

        // Slots 11 and 15 lie in the free middle row, to the left and right of centre.
        inventory.setItem(11, createItem);
        inventory.setItem(15, inviteItem);

        player.openInventory(inventory);
    }

    // --- INVITATIONS MENU ---
    public void openInvitations(Player player) {
        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.INVITES);
        Inventory inventory = Bukkit.createInventory(holder, 27, MiniMessage.miniMessage().deserialize(
            "<gradient:aqua:blue>Team Invitations</gradient>"
        ));
        holder.setInventory(inventory);
        fillBorder(inventory);

        List<Team> invitedTeams = new ArrayList<>();
        for (Team team : plugin.getTeamManager().getTeams().values()) {
            if (plugin.getTeamManager().getInvite(player.getUniqueId(), team.getId()) != null) {
                invitedTeams.add(team);
            }
        }
        // The holder keeps the invited teams in the same order as the banners are laid out below.
        holder.put("invites", invitedTeams);

        // With no invites, a barrier takes the centre slot 13.
        if (invitedTeams.isEmpty()) {
            ItemStack empty = createItem(Material.BARRIER, "<red>No pending invitations</red>");
            inventory.setItem(13, empty);
        } else {
            // Banners run from slot 9 to 17, the whole middle row including its two border panes,
            // so at most nine invites show. For example, with 12 invites the loop stops after the
            // ninth, when slot reaches 18.
            int slot = 9;
            for (Team team : invitedTeams) {
                if (slot > 17) break;
                ItemStack item = createItem(Material.WHITE_BANNER, "<gold>" + team.getName() + "</gold>",
                    "<gray>ELO: <yellow>" + team.getElo() + "</yellow></gray>",
                    "<gray>Members: <yellow>" + team.getMembers().size() + "</yellow></gray>",
                    "",
                    "<green>Left-Click to ACCEPT</green>",
                    "<red>Right-Click to DECLINE</red>");
                inventory.setItem(slot++, item);
            }
        }

        // Back button
        ItemStack back = createItem(Material.ARROW, "<gray>Back</gray>");
        // Slot 22 is the centre of the bottom border row.
        inventory.setItem(22, back);

        player.openInventory(inventory);
    }

    // --- DASHBOARD MENU ---
    public void openDashboard(Player player) {
        Team team = plugin.getTeamManager().getTeam(player);
        // Players without a team get the main menu instead, so the rest of this method can rely on
        // a team.
        if (team == null) {
            openMainMenu(player);
            return;
        }

        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.DASHBOARD);
        Inventory inventory = Bukkit.createInventory(holder, 27, MiniMessage.miniMessage().deserialize(
            "<gradient:aqua:blue>" + team.getName() + "</gradient>"
        ));
        holder.setInventory(inventory);
        fillBorder(inventory);

        // 1. Team Overview (10)
        String displayTag = "<gray>None</gray>";
        // A null or empty tag shows as a gray None rather than an empty value.
        if (team.getTag() != null && !team.getTag().isEmpty()) {
            displayTag = plugin.getPluginConfig().formatTag(team.getTag());
        }
        ItemStack info = createItem(Material.BOOK, "<gradient:gold:yellow>Team Stats</gradient>",
            "<gray>Name: <white>" + team.getName() + "</white></gray>",
            "<gray>Tag: </gray>" + displayTag,
            "<gray>ELO: <yellow>" + team.getElo() + " ELO</yellow></gray>",
            "<gray>Kills: <green>" + team.getKills() + " Kills</green></gray>",
            "<gray>Deaths: <red>" + team.getDeaths() + " Deaths</red></gray>");
        inventory.setItem(10, info);

        // 2. Members Menu (12)
        ItemStack members = createHead(player, "<gradient:aqua:blue>Members List</gradient>",
            "<gray>Manage and view team members.</gray>",
            "<gray>Total: <white>" + team.getMembers().size() + "</white></gray>",
            "<gray>Online: <green>" + team.getOnlineCount() + "</green></gray>",
            "",
            "<yellow>Click to view members!</yellow>");
        inventory.setItem(12, members);

        // 3. Friendly Fire Toggle (13)
        boolean ffEnabled = team.isFriendlyFireEnabled();
        // Uses the same rule as TeamListener. When friendly fire is forced by config, the forced
        // value is shown instead of the team's flag, and the click hint says the setting is
        // locked.
        boolean globalLocked = plugin.getPluginConfig().isFriendlyFireForced();

        String statusName;
        if (globalLocked) {
            boolean globalEnabled = plugin.getPluginConfig().getForcedFriendlyFire();
            statusName = globalEnabled ? "<green>Forced ON</green>" : "<red>Forced OFF</red>";
        } else {
            statusName = ffEnabled ? "<green>Enabled</green>" : "<red>Disabled</red>";
        }

        ItemStack ffItem = createItem(Material.GOLDEN_SWORD, "<gold>Toggle Friendly Fire</gold>",
            "<gray>Allow or prevent team members</gray>",
            "<gray>from damaging each other.</gray>",
            "<gray>Status: " + statusName + "</gray>",
            "",
            globalLocked ? "<gray>Locked by server</gray>" : "<yellow>Click to toggle!</yellow>");
        inventory.setItem(13, ffItem);

        // 4. Tag Management (14)
        ItemStack tag = createItem(Material.NAME_TAG, "<light_purple>Change Team Tag</light_purple>",
            "<gray>Change the display tag of your team.</gray>",
            "<gray>Uses MiniMessage tags.</gray>",
            "",
            "<yellow>Click to change!</yellow>");
        inventory.setItem(14, tag);

        // 5. Team Chat Toggle (16)
        boolean isTeamChat = plugin.getTeamManager().isTeamChatEnabled(player);
        ItemStack chat = createItem(Material.WRITABLE_BOOK, "<blue>Toggle Team Chat</blue>",
            "<gray>Redirect your chat messages to your team.</gray>",
            "<gray>Status: " + (isTeamChat ? "<green>Team Chat Enabled</green>" : "<yellow>Global Chat Enabled</yellow>") + "</gray>",
            "",
            "<yellow>Click to toggle!</yellow>");
        inventory.setItem(16, chat);

        // 6. Leave Team (21)
        ItemStack leave = createItem(Material.IRON_DOOR, "<red>Leave Team</red>",
            "<gray>Abandon your current team.</gray>",
            "",
            "<red>Click to leave!</red>");
        // Slots 21 to 23 replace panes on the bottom border row.
        inventory.setItem(21, leave);

        // 7. Team Vault (22 - center)
        if (plugin.getPluginConfig().getConfig().getBoolean("settings.vault-enabled", false)) {
            ItemStack vault = createItem(Material.ENDER_CHEST, "<light_purple>Team Vault</light_purple>",
                "<gray>Access the shared inventory</gray>",
                "<gray>of your team.</gray>",
                "",
                "<yellow>Click to open!</yellow>");
            inventory.setItem(22, vault);
        }

        // 8. Disband Team (23)
        ItemStack disband = createItem(Material.BARRIER, "<dark_red>Disband Team</dark_red>",
            "<gray>Completely delete this team.</gray>",
            "<gray>Leader only.</gray>",
            "",
            "<dark_red>Click to disband!</dark_red>");
        inventory.setItem(23, disband);

        player.openInventory(inventory);
    }

    // --- MEMBERS MENU ---
    public void openMembers(Player player) {
        Team team = plugin.getTeamManager().getTeam(player);
        // Without a team this returns without opening anything, unlike openDashboard, which falls
        // back to the main menu.
        if (team == null) return;

        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.MEMBERS);
        // 45 slots make five rows, and the ring drawn below leaves a 7 by 3 interior of 21 slots:
        // 10-16, 19-25 and 28-34.
        Inventory inventory = Bukkit.createInventory(holder, 45, MiniMessage.miniMessage().deserialize(
            "<gradient:aqua:blue>Team Members</gradient>"
        ));
        holder.setInventory(inventory);

        // Fill entire grid border at first
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, "<gray> </gray>");
        for (int i = 0; i < 45; i++) {
            // This is the same ring as fillBorder with the size fixed at 45: rows 0 and 4 plus
            // columns 0 and 8.
            if (i < 9 || i >= 36 || i % 9 == 0 || i % 9 == 8) {
                inventory.setItem(i, filler);
            }
        }

        // Add members from slot 10 to 34, highest rank first
        List<TeamMember> membersList = new ArrayList<>(team.getMembers());
        // Sorted by role level in descending order, so higher ranks take the first slots. Members
        // of equal level keep the order getMembers gave, because List.sort is stable.
        membersList.sort((m1, m2) -> Integer.compare(m2.getRole().getLevel(), m1.getRole().getLevel()));
        // The holder keeps this sorted list, in the same order as the heads are placed.
        holder.put("members", membersList);

        int slot = 10;
        // The viewer's own membership decides which heads get a manage hint; if it is null, no
        // head is marked manageable.
        TeamMember manager = team.getMember(player.getUniqueId());

        for (TeamMember member : membersList) {
            if (slot > 34) break;

            // When the counter lands on the right border column, it jumps two slots to the first
            // free slot of the next row. Traced: 10 to 16, then 17 becomes 19; 19 to 25, then 26
            // becomes 28; 28 to 34, then 35 ends the loop, so at most 21 members appear.
            if (slot % 9 == 8) {
                slot += 2;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(member.getUuid());
            // Online state is read once, when the menu is built, and the heads do not change if a
            // member logs in while it is open.
            boolean online = target.isOnline();

            String color = online ? "<green>" : "<red>";
            String status = online ? "Online" : "Offline";
            String rolePrefix = plugin.getPluginConfig().getRolePrefix(member.getRole());
            String roleName = plugin.getPluginConfig().getRoleName(member.getRole());

            // A viewer can manage a member only when the viewer is at least CO_LEADER, the member
            // is someone else, and the viewer's role level is strictly higher. For example, a
            // co-leader never sees the hint on another co-leader, because equal levels fail the
            // last test.
            boolean canManage = manager != null && manager.getRole().isAtLeast(TeamRole.CO_LEADER) 
                                && !member.getUuid().equals(player.getUniqueId())
                                && manager.getRole().getLevel() > member.getRole().getLevel();

            ItemStack head = createHead(target, color + member.getName(),
                "<gray>Rank: </gray>" + rolePrefix + roleName,
                "<gray>Status: </gray>" + color + status,
                "",
                canManage ? "<yellow>Click to manage player!</yellow>" : "<gray>Cannot manage (lower rank or self)</gray>");
            
            inventory.setItem(slot++, head);
        }

        // Back button
        ItemStack back = createItem(Material.ARROW, "<gray>Back</gray>");
        // Slot 40 is the centre of the bottom row.
        inventory.setItem(40, back);

        player.openInventory(inventory);
    }

    // --- MEMBER ACTION MENU ---
    public void openMemberAction(Player player, TeamMember target) {
        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.MEMBER_ACTION);
        // The target is stored on the holder before the inventory exists, so this screen carries
        // the member it acts on.
        holder.put("target", target);

        Inventory inventory = Bukkit.createInventory(holder, 27, MiniMessage.miniMessage().deserialize(
            "<gradient:aqua:blue>Manage: " + target.getName() + "</gradient>"
        ));
        holder.setInventory(inventory);
        fillBorder(inventory);

        // A lookup by UUID gives an OfflinePlayer for the head skin even when the target is
        // offline.
        OfflinePlayer targetOffline = Bukkit.getOfflinePlayer(target.getUuid());
        String roleName = plugin.getPluginConfig().getRoleName(target.getRole());

        // Info (4)
        ItemStack head = createHead(targetOffline, "<yellow>" + target.getName() + "</yellow>",
            "<gray>Current Rank: <white>" + roleName + "</white></gray>");
        // Slot 4 is the top centre, on the border row; the four actions use slots 10, 12, 14 and
        // 16 in the middle row.
        inventory.setItem(4, head);

        // Promote (10)
        ItemStack promote = createItem(Material.EMERALD_BLOCK, "<green>Promote Player</green>",
            "<gray>Promotes the player to the next rank.</gray>",
            "",
            "<yellow>Click to promote!</yellow>");
        inventory.setItem(10, promote);

        // Demote (12)
        ItemStack demote = createItem(Material.REDSTONE_BLOCK, "<red>Demote Player</red>",
            "<gray>Demotes the player to the previous rank.</gray>",
            "",
            "<yellow>Click to demote!</yellow>");
        inventory.setItem(12, demote);

        // Kick (14)
        ItemStack kick = createItem(Material.BARRIER, "<dark_red>Kick Player</dark_red>",
            "<gray>Forcefully removes player from the team.</gray>",
            "",
            "<red>Click to kick!</red>");
        inventory.setItem(14, kick);

        // Transfer Leadership (16)
        ItemStack transfer = createItem(Material.GOLDEN_HELMET, "<gold>Transfer Leadership</gold>",
            "<gray>Gives leadership of the team to this player.</gray>",
            "<gray>This will demote you to Co-Leader.</gray>",
            "",
            "<red>Click to transfer leadership!</red>");
        inventory.setItem(16, transfer);

        // Back button
        ItemStack back = createItem(Material.ARROW, "<gray>Back to Members</gray>");
        inventory.setItem(22, back);

        player.openInventory(inventory);
    }

    // --- CONFIRMATION MENUS ---
    public void openConfirmDisband(Player player) {
        // This only builds the prompt and performs no disband: red wool at 11 confirms and green
        // wool at 15 cancels.
        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.CONFIRM_DISBAND);
        Inventory inventory = Bukkit.createInventory(holder, 27, MiniMessage.miniMessage().deserialize(
            "<red>Confirm Disband</red>"
        ));
        holder.setInventory(inventory);
        fillBorder(inventory);

        ItemStack yes = createItem(Material.RED_WOOL, "<red>CONFIRM DISBAND</red>",
            "<gray>This action is permanent.</gray>",
            "<gray>The team will be deleted.</gray>",
            "",
            "<red>Click to disband team!</red>");
        ItemStack no = createItem(Material.GREEN_WOOL, "<green>CANCEL</green>",
            "<gray>Return to dashboard.</gray>",
            "",
            "<green>Click to cancel!</green>");

        inventory.setItem(11, yes);
        inventory.setItem(15, no);

        player.openInventory(inventory);
    }

    public void openConfirmLeave(Player player) {
        // Uses the same layout as the disband prompt, with wording for leaving the team.
        MenuHolder holder = new MenuHolder(MenuHolder.MenuType.CONFIRM_LEAVE);
        Inventory inventory = Bukkit.createInventory(holder, 27, MiniMessage.miniMessage().deserialize(
            "<red>Confirm Leave</red>"
        ));
        holder.setInventory(inventory);
        fillBorder(inventory);

        ItemStack yes = createItem(Material.RED_WOOL, "<red>CONFIRM LEAVE</red>",
            "<gray>Leave your current team.</gray>",
            "",
            "<red>Click to leave!</red>");
        ItemStack no = createItem(Material.GREEN_WOOL, "<green>CANCEL</green>",
            "<gray>Return to dashboard.</gray>",
            "",
            "<green>Click to cancel!</green>");

        inventory.setItem(11, yes);
        inventory.setItem(15, no);

        player.openInventory(inventory);
    }
}
