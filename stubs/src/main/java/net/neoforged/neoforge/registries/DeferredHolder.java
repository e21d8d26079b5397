// Stand-in for NeoForge's DeferredHolder: a registry entry made when its register registers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(Supplier<? extends T> factory) { this.factory = factory; }

    void bind() { value = factory.get(); }

    @Override
    public T get() { return value; }
}
