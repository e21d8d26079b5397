/*
 * Despite its name, holds no boon behaviour, only a resource key for the mod's life_damage damage
 * type. Damage code looks this key up in the damage-type registry.
 */
package jj.ultiamte.com.skill.genesis.effects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Holds the key of the Life Damage type (data/ultimateultimateaddon/damage_type/life_damage.json).
 */
public final class UnyieldingBoon {

    public static final ResourceKey<DamageType> LIFE_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "life_damage"));

    private UnyieldingBoon() {}
}
