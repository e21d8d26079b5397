// Stand-in for Tensura's MiscEntityTypes: the entity types the add-on spawns.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.magic.beam.GluttonyMistProjectile;
import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;

public final class MiscEntityTypes {
    private static final EntityType<GluttonyMistProjectile> GLUTTONY_MIST_TYPE = new EntityType<>(GluttonyMistProjectile::new);
    public static final Supplier<EntityType<GluttonyMistProjectile>> GLUTTONY_MIST = () -> GLUTTONY_MIST_TYPE;

    private MiscEntityTypes() {}
}
