// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.projectiles.ProjectileSource;

// What a player receives or is shown goes to the console as plain text.
public class Player extends OfflinePlayer implements Entity, ProjectileSource, CommandSender {
    private boolean online = true;
    private Player killer;
    private Inventory open;

    public Player(UUID uuid, String name) { super(uuid, name); }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    /**
     * Gives the top inventory or null; Bukkit returns an InventoryView, never null.
     */
    public Inventory getOpenInventory() { return open; }

    @Override
    public void sendMessage(Component message) {
        Bukkit.out.println("[to " + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
        Bukkit.out.println("[" + name + " sees] " + PlainTextComponentSerializer.plainText().serialize(inventory.getTitle()));
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null && !inventory.getItem(i).getType().name().endsWith("PANE")) Bukkit.out.println("  " + i + ": " + inventory.getItem(i));
        }
    }

    public void closeInventory() {
        Inventory closed = open;
        open = null;
        if (closed != null) Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }
}
