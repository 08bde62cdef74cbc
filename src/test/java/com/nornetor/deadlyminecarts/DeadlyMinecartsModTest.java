/*
 * Drives the mod only through its end-of-server-tick listener: each test builds levels with a cart
 * and targets, posts the tick event by hand and reads health, last damage source and movement. The
 * expected numbers cover damage from horizontal speed, a push on landed hits, credit to the first
 * passenger, which entities are spared, and a per-target cooldown. One MOD serves every test
 * because the bus is static and keeps its listeners across tests.
 */
package com.nornetor.deadlyminecarts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import net.minecraft.server.MinecraftServer;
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
import org.junit.jupiter.api.Test;

class DeadlyMinecartsModTest {
    // Forge constructs the @Mod class once; its listener stays on the static bus.
    private static final DeadlyMinecartsMod MOD = new DeadlyMinecartsMod();

    /** Adds a cart moving x, y, z a tick to the level, with the targets standing in its path. */
    private static AbstractMinecart cart(ServerLevel level, double x, double y, double z, LivingEntity... targets) {
        AbstractMinecart minecart = new AbstractMinecart() {};
        minecart.setBoundingBox(new AABB(0.0D, 0.0D, 0.0D, 0.98D, 0.7D, 0.98D));
        minecart.setDeltaMovement(new Vec3(x, y, z));
        level.addFreshEntity(minecart);
        for (LivingEntity target : targets) {
            // Targets start 0.02 past the cart's far x edge, so the boxes do not overlap as
            // placed; all targets share this box.
            target.setBoundingBox(new AABB(1.0D, 0.0D, 0.2D, 1.6D, 1.8D, 0.8D));
            level.addFreshEntity(target);
        }
        return minecart;
    }

