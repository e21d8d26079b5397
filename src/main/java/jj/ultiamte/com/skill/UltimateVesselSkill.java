/*
 * Each callback reads the vessel NBT from the instance tag again and evaluates it against the
 * global ability registry, with nothing cached, so a changed tag or registry takes effect at the
 * next event. Presses, holds and scrolls branch on the concrete boon type: mode 0 goes to any
 * boon, mode 1 and its sealing go only to Infinity Prison, and holds and scrolls go only to
 * Gluttony. Toggling keeps the vessel in UltimateGenesisSystem's toggled list, which the mod's
 * melee handler reads. Ticks drive the boon's perception and, when switched on, the gravity AoE.
 */
package jj.ultiamte.com.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.effects.GluttonyBoon;
import jj.ultiamte.com.skill.genesis.effects.GravityEffect;
import jj.ultiamte.com.skill.genesis.effects.InfinityPrisonBoon;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * The ultimate skill that holds a vessel in its instance tag "vessel_record" and hands its
 * key presses, holds, scrolls, toggles and ticks to the vessel's boon and effects.
 */
public class UltimateVesselSkill extends Skill {

    /**
     * Must match the key that host code uses to write the vessel into the instance tag.
     */
    private static final String TAG_VESSEL = "vessel_record";
    /**
     * Reach, in blocks, used to pick the entity to seal.
     */
    private static final double SEAL_RANGE = 32.0;

    public UltimateVesselSkill() {
        super(SkillType.ULTIMATE);
    }

    /**
     * A missing tag reads as an empty compound, and vesselFromNbt returns null for it. evaluate
     * then returns null, and it also returns null while no registry is set. Every caller checks
     * for that null.
     */
    private static EvaluationResult evaluate(ManasSkillInstance instance) {
        return AbilityEvaluator.evaluate(
                GenesisNbtHandler.vesselFromNbt(instance.getOrCreateTag().getCompound(TAG_VESSEL)),
                UltimateGenesisSystem.getAbilityRegistry());
    }

    /** Mode 0 activates the boon; mode 1 with Infinity Prison seals the targeted entity, or unseals all when none. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        EvaluationResult evaluation = evaluate(instance);
        // The early return also covers mode 1, because sealing needs an InfinityPrisonBoon and a
        // null boon cannot be one.
        if (evaluation == null || evaluation.boon() == null) return;

        if (mode == 0) {
            evaluation.boon().onActivate(entity, null, evaluation.resolvedEffects());
        } else if (mode == 1 && evaluation.boon() instanceof InfinityPrisonBoon) {
            LivingEntity target = ObjectSelectionHelper.getTargetingEntity(
                    LivingEntity.class, entity, SEAL_RANGE, 0.75, false, true, false);
            // A target in reach is sealed. With no target, only a ServerPlayer can unseal
            // everything, since unsealAllDimensional takes a player.
            if (target != null) {
                InfinityPrisonBoon.initiateDimensionalSeal(entity, target);
            } else if (entity instanceof ServerPlayer player) {
                InfinityPrisonBoon.unsealAllDimensional(player);
            }
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        EvaluationResult evaluation = evaluate(instance);
        // Returns false without touching the mist for boons other than Gluttony and for holders
        // that are not players.
        if (evaluation == null || !(evaluation.boon() instanceof GluttonyBoon)) return false;
        if (!(entity instanceof ServerPlayer player)) return false;
        return GluttonyBoon.onMistHeld(player, instance, heldTicks, evaluation.resolvedEffects());
    }

    @Override
    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        EvaluationResult evaluation = evaluate(instance);
        if (evaluation != null && evaluation.boon() instanceof GluttonyBoon) {
            // The scroll delta is passed through unchanged, and the mode is ignored.
            GluttonyBoon.onMistScroll(instance, entity, delta);
        }
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        toggle(instance, entity, true);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        toggle(instance, entity, false);
    }

    /** Adds or removes the vessel among the toggled ones and toggles each active ToggleEffect. */
    private static void toggle(ManasSkillInstance instance, LivingEntity entity, boolean on) {
        // Unlike presses, a null boon does not stop toggling, so a vessel without a boon still
        // enters or leaves the toggled list.
        EvaluationResult evaluation = evaluate(instance);
        if (evaluation == null) return;
        // addToggledVessel first drops any entry with the same id, so toggling on twice leaves one
        // entry.
        if (on) UltimateGenesisSystem.addToggledVessel(entity.getUUID(), evaluation.record());
        else UltimateGenesisSystem.removeToggledVessel(entity.getUUID(), evaluation.record());
        for (ThresholdEffect effect : evaluation.resolvedEffects().values()) {
            // Only effects whose isActive is true are toggled. ToggleEffect defaults to true,
            // while a plain ThresholdEffect defaults to false.
            if (!(effect instanceof ToggleEffect toggle) || !toggle.isActive()) continue;
            if (on) toggle.onToggleOn(entity);
            else toggle.onToggleOff(entity);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        EvaluationResult evaluation = evaluate(instance);
        if (evaluation == null) return;
        if (evaluation.boon() != null) evaluation.boon().onPerceptionTick(entity, evaluation);
        // The gravity effect exists only once GRAVITY reaches its first threshold (1). The AoE
        // also needs the per-UUID flag that GravityEffect keeps.
        if (evaluation.resolvedEffects().get(SkillKeyword.GRAVITY) instanceof GravityEffect gravity
                && GravityEffect.isAoeActive(entity.getUUID())) {
            GravityEffect.tickGravityAoe(entity, gravity);
        }
    }

    /** Grants one mastery point on each of the player's vessel-skill instances. */
    public static void grantMasteryForUltimateActivation(ServerPlayer player) {
        var storage = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (!(instance.getSkill() instanceof UltimateVesselSkill)) continue;
            // Every vessel-skill instance gains a point, so a player holding two gets both raised.
            instance.setMastery(instance.getMastery() + 1);
            instance.markDirty();
        }
        // The storage is marked once after the loop, even when no vessel skill was found.
        storage.markDirty();
    }
}
