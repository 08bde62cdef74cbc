// Stand-in for Forge's tick events: the end-of-server-tick event and its bus, which calls each listener.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public final class TickEvent {
    public static final class ServerTickEvent {
        public record Post(MinecraftServer server) {
            public static final Bus BUS = new Bus();
        }
    }

    public static final class Bus {
        private final List<Consumer<ServerTickEvent.Post>> listeners = new ArrayList<>();

        public void addListener(Consumer<ServerTickEvent.Post> listener) {
            listeners.add(listener);
        }

        /**
         * Calls listeners in the order added; Forge also orders them by priority.
         */
        public void post(ServerTickEvent.Post event) {
            listeners.forEach(listener -> listener.accept(event));
        }
    }
}
