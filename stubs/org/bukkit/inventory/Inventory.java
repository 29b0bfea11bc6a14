// Stand-in for the Paper API.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) { this.holder = holder; this.title = title; items = new ItemStack[size]; }
    public InventoryHolder getHolder() { return holder; }
    /**
     * Bukkit's Inventory has no title; the view holds it.
     */
    public Component getTitle() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
