/*
 * Gives the wielder a tier-based bonus to dodge chance and dodge-negate chance while the skill is
 * toggled on. The constructor maps each tier to fixed dodge-ignore, crit and dodge values, plus a
 * dodge-ignore-immunity flag that only tier 20 has. onToggleOn writes flags to the wielder's
 * persistent NBT and adds one modifier to each of three attributes under a fixed id. onToggleOff
 * clears the flags and removes those modifiers by the same ids. Other code can read the flags
 * through the two static helpers.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Luck/Dodge-Crit family of effects (tiers 1, 3, 5, 8, 10, 15, 20).
 *
 * <p>Toggle effect. Turning it on adds attribute modifiers for melee dodge,
 * projectile dodge (both dodgeChance) and dodge negate (dodgeIgnore), and sets the
 * NBT flags ultimate_luck_keyword_active and, on tier 20, ultimate_luck_dodge_immunity.
 * Turning it off removes the modifiers and clears both flags.</p>
 *
 * <p>Tiers:</p>
 * <ul>
 *   <li>1: dodge ignore 0.25, crit 0.00, dodge 0.25</li>
 *   <li>3: dodge ignore 0.50, crit 0.00, dodge 0.50</li>
 *   <li>5: dodge ignore 0.50, crit 0.50, dodge 0.50</li>
 *   <li>8: dodge ignore 0.50, crit 0.50, dodge 0.75</li>
 *   <li>10: dodge ignore 0.75, crit 1.00, dodge 0.75</li>
 *   <li>15: dodge ignore 1.00, crit 1.00, dodge 1.00</li>
 *   <li>20: dodge ignore 1.00, crit 1.00, dodge 1.00, dodge-ignore immunity</li>
 * </ul>
 */
public class LuckDodgeCritEffect implements ToggleEffect {

    /**
     * Doubles as the threshold value reported by getThresholdValue.
     */
    private final int tier;
    private final SkillKeyword keyword;
    private final String abilityId;

    private final double dodgeIgnore;
    private final double critChance;
    private final double dodgeChance;
    private final boolean dodgeIgnoreImmunity; // tier 20

    public LuckDodgeCritEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;

