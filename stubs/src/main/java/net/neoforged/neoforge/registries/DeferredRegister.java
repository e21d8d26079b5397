// Stand-in for NeoForge's DeferredRegister: entries a mod declares, made and put into their
// registry when the register is registered on the mod bus (the loader's RegisterEvent, at once here).
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<String, DeferredHolder<T, ? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(factory);
        // A repeated name replaces the entry here, whereas NeoForge throws on duplicates.
        entries.put(name, holder);
        return holder;
    }

    public void register(IEventBus modBus) {
        entries.forEach((name, holder) -> {
            holder.bind();
            Registry.register(registry, ResourceLocation.fromNamespaceAndPath(namespace, name), holder.get());
        });
    }
}
