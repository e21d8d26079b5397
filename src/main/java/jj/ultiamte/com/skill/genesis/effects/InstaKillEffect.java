/*
 * Applies a one-shot kill attempt chosen by the threshold value, from a single 1500-point hit up
 * to a chain of hits that ends in a forced death. Tier 20 adds a temporary debuff for a target
 * that survives. The debuff halves the target's max magicule and aura and saves the old maxima and
 * a restore time in the entity's persistent NBT. The static tickEnergyRestoration must then be
 * called on that entity until the restore time passes; it writes the old values back. Life damage
 * uses a source built from the server's damage-type registry.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Threshold effect that tries to kill the target outright.
 *
 * Tier 1 -- 1500 aura slash damage; targets in spiritual form are skipped.
 *
 * Tiers 3, 5, 10 -- 1500 Life Damage. Tier 5 first removes Instant Regeneration,
 *   tier 10 also removes Regeneration.
 *
 * Tiers 15 and 20 -- repeated Life Damage hits until the target is dead, then
 *   setHealth(0) + die() if it is still alive. Tier 20 additionally halves the
 *   target's max magicule and aura for 600 ticks if it survives; the originals are
 *   kept in NBT and restored by tickEnergyRestoration.
 */
public class InstaKillEffect implements ThresholdEffect {