        // Values are fixed per tier and assigned once, so each instance's bonuses never change
        // after construction.
        switch (tier) {
            case 1:
                this.dodgeIgnore = 0.25;
                this.critChance = 0.0;
                this.dodgeChance = 0.25;
                this.dodgeIgnoreImmunity = false;
                break;
            case 3:
                this.dodgeIgnore = 0.50;
                this.critChance = 0.0;
                this.dodgeChance = 0.50;
                this.dodgeIgnoreImmunity = false;
                break;
            case 5:
                this.dodgeIgnore = 0.50;
                this.critChance = 0.50;
                this.dodgeChance = 0.50;
                this.dodgeIgnoreImmunity = false;
                break;
            case 8:
                this.dodgeIgnore = 0.50;
                this.critChance = 0.50;
                this.dodgeChance = 0.75;
                this.dodgeIgnoreImmunity = false;
                break;
            case 10:
                this.dodgeIgnore = 0.75;
                this.critChance = 1.0;
                this.dodgeChance = 0.75;
                this.dodgeIgnoreImmunity = false;
                break;
            case 15:
                this.dodgeIgnore = 1.0;
                this.critChance = 1.0;
                this.dodgeChance = 1.0;
                this.dodgeIgnoreImmunity = false;
                break;
            case 20:
                this.dodgeIgnore = 1.0;
                this.critChance = 1.0;
                this.dodgeChance = 1.0;
                this.dodgeIgnoreImmunity = true;
                break;
            default:
                // Only the seven listed tiers are accepted; any other value, such as 2 or 12,
                // fails at construction.
                throw new IllegalArgumentException("Unknown luck/dodge-crit tier: " + tier);
        }
    }

    public int getTier() { return tier; }

    /** Dodge ignore probability (0.0 -- 1.0). */
    public double getDodgeIgnore() { return dodgeIgnore; }

    /** Crit probability (0.0 -- 1.0). */
    public double getCritChance() { return critChance; }

    /** Dodge probability (0.0 -- 1.0). */
    public double getDodgeChance() { return dodgeChance; }

    /** True if this tier has dodge-ignore immunity (Tier 20). */
    public boolean hasDodgeIgnoreImmunity() { return dodgeIgnoreImmunity; }

    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
        // No-op: this effect works through the toggle hooks.
    }

    @Override
    public void applyPassive(LivingEntity wielder) {
        // No-op.
    }

    @Override public SkillKeyword getSourceKeyword() { return keyword; }
    @Override public int getThresholdValue() { return tier; }
    @Override public String getAbilityId() { return abilityId; }

    /** Returns true if the entity has the dodge-immunity flag set. */
    public static boolean hasDodgeIgnoreImmunity(LivingEntity entity) {
        if (entity == null) return false;
        // A missing key reads as false, so entities that never toggled the effect report no
        // immunity.
        return entity.getPersistentData().getBoolean("ultimate_luck_dodge_immunity");
    }

    /** Returns true if the attacker has any luck keyword active. */
    public static boolean hasLuckKeywordActive(LivingEntity attacker) {
        if (attacker == null) return false;
        // Reads the flag set by onToggleOn; false both when the key is missing and after
        // onToggleOff.
        return attacker.getPersistentData().getBoolean("ultimate_luck_keyword_active");
    }

    @Override
    public void onToggleOn(LivingEntity wielder) {
        if (wielder == null) return;

        // Only ever writes true here; a lower tier leaves any value already stored untouched.
        if (dodgeIgnoreImmunity) {
            wielder.getPersistentData().putBoolean("ultimate_luck_dodge_immunity", true);
        }

        // Every tier in the constructor has a dodgeIgnore above zero, so each toggle-on sets this
        // flag.
        if (dodgeIgnore > 0) {
            wielder.getPersistentData().putBoolean("ultimate_luck_keyword_active", true);
        }

        // Replace any existing modifier so repeated toggles don't stack
        AttributeInstance meleeDodge =
            wielder.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
        // Entities without this attribute are skipped with no error.
        if (meleeDodge != null) {
            ResourceLocation modId = ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "luck_melee_dodge");
            AttributeModifier existing = meleeDodge.getModifier(modId);
            if (existing != null) meleeDodge.removeModifier(existing);
            // ADD_VALUE adds dodgeChance to the attribute's value, so tier 8 adds 0.75; the
            // permanent kind is saved with the entity's attributes.
            meleeDodge.addPermanentModifier(new AttributeModifier(
                modId, dodgeChance, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance projDodge =
            wielder.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
        if (projDodge != null) {
            ResourceLocation modId = ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "luck_proj_dodge");
            AttributeModifier existing = projDodge.getModifier(modId);
            if (existing != null) projDodge.removeModifier(existing);
            projDodge.addPermanentModifier(new AttributeModifier(
                modId, dodgeChance, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance dodgeNegate =
            wielder.getAttribute(TensuraAttributes.DODGE_NEGATE_CHANCE);
        if (dodgeNegate != null) {
            // These three ids must match the ones in onToggleOff, or the bonus is left on after
            // toggling off.
            ResourceLocation modId = ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "luck_dodge_negate");
            AttributeModifier existing = dodgeNegate.getModifier(modId);
            if (existing != null) dodgeNegate.removeModifier(existing);
            // The negate attribute gets dodgeIgnore, not dodgeChance; at tier 10 that is 0.75
            // against a dodge of 0.75.
            dodgeNegate.addPermanentModifier(new AttributeModifier(
                modId, dodgeIgnore, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        if (wielder != null) {
            // Both flags are set to false instead of removed; the static readers treat false and
            // missing the same way.
            wielder.getPersistentData().putBoolean("ultimate_luck_dodge_immunity", false);
            wielder.getPersistentData().putBoolean("ultimate_luck_keyword_active", false);

            AttributeInstance meleeDodge =
                wielder.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
            if (meleeDodge != null) {
                // Removes only the modifier with this id, so bonuses from other sources on the
                // same attribute stay.
                ResourceLocation modId = ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "luck_melee_dodge");
                AttributeModifier existing = meleeDodge.getModifier(modId);
                if (existing != null) meleeDodge.removeModifier(existing);
            }

            AttributeInstance projDodge =
                wielder.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
            if (projDodge != null) {
                ResourceLocation modId = ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "luck_proj_dodge");
                AttributeModifier existing = projDodge.getModifier(modId);
                if (existing != null) projDodge.removeModifier(existing);
            }

            AttributeInstance dodgeNegate =
                wielder.getAttribute(TensuraAttributes.DODGE_NEGATE_CHANCE);
            if (dodgeNegate != null) {
                ResourceLocation modId = ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "luck_dodge_negate");
                AttributeModifier existing = dodgeNegate.getModifier(modId);
                if (existing != null) dodgeNegate.removeModifier(existing);
            }
        }
    }
}
