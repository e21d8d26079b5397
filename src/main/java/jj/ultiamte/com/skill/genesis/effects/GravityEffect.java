/*
 * Deals gravity-element damage whose tier, AoE flags and launch are fixed by the threshold given
 * at construction. applyTo hits a single target and, from threshold 20 upward, flings it. Toggle
 * calls write per-wielder flags in a static map that isAoeActive reads. tickGravityAoe pulls down
 * and damages every living entity around the wielder each time it is called, without consulting
 * that flag itself.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Gravity damage effect with an optional AoE pull.
 *
 * Thresholds:
 *   1  → 400 gravity damage
 *   3  → 600 gravity damage
 *   5  → 1,100 + gravity AoE
 *   8  → 2,100 + gravity AoE
 *   11 → 4,000 + toggle gravity AoE field
 *   15 → 8,000 + toggle gravity AoE field
 *   20 → 8,000 + toggle gravity AoE field + launches the target
 */
public class GravityEffect implements ToggleEffect {
    /**
     * Besides picking the damage tier, this value sets the AoE radius and whether applyTo launches
     * the target.
     */
    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;
    private final float damage;
    private final boolean hasAoe;
    private final boolean aoeIsToggle;

    /**
     * Shared by every GravityEffect instance and keyed only by wielder UUID, so toggling any
     * instance flips the same flag; entries are set to false on toggle-off, never removed.
     */
    private static final Map<UUID, Boolean> aoeActiveStates = new ConcurrentHashMap<>();

    public GravityEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;

        // Only the listed thresholds have their own tiers; any other value, such as 10, gets 400
        // damage with no AoE. Thresholds 15 and 20 share 8000 damage and differ only by the
        // launch.
        switch (thresholdValue) {
            case 1  -> { damage = 400.0f;  hasAoe = false; aoeIsToggle = false; }
            case 3  -> { damage = 600.0f;  hasAoe = false; aoeIsToggle = false; }
            case 5  -> { damage = 1100.0f; hasAoe = true;  aoeIsToggle = false; }
            case 8  -> { damage = 2100.0f; hasAoe = true;  aoeIsToggle = false; }
            case 11 -> { damage = 4000.0f; hasAoe = true;  aoeIsToggle = true;  }
            case 15 -> { damage = 8000.0f; hasAoe = true;  aoeIsToggle = true;  }
            case 20 -> { damage = 8000.0f; hasAoe = true;  aoeIsToggle = true;  }
            default -> { damage = 400.0f;  hasAoe = false; aoeIsToggle = false; }
        }
    }

    /**
     * Thresholds 1, 3 and unlisted values have no AoE and so report inactive.
     */
    @Override public boolean isActive() { return hasAoe; }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        if (wielder == null || target == null || target.isDeadOrDying()) return;
        if (wielder.level().isClientSide()) return;
        if (!(wielder.level() instanceof ServerLevel)) return;

        DamageSource gravitySource = TensuraDamageHelper.getAbilityDamageSource(
                TensuraDamageTypes.GRAVITY_ELEMENTAL, wielder, null);
        target.hurt(gravitySource, damage);

        // Any threshold of 20 or more launches; an unlisted 25 does default 400 damage yet still
        // flings the target.
        if (thresholdValue >= 20) {
            // A random horizontal direction at speed 3 plus an upward 1.5; for angle 0 the
            // velocity becomes (3, 1.5, 0). Setting hurtMarked makes the server send the new
            // velocity to clients.
            double angle = target.getRandom().nextDouble() * Math.PI * 2;
            double speed = 3.0;
            target.setDeltaMovement(Math.cos(angle) * speed, 1.5, Math.sin(angle) * speed);
            target.hurtMarked = true;
        }
    }

    @Override public void onToggleOn(LivingEntity wielder) {
        if (wielder == null) return;
        aoeActiveStates.put(wielder.getUUID(), true);
    }

    @Override public void onToggleOff(LivingEntity wielder) {
        if (wielder == null) return;
        aoeActiveStates.put(wielder.getUUID(), false);
    }

    public static void tickGravityAoe(LivingEntity wielder, GravityEffect effect) {
        if (wielder == null || wielder.level().isClientSide()) return;
        if (!(wielder.level() instanceof ServerLevel)) return;

        // Radius 8 from threshold 15, 5 from threshold 8, otherwise 3; threshold 11 gives 5. The
        // box grows by that much on every side of the wielder's bounding box.
        double radius = effect.thresholdValue >= 15 ? 8.0 : (effect.thresholdValue >= 8 ? 5.0 : 3.0);
        AABB aoe = wielder.getBoundingBox().inflate(radius);

        List<LivingEntity> targets = wielder.level().getEntitiesOfClass(
                LivingEntity.class, aoe, e -> e != wielder && e.isAlive());

        DamageSource gravitySource = TensuraDamageHelper.getAbilityDamageSource(
                TensuraDamageTypes.GRAVITY_ELEMENTAL, wielder, null);

        for (LivingEntity target : targets) {
            // Each call adds 5 downward velocity and deals one twentieth of the tier's damage, 400
            // for 8000 or 55 for 1100; hasAoe is not checked, so a threshold-1 effect still deals
            // 20.
            target.setDeltaMovement(target.getDeltaMovement().add(0, -5.0, 0));
            target.hurtMarked = true;
            target.hurt(gravitySource, effect.damage / 20.0f);
        }
    }

    public static boolean isAoeActive(UUID playerId) {
        // A wielder that was never toggled reads as inactive.
        return aoeActiveStates.getOrDefault(playerId, false);
    }

    public boolean hasAoe() { return hasAoe; }
    public boolean isAoeToggle() { return aoeIsToggle; }
    public int getThreshold() { return thresholdValue; }
    @Override public SkillKeyword getSourceKeyword() { return keyword; }
    @Override public int getThresholdValue() { return thresholdValue; }
    @Override public String getAbilityId() { return abilityId; }
}
