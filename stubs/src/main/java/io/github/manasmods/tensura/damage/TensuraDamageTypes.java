// Stand-in for Tensura's TensuraDamageTypes: Tensura's own damage types and their sources.
package io.github.manasmods.tensura.damage;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TensuraDamageTypes {
    public static final ResourceKey<DamageType> AURA_SLASH = key("aura_slash");
    public static final ResourceKey<DamageType> GRAVITY_ELEMENTAL = key("gravity_elemental");

    private TensuraDamageTypes() {}

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, Entity entity) {
        // This stub ignores the level and builds an unregistered type on every call, unlike
        // Tensura, which looks the key up in the level's registry.
        return new DamageSource(new Holder.Reference<>(type, new DamageType(type.location().getPath())), entity);
    }
}
