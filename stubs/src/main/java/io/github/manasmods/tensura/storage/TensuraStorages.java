// Stand-in for Tensura's TensuraStorages: each living entity's existence (EP) storage.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public final class TensuraStorages {
    /**
     * Memory-only here; Tensura saves this storage with the entity.
     */
    private static final Map<LivingEntity, IExistence> EXISTENCES = new WeakHashMap<>();

    private TensuraStorages() {}

    public static IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCES.computeIfAbsent(entity, e -> new IExistence());
    }
}
