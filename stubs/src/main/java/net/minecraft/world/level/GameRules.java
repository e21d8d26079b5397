// Stand-in for Minecraft's GameRules: boolean rules, which stay at their defaults here.
package net.minecraft.world.level;

public class GameRules {
    public static Key<BooleanValue> register(String name, boolean defaultValue) {
        return new Key<>(name, defaultValue);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return key.defaultValue();
    }

    public record Key<T>(String name, boolean defaultValue) {}

    public static final class BooleanValue {}
}
