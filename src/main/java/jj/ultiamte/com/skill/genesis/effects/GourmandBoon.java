/*
 * Implements an active, self-emitted boon that, on activation by a server player, targets the
 * first living entity within 32 blocks along the player's look and compares the two existences'
 * EP. If the target's EP is below half the wielder's, half of it moves to the wielder as
 * magicules, copyable skills are learned, every supplied threshold effect is applied, and the
 * target is killed. Otherwise the effects are applied and 2000 magic damage is dealt. Both
 * branches grant ultimate-activation mastery. Static helpers handle melee hits and check whether a
 * player's main or toggled vessels evaluate to this boon.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Beelzebuth, Lord of Gluttony — Absolute Consume.
 *
 * Targets whose EP is below half of the wielder's are drained, have their
 * magic and battlewill skills copied and are erased; stronger targets take
 * heavy magic damage instead.
 */
public class GourmandBoon implements Boon {
    /**
     * Stored as given and only handed back by getOriginName.
     */
    private final String originName;
    /**
     * Reach in blocks, used both for the ray's end point and for the search box that findTarget
     * sweeps along the look direction.
     */
    private static final double HIT_RANGE = 32.0;

    public GourmandBoon(String originName) { this.originName = originName; }

    @Override public boolean isActive() { return true; }
    @Override public boolean isGuard() { return false; }
    @Override public EmissionType getEmissionType() { return EmissionType.SELF; }

