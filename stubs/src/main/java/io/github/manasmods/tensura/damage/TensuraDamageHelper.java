// Stand-in for Tensura's TensuraDamageHelper: damage sources of skills.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class TensuraDamageHelper {
    private TensuraDamageHelper() {}

    public static DamageSource getAbilityDamageSource(ResourceKey<DamageType> type, Entity entity, ManasSkillInstance instance) {
        // This stub ignores the instance, which Tensura ties to the damage source.
        return TensuraDamageTypes.getEntityDamageSource(entity.level(), type, entity);
    }
}