    /**
     * With no levels the server gives nothing to scan, which forgetsCooldownsOfACartNotFound
     * relies on.
     */
    private static void tick(ServerLevel... levels) {
        TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(new MinecraftServer(levels)));
    }

    /**
     * Starts at 100 health so no expected damage, at most 40, is cut short by health running out.
     */
    private static float damageAt(double x, double y, double z) {
        ServerLevel level = new ServerLevel();
        LivingEntity target = new LivingEntity(100.0F);
        cart(level, x, y, z, target);
        tick(level);
        return 100.0F - target.getHealth();
    }

    /**
     * A null rider leaves the cart empty, for the generic-source case.
     */
    private static DamageSource creditFor(Entity rider) {
        ServerLevel level = new ServerLevel();
        LivingEntity target = new LivingEntity(20.0F);
        AbstractMinecart minecart = cart(level, 0.8D, 0.0D, 0.0D, target);
        if (rider != null) {
            rider.startRiding(minecart);
        }
        tick(level);
        return target.getLastDamageSource();
    }

    @Test
    void loadsFromModsTomlAndHandlesPostedServerTicks() throws Exception {
        // Reads the id from the annotation, so the check follows any change to it.
        String modId = DeadlyMinecartsMod.class.getAnnotation(Mod.class).value();
        try (InputStream toml = getClass().getResourceAsStream("/META-INF/mods.toml")) {
            // A missing mods.toml gives null and fails with NullPointerException; bytes decode
            // with the platform default charset.
            assertTrue(new String(toml.readAllBytes()).contains("modId=\"" + modId + "\""));
        }
        // 0.8 a tick gives 12, showing the listener is registered.
        assertEquals(12.0F, damageAt(0.8D, 0.0D, 0.0D));
    }

    @Test
    void damageGrowsWithHorizontalSpeedInEveryLevel() {
        // 0.3 does nothing and 3.0 gives 40; the third cart's horizontal speed is sqrt(0.48² +
        // 0.64²) = 0.8 and still gives 12 while falling 3.0 a tick, so y is left out.
        assertEquals(0.0F, damageAt(0.3D, 0.0D, 0.0D));
        assertEquals(40.0F, damageAt(3.0D, 0.0D, 0.0D));
        assertEquals(12.0F, damageAt(0.48D, -3.0D, 0.64D));

        ServerLevel overworld = new ServerLevel();
        ServerLevel nether = new ServerLevel();
        LivingEntity first = new LivingEntity(20.0F);
        LivingEntity second = new LivingEntity(20.0F);
        cart(overworld, 0.8D, 0.0D, 0.0D, first);
        cart(nether, 0.8D, 0.0D, 0.0D, second);
        // One server holds both levels; both targets dropping 20 to 8 shows every level is handled
        // in a single post.
        tick(overworld, nether);
        assertEquals(8.0F, first.getHealth());
        assertEquals(8.0F, second.getHealth());
    }

    @Test
    void creditsTheHitToTheFirstPassenger() {
        Player player = new Player(20.0F, false);
        LivingEntity mob = new LivingEntity(20.0F);
        DamageSource byPlayer = creditFor(player);
        DamageSource byMob = creditFor(mob);
        DamageSource byNobody = creditFor(null);
        assertEquals("player", byPlayer.getMsgId());
        assertSame(player, byPlayer.getEntity());
        assertEquals("mob", byMob.getMsgId());
        assertSame(mob, byMob.getEntity());
        assertEquals("generic", byNobody.getMsgId());
        assertNull(byNobody.getEntity());
    }

    @Test
    void sparesRidersTheirVehicleStackSpectatorsAndTheDead() {
        ServerLevel level = new ServerLevel();
        LivingEntity rider = new LivingEntity(20.0F);
        LivingEntity ridingTheRider = new LivingEntity(20.0F);
        LivingEntity bystander = new LivingEntity(20.0F);
        LivingEntity spectator = new Player(20.0F, true);
        LivingEntity dead = new LivingEntity(0.0F);
        // All five stand in the cart's box; only the bystander is expected to be hit, the rider
        // and the entity riding it are in the cart's vehicle stack, and the spectator and the
        // entity at 0 health are excluded.
        rider.startRiding(cart(level, 0.8D, 0.0D, 0.0D, bystander, rider, ridingTheRider, spectator, dead));
        ridingTheRider.startRiding(rider);
        tick(level);
        assertEquals(8.0F, bystander.getHealth());
        for (LivingEntity spared : new LivingEntity[] {rider, ridingTheRider, spectator, dead}) {
            // Null shows no hit landed; for the dead entity hurtServer would refuse anyway.
            assertNull(spared.getLastDamageSource());
        }
    }

    @Test
    void landedHitsPushAndStartACooldownRefusedHitsDoNot() {
        ServerLevel level = new ServerLevel();
        LivingEntity target = new LivingEntity(100.0F);
        // A one-element array lets the anonymous class count down: the first call is refused
        // without damage, later calls hurt normally.
        int[] refusals = {1};
        LivingEntity refusing = new LivingEntity(100.0F) {
            @Override
            public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
                return refusals[0]-- <= 0 && super.hurtServer(serverLevel, source, amount);
            }
        };
        cart(level, 0.8D, 0.0D, 0.0D, target, refusing);
        tick(level);
        Vec3 push = target.getDeltaMovement();
        assertEquals(88.0F, target.getHealth());
        // 0.48 is 0.6 times the cart's 0.8, compared with a tolerance for floating-point rounding;
        // the lift is 0.12.
        assertEquals(0.48D, push.x, 1.0E-9D);
        assertEquals(0.12D, push.y);
        assertEquals(0.0D, push.z);
        // A refused hit gives no push.
        assertEquals(0.0D, refusing.getDeltaMovement().y);
        // A refused hit starts no cooldown, so tick 2 lands 12 on the refusing target.
        tick(level);
        assertEquals(88.0F, refusing.getHealth());
        // Ticks 2 to 10 add nothing to the target hit at tick 1, and tick 11 hits again, so hits
        // on one target are ten ticks apart.
        for (int i = 3; i <= 10; i++) {
            tick(level);
        }
        assertEquals(88.0F, target.getHealth());
        tick(level);
        assertEquals(76.0F, target.getHealth());
    }

    @Test
    void forgetsCooldownsOfACartNotFound() {
        ServerLevel level = new ServerLevel();
        LivingEntity target = new LivingEntity(100.0F);
        cart(level, 0.8D, 0.0D, 0.0D, target);
        tick(level);
        // A server without the level makes the cart unfound, so its cooldowns are expected to be
        // dropped and the third tick lands a second 12.
        tick();
        tick(level);
        assertEquals(76.0F, target.getHealth());
    }
}
