// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.*;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    public ItemMeta getItemMeta() {
        // Returns the stored meta itself, so edits stick without setItemMeta; Bukkit hands back a
        // copy.
        if (meta == null) meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        return meta;
    }

    // Type and amount are all that this stand-in keeps of an item.
    public byte[] serializeAsBytes() { return (type + " " + amount).getBytes(StandardCharsets.UTF_8); }

    public static ItemStack deserializeBytes(byte[] bytes) {
        String[] parts = new String(bytes, StandardCharsets.UTF_8).split(" ");
        return new ItemStack(Material.valueOf(parts[0]), Integer.parseInt(parts[1]));
    }

    // The console's text: name and lore, or type and amount.
    @Override
    public String toString() {
        if (meta == null) return type + " x" + amount;
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return plain.serialize(meta.displayName()) + (meta.lore() == null ? "" : " | " + meta.lore().stream().map(plain::serialize).collect(Collectors.joining(" / ")));
    }
}
