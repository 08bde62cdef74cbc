// Stand-in for Minecraft's player: a living entity that may be a spectator.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final boolean spectator;

    public Player(float health, boolean spectator) {
        super(health);
        this.spectator = spectator;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }
}
