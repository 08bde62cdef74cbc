/*
 * Adds contact damage to each class_1688 through two hooks on method_5773 that share a
 * per-instance cooldown map. The head hook counts the cooldowns down, and the tail hook damages
 * class_1309 entities near the cart when its speed yields positive damage. Each successful hit
 * records the target's id in the map, so the same entity cannot be hit again until its count runs
 * out.
 */
package com.nornetor.deadlyminecarts.mixin;

import com.nornetor.deadlyminecarts.DeadlyMinecartsMod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1688;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1688.class)
abstract class AbstractMinecartMixin {
    // Entity id -> remaining ticks before that entity can be hit again by this minecart
    @Unique
    private final Map<Integer, Integer> deadlyminecarts$impactCooldowns = new HashMap<>();

    @Inject(method = "method_5773", at = @At("HEAD"))
    private void deadlyminecarts$tickImpactCooldowns(CallbackInfo ci) {
        if (deadlyminecarts$impactCooldowns.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Integer, Integer>> iterator = deadlyminecarts$impactCooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            // With a start value of 3, the following calls leave 2, then 1, then remove the entry.
            // The target is skipped on two tails and can be hit again on the third.
            int remainingTicks = entry.getValue() - 1;
            if (remainingTicks <= 0) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                iterator.remove();
            } else {
                entry.setValue(remainingTicks);
            }
        }
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void deadlyminecarts$damageCollisionTargets(CallbackInfo ci) {
        class_1688 minecart = (class_1688) (Object) this;
        // Binds serverLevel for the search and the damage sources; any other level type does
        // nothing.
        if (!(minecart.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }

        double speed = minecart.method_18798().method_37267();
        float damage = DeadlyMinecartsMod.calculateImpactDamage(speed);
        // Zero or negative damage skips the entity search entirely.
        if (damage <= 0.0F) {
            return;
        }

        // The cart's box grows by 0.35, 0.2 and 0.35 along its axes, so targets are found just
        // before actual overlap.
        class_238 impactBox = minecart.method_5829().method_1009(0.35D, 0.2D, 0.35D);
        for (class_1297 target : serverLevel.method_8333(minecart, impactBox, entity -> entity instanceof class_1309)) {
            deadlyminecarts$damageTarget(minecart, serverLevel, target, damage);
        }
    }

    @Unique
    private void deadlyminecarts$damageTarget(class_1688 minecart, class_3218 serverLevel, class_1297 target, float damage) {
        if (!(target instanceof class_1309 livingTarget)) {
            return;
        }
        // Skips the entity whose method_5854 is this cart, and any entity still on cooldown.
        if (livingTarget.method_5854() == minecart || deadlyminecarts$impactCooldowns.containsKey(target.method_5628())) {
            return;
        }
        if (!livingTarget.method_5805() || livingTarget.method_7325() || minecart.method_5794(livingTarget)) {
            return;
        }

        class_1282 damageSource = minecart.method_48923().method_48830();
        class_1297 rider = minecart.method_31483();
        // The class_1657 test comes first, so it wins when a rider matches both types.
        if (rider instanceof class_1657 player) {
            damageSource = minecart.method_48923().method_48802(player);
        } else if (rider instanceof class_1309 livingRider) {
            damageSource = minecart.method_48923().method_48812(livingRider);
        }

        if (livingTarget.method_5643(damageSource, damage)) {
            deadlyminecarts$impactCooldowns.put(target.method_5628(), DeadlyMinecartsMod.HIT_COOLDOWN_TICKS);
            class_243 knockback = minecart.method_18798();
            if (knockback.method_37268() > 0.0D) {
                // Velocity (0.5, y, -1.0) gives a push of (0.3, 0.12, -0.6). The vertical part is
                // fixed and ignores the cart's own y.
                livingTarget.method_5762(knockback.field_1352 * 0.6D, 0.12D, knockback.field_1350 * 0.6D);
            }
        }
    }
}
