package jj.ultiamte.com.skill.genesis;

import net.minecraft.world.entity.LivingEntity;

/**
 * A threshold effect that works while its vessel skill is toggled on.
 */
public interface ToggleEffect extends ThresholdEffect {
    void onToggleOn(LivingEntity wielder);

    void onToggleOff(LivingEntity wielder);

    default void applyPassive(LivingEntity wielder) {}

    /**
     * This is true by default, so every toggle effect is switched along with its vessel skill.
     */
    @Override
    default boolean isActive() { return true; }
}
