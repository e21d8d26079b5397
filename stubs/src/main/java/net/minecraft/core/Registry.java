// Stand-in for Minecraft's Registry: ids to values, plus values that a data file on the classpath adds.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Function<ResourceLocation, T> dataLoader;

    /** @param dataLoader reads an id's data file, or gives null when none ships */
    public Registry(Function<ResourceLocation, T> dataLoader) {
        this.dataLoader = dataLoader;
    }

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.byId.put(id, value);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return byId.entrySet().stream().filter(e -> e.getValue() == value)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        // Loads a missing id's data file on demand; Minecraft gives empty instead.
        T value = byId.computeIfAbsent(key.location(), dataLoader);
        return Optional.ofNullable(value).map(v -> new Holder.Reference<>(key, v));
    }
}
