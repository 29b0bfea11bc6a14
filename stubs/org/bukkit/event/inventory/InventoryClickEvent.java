// Stand-in for the Paper API.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final Inventory inventory;
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int slot, boolean rightClick) {
        this.whoClicked = whoClicked; this.inventory = inventory; this.slot = slot; this.rightClick = rightClick;
    }
    public Player getWhoClicked() { return whoClicked; }
    public Inventory getInventory() { return inventory; }
    /**
     * Always the top inventory; Bukkit gives the clicked one, bottom, or null outside.
     */
    public Inventory getClickedInventory() { return inventory; }
    public int getSlot() { return slot; }
    public boolean isRightClick() { return rightClick; }
}
