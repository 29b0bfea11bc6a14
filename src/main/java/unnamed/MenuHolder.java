/*
 * Tags an inventory as one of the plugin's menus so MenuListener can recognise its clicks, and
 * carries what the menu was built from, such as its invite list, member list or target member,
 * under string keys.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

// Marks a plugin menu: its type, and what the menu hands on to the click listener.
public class MenuHolder implements InventoryHolder {

    public enum MenuType { NO_TEAM, INVITES, DASHBOARD, MEMBERS, MEMBER_ACTION, CONFIRM_DISBAND, CONFIRM_LEAVE }

    private final MenuType type;
    private final Map<String, Object> values = new HashMap<>();
    private Inventory inventory;

    public MenuHolder(MenuType type) {
        this.type = type;
    }

    public MenuType getType() { return type; }
    public void put(String key, Object value) { values.put(key, value); }

    /**
     * The cast is unchecked: a value read as the wrong type fails with ClassCastException where
     * the caller assigns it, and a missing key gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) { return (T) values.get(key); }

    /**
     * getInventory returns null until this has been called.
     */
    public void setInventory(Inventory inventory) { this.inventory = inventory; }

    @Override
    public Inventory getInventory() { return inventory; }
}
