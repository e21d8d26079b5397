package jj.ultiamte.com.skill.genesis;

import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * An effect a keyword unlocks once its value reaches a threshold.
 */
public interface ThresholdEffect {
    void applyTo(LivingEntity wielder, LivingEntity target);

    SkillKeyword getSourceKeyword();

    int getThresholdValue();

    String getAbilityId();

    /**
     * This is false by default, so plain effects are not switched when the vessel skill toggles.
     */
    default boolean isActive() { return false; }
}
