/*
 * Sets out what each origin boon must supply and what it may leave out. Implementations must
 * provide the two-argument onActivate, onPerceptionTick and the getters. The three-argument
 * onActivate defaults to dropping the effects and forwarding, and the guard, hit and profile hooks
 * default to doing nothing.
 */
package jj.ultiamte.com.skill.genesis;

import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * The power a vessel gains from its origin skill.
 */
public interface Boon {
    boolean isActive();

    default boolean isGuard() { return false; }

    EmissionType getEmissionType();

    void onActivate(LivingEntity wielder, LivingEntity target);

    default void onActivate(LivingEntity wielder, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {
        onActivate(wielder, target);
    }

    default void onHitEntity(LivingEntity wielder, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {}

    void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation);

    /**
     * AbilityEvaluator passes a working copy before resolving thresholds, so changes here never
     * reach the stored record.
     */
    default void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {}

    String getOriginName();

    String getDisplayName();

    String getDescription();
}
