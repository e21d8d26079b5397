// Stand-in for Minecraft's GameRules: boolean rules with their defaults, settable per server.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    private final Map<Key<BooleanValue>, BooleanValue> rules = new HashMap<>();

    public static Key<BooleanValue> register(String name, boolean defaultValue) {
        return new Key<>(name, defaultValue);
    }

    public BooleanValue getRule(Key<BooleanValue> key) {
        return rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public record Key<T>(String name, boolean defaultValue) {}

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        public void set(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; }
    }
}
