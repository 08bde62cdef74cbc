/*
 * Each server tick, this mod finds every minecart in every level, and any cart moving fast enough
 * horizontally damages and knocks back the living entities it touches. The constructor registers
 * onServerTick. That method calls tickMinecart for each cart, which ages the cart's cooldowns,
 * gets the damage from calculateImpactDamage, filters nearby entities through canDamageTarget and
 * hits them in damageTarget. The shared impactCooldowns map is keyed by cart UUID and is pruned
 * each tick of carts that were not found.
 */
package com.nornetor.deadlyminecarts;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(DeadlyMinecartsMod.MOD_ID)
public final class DeadlyMinecartsMod {
    public static final String MOD_ID = "deadlyminecarts";

    /**
     * A horizontal speed at or below this value deals no damage.
     */
    private static final double DAMAGE_SPEED_THRESHOLD = 0.30D;
    private static final double DAMAGE_MULTIPLIER = 24.0D;
    public static final int HIT_COOLDOWN_TICKS = 10;
    // Covers the whole world border horizontally so every loaded minecart is found.
    private static final AABB WORLD_SCAN_BOX = new AABB(-30_000_000.0D, -2_048.0D, -30_000_000.0D, 30_000_000.0D, 2_048.0D, 30_000_000.0D);

    // Minecart UUID -> (target UUID -> remaining cooldown ticks).
    private final Map<UUID, Map<UUID, Integer>> impactCooldowns = new HashMap<>();

    public DeadlyMinecartsMod() {
        // Listens on the post-tick event, so carts are read after the server has moved them for
        // that tick.
        TickEvent.ServerTickEvent.Post.BUS.addListener(this::onServerTick);
    }

    private void onServerTick(TickEvent.ServerTickEvent.Post event) {
        Set<UUID> activeMinecarts = new HashSet<>();

        for (ServerLevel serverLevel : event.server().getAllLevels()) {
            for (AbstractMinecart minecart : serverLevel.getEntitiesOfClass(AbstractMinecart.class, WORLD_SCAN_BOX)) {
                activeMinecarts.add(minecart.getUUID());
                tickMinecart(serverLevel, minecart);
            }
        }

        // Drops the cooldown maps of carts not found this tick, such as removed or unloaded ones,
        // so the map does not grow without bound.
        impactCooldowns.keySet().removeIf(uuid -> !activeMinecarts.contains(uuid));
    }

    private void tickMinecart(ServerLevel serverLevel, AbstractMinecart minecart) {
        // The map is created and aged before the speed check, so cooldowns keep counting down
        // while the cart is slow or stopped.
        Map<UUID, Integer> cooldowns = impactCooldowns.computeIfAbsent(minecart.getUUID(), ignored -> new HashMap<>());
        // Aging runs before new hits are recorded. A target stored with 10 reaches 1 nine ticks
        // later and is removed on the tenth tick, so it can be hit again that same tick.
        tickCooldowns(cooldowns);

        Vec3 movement = minecart.getKnownMovement();
        // Only horizontal movement counts, so a cart that is only falling deals no damage.
        double speed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        float damage = calculateImpactDamage(speed);
        if (damage <= 0.0F) {
            return;
        }

        // The enlarged box reaches entities standing just beside or slightly above the cart, not
        // only those overlapping it.
        AABB impactBox = minecart.getBoundingBox().inflate(0.35D, 0.20D, 0.35D);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                impactBox,
                entity -> canDamageTarget(minecart, entity, cooldowns))) {
            damageTarget(minecart, serverLevel, target, damage, cooldowns, movement);
        }
    }

    private void tickCooldowns(Map<UUID, Integer> cooldowns) {
        Iterator<Map.Entry<UUID, Integer>> iterator = cooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int ticks = entry.getValue() - 1;
            if (ticks <= 0) {
                iterator.remove();
            } else {
                entry.setValue(ticks);
            }
        }
    }

    private boolean canDamageTarget(
            AbstractMinecart minecart,
            LivingEntity target,
            Map<UUID, Integer> cooldowns) {
        // A target still listed in this cart's cooldowns is skipped, which stops the same cart
        // from hitting it every tick while they overlap.
        if (!target.isAlive() || target.isSpectator() || cooldowns.containsKey(target.getUUID())) {
            return false;
        }
        // Never hit the minecart's own riders or anything sharing its vehicle stack.
        if (target.getVehicle() == minecart) {
            return false;
        }
        return target.getRootVehicle() != minecart.getRootVehicle();
    }

    private void damageTarget(
            AbstractMinecart minecart,
            ServerLevel serverLevel,
            LivingEntity target,
            float damage,
            Map<UUID, Integer> cooldowns,
            Vec3 movement) {
        // The damage is credited to the first passenger when it is a player or a mob. A cart that
        // is empty or carries a non-living entity deals generic damage.
        DamageSource damageSource = minecart.damageSources().generic();
        Entity rider = getFirstPassenger(minecart);
        if (rider instanceof Player player) {
            damageSource = minecart.damageSources().playerAttack(player);
        } else if (rider instanceof LivingEntity riderLiving) {
            damageSource = minecart.damageSources().mobAttack(riderLiving);
        }

        // The cooldown and knockback apply only when the hurt call reports that damage was taken.
        if (target.hurtServer(serverLevel, damageSource, damage)) {
            cooldowns.put(target.getUUID(), HIT_COOLDOWN_TICKS);

            double horizontalMovementSquared = movement.x * movement.x + movement.z * movement.z;
            if (horizontalMovementSquared > 0.0D) {
                // Pushes the target along the cart's path with 60% of its horizontal movement,
                // plus a small upward lift.
                target.push(movement.x * 0.60D, 0.12D, movement.z * 0.60D);
            }
        }
    }

    private static Entity getFirstPassenger(AbstractMinecart minecart) {
        return minecart.getPassengers().isEmpty() ? null : minecart.getPassengers().get(0);
    }

    /**
     * For example, a speed of 0.50 gives (0.50 − 0.30) × 24 = 4.8 damage. The 40 cap is reached at
     * a speed of about 1.97.
     */
    public static float calculateImpactDamage(double speed) {
        if (speed <= DAMAGE_SPEED_THRESHOLD) {
            return 0.0F;
        }
        return (float) Math.min(40.0D, (speed - DAMAGE_SPEED_THRESHOLD) * DAMAGE_MULTIPLIER);
    }
}
