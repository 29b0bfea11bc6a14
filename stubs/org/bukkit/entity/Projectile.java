// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Projectile implements Entity {
    private final ProjectileSource shooter;

    /**
     * Fixed shooter; Bukkit allows setShooter.
     */
    public Projectile(ProjectileSource shooter) { this.shooter = shooter; }
    public ProjectileSource getShooter() { return shooter; }
}
