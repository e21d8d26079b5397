package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.world.entity.LivingEntity;

/**
 * Threshold effect for Perception: the range, 4 blocks per threshold point, in which the
 * wielder's boon senses entities.
 */
public class PerceptionEffect implements ThresholdEffect {

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    public PerceptionEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    /**
     * For example, threshold 8 gives 32. The value used is the threshold reached, so a keyword
     * value of 10 also gives 32.
     */
    public int getRange() { return thresholdValue * 4; }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // No-op: the boon reads the range in onPerceptionTick.
    }

    @Override public SkillKeyword getSourceKeyword() { return keyword; }
    @Override public int getThresholdValue() { return thresholdValue; }
    @Override public String getAbilityId() { return abilityId; }
}
