/*
 * Wraps a TeamPlaceholders expansion built from the plugin and forwards register and unregister
 * calls straight to it.
 */
package unnamed;

import org.xAceTea.aceTeams.AceTeams;

public class PlaceholderHook {

    private final TeamPlaceholders expansion;

    public PlaceholderHook(AceTeams plugin) {
        this.expansion = new TeamPlaceholders(plugin);
    }

    public void register() {
        expansion.register();
    }

    public void unregister() {
        expansion.unregister();
    }
}
