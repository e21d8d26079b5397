package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;

import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Threshold effect for EP gain on kills.
 * When a player kills an entity with EP, they gain a percentage
 * of the target's EP as magicule and aura based on their vessel's EP_GAIN keyword value.
 * Magicule→max magicule, Aura→max aura.
 * Split: default 50/50. TDL: 2/3 magicule + 1/3 aura. TH: 1/3 magicule + 2/3 aura.
 */
public class EPGainEffect implements ThresholdEffect {

    /**
     * These are fractions of the victim's EP, in tier order 1, 3, 5, 8, 11, 15, 20. The last
     * entry, 5.0, grants five times the victim's EP.
     */
    private static final double[] GAIN_PERCENT = { 0.1, 0.25, 0.35, 0.5, 0.7, 1.0, 5.0 };

    private final int thresholdValue;
    private final SkillKeyword keyword;
    private final String abilityId;

    public EPGainEffect(int thresholdValue, SkillKeyword keyword, String abilityId) {
        this.thresholdValue = thresholdValue;
        this.keyword = keyword;
        this.abilityId = abilityId;
    }

    // =========================================================================
    // Static kill handler
    // =========================================================================

    /**
     * Handles a kill event: checks if the killer qualifies for EP gain,
     * computes the reward, and splits between magicule and aura based on origin.
     */
    public static void handleKill(ServerPlayer killer, LivingEntity victim) {
        // Only a dead victim pays out. A living victim means the kill did not land.
        if (killer == null || victim == null || victim.isAlive()) return;

        UUID killerId = killer.getUUID();

        // --- Resolve EP gain keyword from active vessels ---

        int bestScaledValue = 0;

        // Check permanent vessel
        UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(killerId);
        if (vessel != null) {
            Map<SkillKeyword, Integer> profile = vessel.keywordProfile();
            int v = profile.getOrDefault(SkillKeyword.EP_GAIN, 0);
            bestScaledValue = Math.max(bestScaledValue, v);
        }

        // Check toggled vessels when the permanent vessel gives nothing or the killer holds the Gourmand boon
        if (bestScaledValue <= 0 || GourmandBoon.hasGourmandBoon(killer)) {
            for (UltimateSkillRecord v : UltimateGenesisSystem.getToggledVessels(killerId)) {
                Map<SkillKeyword, Integer> profile = v.keywordProfile();
                int bv = profile.getOrDefault(SkillKeyword.EP_GAIN, 0);
                bestScaledValue = Math.max(bestScaledValue, bv);
            }
        }

        if (bestScaledValue <= 0) return;

        // --- Get victim's EP ---

        IExistence victimEx = TensuraStorages.getExistenceFrom(victim);
        if (victimEx == null) return;

        double targetEP = victimEx.getEP();
        if (targetEP <= 0) return;

        // --- Resolve EP gain percent from tier ---

        // Map raw EP_GAIN value down to the highest tier it qualifies for
        int tier = resolveTier(bestScaledValue);
        if (tier <= 0) return;

        double percent = percentForTier(tier);
        double totalGain = targetEP * percent;
        if (totalGain <= 0) return;

        // --- Split between magicule and aura based on killer's magical origin ---

        IExistence killerEx = TensuraStorages.getExistenceFrom(killer);
        // True Demon Lord is checked first, so a killer flagged as both gets the 2/3 magicule
        // split. A killer with no existence data gets the even split.
        boolean isTDL = killerEx != null && killerEx.isTrueDemonLord();
        boolean isTH = killerEx != null && killerEx.isTrueHero();

        double toMagicule;
        double toAura;

        if (isTDL) {
            // Example: a totalGain of 900 gives 600 magicule and 300 aura, both added to the
            // maximum values.
            toMagicule = totalGain * 2.0 / 3.0;
            toAura = totalGain * 1.0 / 3.0;
        } else if (isTH) {
            toMagicule = totalGain * 1.0 / 3.0;
            toAura = totalGain * 2.0 / 3.0;
        } else {
            toMagicule = totalGain * 0.5;
            toAura = totalGain * 0.5;
        }

        if (toMagicule > 0) {
            EnergyHelper.gainMagicule(killer, toMagicule, EnergyHelper.GainType.MAX);
        }
        if (toAura > 0) {
            EnergyHelper.gainAura(killer, toAura, EnergyHelper.GainType.MAX);
        }

        // Mark EP steal immunity at tier 15 and above
        if (tier >= 15) {
            markEpStealImmunity(killer);
        }
    }

    /**
     * Maps a raw EP_GAIN keyword value down to the highest tier it qualifies for.
     * e.g. 20 → 20, 15 → 15, 8 → 8, 4 → 3, 2 → 1, 0 → 0, 100 → 20.
     */
    private static int resolveTier(int scaledValue) {
        if (scaledValue >= 20) return 20;
        if (scaledValue >= 15) return 15;
        if (scaledValue >= 11) return 11;
        if (scaledValue >= 8) return 8;
        if (scaledValue >= 5) return 5;
        if (scaledValue >= 3) return 3;
        if (scaledValue >= 1) return 1;
        return 0;
    }

    /**
     * Returns the EP gain fraction for a given tier value.
     */
    private static double percentForTier(int tier) {
        return switch (tier) {
            case 1  -> GAIN_PERCENT[0];
            case 3  -> GAIN_PERCENT[1];
            case 5  -> GAIN_PERCENT[2];
            case 8  -> GAIN_PERCENT[3];
            case 11 -> GAIN_PERCENT[4];
            case 15 -> GAIN_PERCENT[5];
            case 20 -> GAIN_PERCENT[6];
            // resolveTier only returns listed tiers or 0, and handleKill returns before calling
            // this with 0.
            default -> 0;
        };
    }

    /**
     * Marks a player as immune to EP stealing, stored in persistent NBT.
     */
    private static void markEpStealImmunity(ServerPlayer player) {
        player.getPersistentData().putBoolean("ultimate_ep_steal_immune", true);
    }

    /**
     * Checks if a player has ultimate EP steal immunity.
     */
    public static boolean hasEpStealImmunity(ServerPlayer player) {
        // getBoolean reads false when the key is absent, so a player who was never marked reads as
        // not immune.
        return player.getPersistentData().getBoolean("ultimate_ep_steal_immune");
    }

    // =========================================================================
    // ThresholdEffect
    // =========================================================================

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // No-op — kill-EP gain is handled by handleKill().
    }

    @Override public SkillKeyword getSourceKeyword() { return keyword; }
    @Override public int getThresholdValue() { return thresholdValue; }
    @Override public String getAbilityId() { return abilityId; }
}
