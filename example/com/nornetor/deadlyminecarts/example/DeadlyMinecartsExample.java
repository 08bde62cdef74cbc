/*
 * Builds one level with a cart and four living entities standing in its box, seats the player
 * rider in the cart, constructs the mod, then posts twenty end-of-server-tick events. After each
 * post it compares every entity's health with the value stored after the previous tick. For each
 * drop it prints the credited entity, the source's message id, the remaining health and the
 * entity's movement, then zeroes that movement.
 */
package com.nornetor.deadlyminecarts.example;

import java.util.LinkedHashMap;
import java.util.Map;

import com.nornetor.deadlyminecarts.DeadlyMinecartsMod;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

/** Does the host's part for a cart moving x and z a tick (0.8 and 0 by default) and prints each hit. */
public final class DeadlyMinecartsExample {
    public static void main(String[] args) {
        ServerLevel level = new ServerLevel();
        AbstractMinecart minecart = new AbstractMinecart() {};
        minecart.setBoundingBox(new AABB(0.0D, 0.0D, 0.0D, 0.98D, 0.7D, 0.98D));
        // Missing arguments fall back to 0.8 along x and 0 along z, and y is always 0; an
        // unparsable argument throws NumberFormatException before any tick.
        minecart.setDeltaMovement(new Vec3(args.length > 0 ? Double.parseDouble(args[0]) : 0.8D, 0.0D,
                args.length > 1 ? Double.parseDouble(args[1]) : 0.0D));
        level.addFreshEntity(minecart);

        // LinkedHashMap keeps reports in the listed order, and Entity keeps identity equality, so
        // the two mobs with equal health stay separate keys.
        Map<LivingEntity, String> names = new LinkedHashMap<>();
        Player rider = new Player(20.0F, false);
        names.put(rider, "player rider");
        names.put(new LivingEntity(30.0F), "mob A");
        names.put(new LivingEntity(30.0F), "mob B");
        names.put(new Player(20.0F, true), "spectator");
        for (LivingEntity entity : names.keySet()) {
            // Every entity shares this box, which overlaps the cart's by 0.08 along x and lies
            // inside its z range.
            entity.setBoundingBox(new AABB(0.9D, 0.0D, 0.2D, 1.5D, 1.8D, 0.8D));
            level.addFreshEntity(entity);
        }
        rider.startRiding(minecart);

        // The instance is not kept; the posts below reach only the listener left on the static
        // tick bus.
        new DeadlyMinecartsMod();
        MinecraftServer server = new MinecraftServer(level);
        Map<LivingEntity, Float> health = new LinkedHashMap<>();
        // Seeds a baseline so the first tick can measure damage.
        names.keySet().forEach(entity -> health.put(entity, entity.getHealth()));
        boolean hit = false;
        for (int tick = 1; tick <= 20; tick++) {
            TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server));
            for (LivingEntity target : names.keySet()) {
                // Map.put returns last tick's health and stores the current one, so 20 then 8
                // gives 12; the value is never null because every key was seeded above.
                float damage = health.put(target, target.getHealth()) - target.getHealth();
                if (damage > 0.0F) {
                    hit = true;
                    DamageSource source = target.getLastDamageSource();
                    Vec3 push = target.getDeltaMovement();
                    // source is set whenever health drops, as only hurtServer lowers health;
                    // getOrDefault prints a null or unnamed credited entity as nobody.
                    System.out.printf("tick %d: %s took %.1f, credited to %s (%s), health %.1f, pushed (%.2f, %.2f, %.2f)%n",
                            tick, names.get(target), damage, names.getOrDefault(source.getEntity(), "nobody"),
                            source.getMsgId(), target.getHealth(), push.x, push.y, push.z);
                    // push adds to the current movement, so zeroing makes the next report show
                    // only a new hit's push.
                    target.setDeltaMovement(new Vec3(0.0D, 0.0D, 0.0D));
                }
            }
        }
        if (!hit) {
            System.out.println("no hits");
        }
    }
}