    /**
     * No work happens here; the activation logic lives in the overload that also receives the
     * threshold effects.
     */
    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
    }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {
        if (wielder.level().isClientSide()) return;
        // Non-player wielders get nothing, because findTarget and the mastery grant both take a
        // ServerPlayer.
        if (!(wielder instanceof ServerPlayer player)) return;

        LivingEntity hitTarget = findTarget(player);
        if (hitTarget == null) return;

        IExistence wielderEx = TensuraStorages.getExistenceFrom(player);
        // Without a wielder existence the method stops before any effect or damage, so a found
        // target is left untouched.
        if (wielderEx == null) return;
        double wielderEP = wielderEx.getEP();

        IExistence targetEx = TensuraStorages.getExistenceFrom(hitTarget);
        // A target with no existence counts as 0 EP, so it takes the consume branch whenever the
        // wielder's EP is positive.
        double targetEP = targetEx != null ? targetEx.getEP() : 0;

        // Strict comparison: with wielder EP 10000, a 4000 EP target is consumed (4000 < 5000),
        // losing 2000 EP to the wielder, while a 5000 EP target takes the damage branch.
        if (targetEP < wielderEP * 0.5) {
            double stolenEP = targetEP * 0.5;
            // Skips the transfer when the target has no existence or zero EP, but still copies
            // skills and erases it.
            if (targetEx != null && stolenEP > 0) {
                targetEx.setEP(targetEP - stolenEP);
                EnergyHelper.gainMagicule(player, stolenEP, EnergyHelper.GainType.MAX);
            }
            // Skills are copied and effects applied before eraseTarget kills the target, so they
            // act on a living entity; effects that skip dying targets, as GravityEffect.applyTo
            // does, would do nothing afterwards.
            copyMagicAndBattlewill(player, hitTarget);

            for (ThresholdEffect effect : effects.values()) {
                effect.applyTo(player, hitTarget);
            }

            eraseTarget(player, hitTarget);
            UltimateVesselSkill.grantMasteryForUltimateActivation(player);
        } else {
            for (ThresholdEffect effect : effects.values()) {
                effect.applyTo(player, hitTarget);
            }
            // A fixed 2000 magic damage, dealt after the threshold effects have already hit the
            // target.
            hitTarget.hurt(hitTarget.damageSources().magic(), 2000.0f);
            UltimateVesselSkill.grantMasteryForUltimateActivation(player);
        }
    }

    @Override
    public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {}

    @Override
    public void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {}

    @Override
    public String getOriginName() { return originName; }

    @Override
    public String getDisplayName() { return "Beelzebuth, Lord of Gluttony"; }

    @Override
    public String getDescription() { return "Absolute Consume: devour everything, steal energy, copy skills, erase the weak"; }

    /**
     * Handle melee hit for Gourmand boon.
     */
    public static void onMeleeHit(ServerPlayer attacker, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {
        // Every effect is applied once; then, half the time, the EP_STEAL effect is applied ten
        // more times, so the target can receive up to eleven EP_STEAL applications from one hit.
        if (attacker == null || target == null || target.isDeadOrDying()) return;
        if (attacker.level().isClientSide()) return;

        for (ThresholdEffect effect : effects.values()) {
            effect.applyTo(attacker, target);
        }

        // 50% chance extra consume tick
        if (attacker.getRandom().nextFloat() < 0.5f) {
            // With no EP_STEAL entry in the map, the extra roll does nothing.
            ThresholdEffect epSteal = effects.get(SkillKeyword.EP_STEAL);
            if (epSteal != null) {
                for (int i = 0; i < 10; i++) {
                    epSteal.applyTo(attacker, target);
                }
            }
        }
    }

    /**
     * Looks at the main vessel first, then each toggled vessel, evaluating each against the
     * registry afresh and returning true at the first one whose boon is a GourmandBoon.
     */
    public static boolean hasGourmandBoon(ServerPlayer player) {
        UUID playerId = player.getUUID();
        UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(playerId);
        if (vessel != null) {
            AbilityRegistry reg = UltimateGenesisSystem.getAbilityRegistry();
            if (reg != null) {
                EvaluationResult eval = AbilityEvaluator.evaluate(vessel, reg);
                if (eval != null && eval.boon() instanceof GourmandBoon) return true;
            }
        }
        // If the registry is null no vessel is evaluated, so the result falls through to false.
        for (UltimateSkillRecord v : UltimateGenesisSystem.getToggledVessels(playerId)) {
            AbilityRegistry reg = UltimateGenesisSystem.getAbilityRegistry();
            if (reg != null) {
                EvaluationResult eval = AbilityEvaluator.evaluate(v, reg);
                if (eval != null && eval.boon() instanceof GourmandBoon) return true;
            }
        }
        return false;
    }

    /**
     * Health is forced to 0 and death is raised with the generic-kill damage type credited to the
     * wielder; players are only killed, while other entities are also removed from the level.
     */
    private void eraseTarget(ServerPlayer wielder, LivingEntity target) {
        target.setHealth(0);
        target.die(new DamageSource(
                target.damageSources().genericKill().typeHolder(), wielder));
        if (!(target instanceof Player)) target.remove(Entity.RemovalReason.KILLED);
    }

    private void copyMagicAndBattlewill(ServerPlayer wielder, LivingEntity target) {
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (targetStorage == null) return;
        for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
            // Temporary skills and those with negative mastery are never copied.
            if (inst.isTemporarySkill() || inst.getMastery() < 0) continue;
            // Only skills carrying one of these five tags qualify; all others are skipped.
            boolean isCopyable = inst.is(TensuraSkillTags.EXTRA_SKILLS)
                    || inst.is(TensuraSkillTags.COMMON_SKILLS)
                    || inst.is(TensuraSkillTags.MAGIC)
                    || inst.is(TensuraSkillTags.COPIABLE_MAGIC)
                    || inst.is(TensuraSkillTags.SPIRITUAL_MAGIC);
            if (!isCopyable) continue;
            ManasSkill skill = inst.getSkill();
            if (skill == null) continue;
            // Skills the wielder already has are skipped, so repeated consumes don't relearn them.
            if (SkillUtils.hasSkill(wielder, skill)) continue;
            SkillHelper.learnSkill(wielder, skill);
        }
    }

    private LivingEntity findTarget(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(HIT_RANGE));
        // The player's box is stretched along the look vector and grown by one block, so every
        // entity the ray could cross lies inside the candidate box.
        AABB bb = player.getBoundingBox().expandTowards(look.scale(HIT_RANGE)).inflate(1.0);
        // The filter drops the player and non-living entities; a null result, meaning nothing was
        // hit, makes onActivate return early.
        EntityHitResult hit =
                ProjectileUtil.getEntityHitResult(player.level(), player, start, end, bb,
                        e -> e instanceof LivingEntity && e != player, 0.0f);
        return hit != null ? (LivingEntity) hit.getEntity() : null;
    }
}