    /**
     * Picks the branch in applyTo; only 1, 3, 5, 10, 15 and 20 do anything, and any other value
     * falls through with no effect.
     */
    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;
    private static final ResourceLocation MAX_ENERGY_DEBUFF =
        ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "instakill_energy_reduction");

    public InstaKillEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    @Override
    public boolean isActive() {
        // Reports false for every instance, whatever the tier.
        return false;
    }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // A dying target is skipped, so no damage or effect removal lands on it.
        if (wielder == null || target == null || target.isDeadOrDying()) return;
        // Damage, effect removal and NBT writes happen only on the server; a client-side wielder
        // does nothing.
        if (wielder.level().isClientSide()) return;

        if (thresholdValue == 1) {
            // Tier 1: 1500 aura slash damage; spiritual forms are not affected
            IExistence existence = TensuraStorages.getExistenceFrom(target);
            // A target with no existence data is not treated as spiritual and still takes the hit.
            if (existence != null && existence.isSpiritualForm()) return;

            DamageSource source =
                TensuraDamageTypes.getEntityDamageSource(
                    target.level(),
                    TensuraDamageTypes.AURA_SLASH,
                    wielder);
            target.hurt(source, 1500.0f);
            return;
        }

        if (thresholdValue == 3) {
            // Tier 3: 1500 Life Damage
            DamageSource source = createLifeDamageSource(wielder, target);
            if (source == null) return;
            target.hurt(source, 1500.0f);
            return;
        }

        if (thresholdValue == 5) {
            // Tier 5: strip Instant Regeneration, then 1500 Life Damage
            target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION));
            DamageSource source = createLifeDamageSource(wielder, target);
            if (source == null) return;
            target.hurt(source, 1500.0f);
            return;
        }

        if (thresholdValue == 10) {
            // Tier 10: strip Instant Regeneration + Regeneration, then 1500 Life Damage
            target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INSTANT_REGENERATION));
            target.removeEffect(MobEffects.REGENERATION);
            DamageSource source = createLifeDamageSource(wielder, target);
            if (source == null) return;
            target.hurt(source, 1500.0f);
            return;
        }

        if (thresholdValue == 15) {
            // Tier 15: Life Damage loop
            DamageSource lifeSrc = createLifeDamageSource(wielder, target);
            if (lifeSrc == null) return;
            // Hit up to 5 times with 10000 damage; stop early if already dead
            for (int i = 0; i < 5 && !target.isDeadOrDying(); i++) {
                target.hurt(lifeSrc, 10000.0f);
            }
            // Guarantee kill if still alive
            if (!target.isDeadOrDying()) {
                // A target that outlived all five 10000-point hits gets one more life-damage hit
                // with the largest float value.
                target.hurt(lifeSrc, Float.MAX_VALUE);
            }
            if (!target.isDeadOrDying()) {
                // Last resort outside the damage pipeline: health is set to zero directly and
                // death is raised with the generic kill source, not the life-damage source.
                target.setHealth(0.0f);
                target.die(wielder.damageSources().genericKill());
            }
            return;
        }

        if (thresholdValue == 20) {
            // Tier 20: Life Damage loop, then energy reduction (50% magicule+aura for 600t) on survivors
            DamageSource lifeSrc = createLifeDamageSource(wielder, target);
            if (lifeSrc == null) return;
            for (int i = 0; i < 5 && !target.isDeadOrDying(); i++) {
                target.hurt(lifeSrc, 10000.0f);
            }
            if (!target.isDeadOrDying()) {
                target.hurt(lifeSrc, Float.MAX_VALUE);
            }
            if (!target.isDeadOrDying()) {
                target.setHealth(0.0f);
                target.die(wielder.damageSources().genericKill());
            }
            // If somehow still alive, apply energy reduction
            if (!target.isDeadOrDying()) {
                // Only reached if the forced death did not take; for example a max magicule of
                // 8000 becomes 4000 until 600 game ticks later.
                applyMaxEnergyReduction(target, 0.5, 600);
            }
            return;
        }
    }

    /**
     * Returns null if the target's level is not a ServerLevel, the damage-type registry is absent,
     * or no holder exists for the life-damage key from UnyieldingBoon. Each caller treats null as
     * a reason to stop. The source carries the wielder as the attacker.
     */
    private DamageSource createLifeDamageSource(LivingEntity wielder, LivingEntity target) {
        if (!(target.level() instanceof ServerLevel serverLevel)) return null;
        Registry<DamageType> damageTypeRegistry =
            serverLevel.registryAccess().registry(Registries.DAMAGE_TYPE).orElse(null);
        if (damageTypeRegistry == null) return null;
        Holder.Reference<DamageType> holder =
            damageTypeRegistry.getHolder(UnyieldingBoon.LIFE_DAMAGE).orElse(null);
        if (holder == null) return null;
        return new DamageSource(holder, wielder);
    }

    private void applyMaxEnergyReduction(LivingEntity target, double reductionPercent, int durationTicks) {
        // Worked case with reductionPercent 0.5: max magicule 8000 and max aura 3000 become 4000
        // and 1500.
        double currentMaxMagicule = EnergyHelper.getMaxMagicule(target);
        double currentMaxAura = EnergyHelper.getMaxAura(target);
        double reduceMagicule = currentMaxMagicule * reductionPercent;
        double reduceAura = currentMaxAura * reductionPercent;

        // The maxima are saved before they are lowered so tickEnergyRestoration can put them back;
        // the restore time is the current game time plus durationTicks.
        target.getPersistentData().putDouble("ultimate_instakill_original_max_magicule", currentMaxMagicule);
        target.getPersistentData().putDouble("ultimate_instakill_original_max_aura", currentMaxAura);
        target.getPersistentData().putLong("ultimate_instakill_restore_time", target.level().getGameTime() + durationTicks);

        EnergyHelper.setMaxMagicule(target, currentMaxMagicule - reduceMagicule);
        EnergyHelper.setMaxAura(target, currentMaxAura - reduceAura);

        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // Current magicule and aura are clamped to the new maxima, so a target holding 6000
        // magicule under a new max of 4000 drops to 4000.
        if (existence != null) {
            double newMaxMagicule = EnergyHelper.getMaxMagicule(target);
            double newMaxAura = EnergyHelper.getMaxAura(target);
            if (existence.getMagicule() > newMaxMagicule) {
                existence.setMagicule(newMaxMagicule);
            }
            if (existence.getAura() > newMaxAura) {
                existence.setAura(newMaxAura);
            }
        }
    }

    /**
     * Must be called repeatedly on the entity; until the stored game time is reached it returns
     * without change. Once the time is reached it restores the maxima and deletes all three keys,
     * so restoration happens once.
     */
    public static void tickEnergyRestoration(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) return;
        CompoundTag nbt = entity.getPersistentData();
        if (!nbt.contains("ultimate_instakill_restore_time")) return;
        long restoreTime = nbt.getLong("ultimate_instakill_restore_time");
        if (entity.level().getGameTime() >= restoreTime) {
            double originalMaxMagicule = nbt.getDouble("ultimate_instakill_original_max_magicule");
            double originalMaxAura = nbt.getDouble("ultimate_instakill_original_max_aura");
            // A missing or zero saved value reads as 0 and is skipped, leaving the current maximum
            // in place.
            if (originalMaxMagicule > 0) {
                EnergyHelper.setMaxMagicule(entity, originalMaxMagicule);
            }
            if (originalMaxAura > 0) {
                EnergyHelper.setMaxAura(entity, originalMaxAura);
            }
            nbt.remove("ultimate_instakill_original_max_magicule");
            nbt.remove("ultimate_instakill_original_max_aura");
            nbt.remove("ultimate_instakill_restore_time");
        }
    }

    @Override
    public SkillKeyword getSourceKeyword() {
        return keyword;
    }

    @Override
    public int getThresholdValue() {
        return thresholdValue;
    }

    @Override
    public String getAbilityId() {
        return abilityId;
    }
}
