// Stand-in for Minecraft's living entity: health that hits take away.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

public class LivingEntity extends Entity {
    private float health;
    private DamageSource lastDamageSource;

    public LivingEntity(float health) {
        this.health = health;
    }

    public float getHealth() {
        return health;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    @Override
    public boolean isAlive() {
        return health > 0.0F;
    }

    /**
     * Takes the full amount with no armor or hurt cooldown, unlike Minecraft's.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        lastDamageSource = source;
        return true;
    }
}
