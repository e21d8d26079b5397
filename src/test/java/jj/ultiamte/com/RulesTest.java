/*
 * Checks the rules beneath the jobs. These cover how AbilityEvaluator maps keyword levels to
 * effect tiers and how vessel state is upgraded and read back. They also cover each ability's
 * thresholds, costs, clamps, refusals and death handling. Most tests act through a per-test Host
 * as JobsTest does, while a few call the evaluator, the genesis system or an effect class
 * directly.
 */
package jj.ultiamte.com;

import static jj.ultiamte.com.Host.existence;
import static jj.ultiamte.com.Host.skill;
import static jj.ultiamte.com.Host.vessel;
import static jj.ultiamte.com.skill.registry.SkillKeyword.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.effects.EPGainEffect;
import jj.ultiamte.com.skill.genesis.effects.GravityEffect;
import jj.ultiamte.com.skill.genesis.effects.InfinityPrisonBoon;
import jj.ultiamte.com.skill.genesis.effects.InstaKillEffect;
import jj.ultiamte.com.skill.genesis.effects.LuckDodgeCritEffect;
import jj.ultiamte.com.skill.genesis.effects.PerceptionEffect;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest {
    private final Host host = new Host();

    @Test
    void evaluatorResolvesEachKeywordAtItsHighestReachedThreshold() {
        var registry = UltimateGenesisSystem.getAbilityRegistry();
        // Each keyword takes the highest threshold not above its level: GRAVITY 9 gives gravity_8,
        // INSTA_KILL 4 gives 3, LUCK 2 gives 1, and PERCEPTION 5 gives range 20. ANALYST 3 is in
        // the profile but is not among the four resolved effects.
        EvaluationResult result = AbilityEvaluator.evaluate(vessel("tensura:infinity_prison",
                GRAVITY, 9, INSTA_KILL, 4, LUCK, 2, PERCEPTION, 5, ANALYST, 3), registry);
        assertInstanceOf(InfinityPrisonBoon.class, result.boon());
        var effects = result.resolvedEffects();
        assertEquals(4, effects.size());
        assertEquals("gravity_8", assertInstanceOf(GravityEffect.class, effects.get(GRAVITY)).getAbilityId());
        assertEquals(3, assertInstanceOf(InstaKillEffect.class, effects.get(INSTA_KILL)).getThresholdValue());
        assertEquals(1, assertInstanceOf(LuckDodgeCritEffect.class, effects.get(LUCK)).getThresholdValue());
        assertEquals(20, assertInstanceOf(PerceptionEffect.class, effects.get(PERCEPTION)).getRange());

        // A great_sage base gives no boon, GRAVITY 0 resolves to nothing, and LUCK 20 resolves at
        // threshold 20.
        EvaluationResult noBoon = AbilityEvaluator.evaluate(vessel("tensura:great_sage", GRAVITY, 0, LUCK, 20), registry);
        assertNull(noBoon.boon());
        assertEquals(Set.of(LUCK), noBoon.resolvedEffects().keySet());
        assertEquals(20, noBoon.resolvedEffects().get(LUCK).getThresholdValue());
        // A null vessel or a null registry each make the evaluator return null instead of a
        // result.
        assertNull(AbilityEvaluator.evaluate(null, registry));
        assertNull(AbilityEvaluator.evaluate(vessel("tensura:gluttony"), null));
    }

    @Test
    void vesselStateUpgradesOnlyExistingVesselsAndReadsOnlyTagsWithAnId() {
        UUID seeded = UUID.randomUUID();
        UltimateGenesisSystem.seedVessel(seeded, vessel("tensura:gluttony", EP_GAIN, 3));
        // An upgrade adds to an existing level (3 + 2 = 5) and inserts a missing keyword at the
        // given level.
        UltimateGenesisSystem.applyKeywordUpgrade(seeded, EP_GAIN, 2);
        UltimateGenesisSystem.applyKeywordUpgrade(seeded, GRAVITY, 1);
        assertEquals(Map.of(EP_GAIN, 5, GRAVITY, 1), UltimateGenesisSystem.getVessel(seeded).keywordProfile());

        UUID none = UUID.randomUUID();
        // With no seeded vessel the upgrade is ignored and creates none. The toggled list comes
        // back empty rather than null, a tag without an id reads as null, and an unknown skill id
        // has no keyword profile.
        UltimateGenesisSystem.applyKeywordUpgrade(none, EP_GAIN, 1);
        assertNull(UltimateGenesisSystem.getVessel(none));
        assertTrue(UltimateGenesisSystem.getToggledVessels(none).isEmpty());
        assertNull(GenesisNbtHandler.vesselFromNbt(new CompoundTag()));
        assertNull(ultimateultimateaddon.SKILL_KEYWORD_REGISTRY.getKeywordProfile("tensura:unknown"));
    }

    @Test
    void epGainSplitsByOriginAndGrantsStealImmunityFromTier15() {
        // Each player gets its own mob two blocks away (players at x 0, 10 and 20), so each attack
        // hits only its own victim.
        ServerPlayer demonLord = host.player(0, vessel("tensura:great_sage", EP_GAIN, 4));
        existence(demonLord).setTrueDemonLord(true);
        demonLord.attack(host.mob(2, 1, 1200));
        // A true demon lord at EP_GAIN 4 killing a 1200 EP mob gains 300, split 200 to max
        // magicule and 100 to max aura. Tier 4 gives no steal immunity.
        assertEquals(200, existence(demonLord).getMaxMagicule(), 1e-9);
        assertEquals(100, existence(demonLord).getMaxAura(), 1e-9);
        assertFalse(EPGainEffect.hasEpStealImmunity(demonLord));

        ServerPlayer hero = host.player(10, vessel("tensura:great_sage", EP_GAIN, 15));
        existence(hero).setTrueHero(true);
        hero.attack(host.mob(12, 1, 300));
        // A true hero at EP_GAIN 15 killing a 300 EP mob gains 300 split the other way, 100 and
        // 200, and tier 15 grants the immunity.
        assertEquals(100, existence(hero).getMaxMagicule(), 1e-9);
        assertEquals(200, existence(hero).getMaxAura(), 1e-9);
        assertTrue(EPGainEffect.hasEpStealImmunity(hero));

        ServerPlayer plain = host.player(20, vessel("tensura:great_sage"));
        plain.attack(host.mob(22, 1, 300));
        // Without EP_GAIN the kill adds nothing.
        assertEquals(0, existence(plain).getMaxMagicule());
    }

    @Test
    void gourmandOnlyDamagesATargetWithAtLeastHalfItsEp() {
        ServerPlayer player = host.player(0, vessel("tensura:gourmand"));
        existence(player).setEP(1000);
        // The mob's 500 EP is exactly half the player's 1000, which counts as too strong to erase.
        // It only loses 2000 of its 5000 health, keeps its EP and its MAGIC skill is not copied.
        Mob mob = host.mob(6, 5000, 500, Host.MAGIC);
        skill(player).onPressed(player, 0, 0);
        assertFalse(mob.isRemoved());
        assertEquals(3000, mob.getHealth(), 1e-3);
        assertEquals(500, existence(mob).getEP());
        assertFalse(SkillUtils.hasSkill(player, Host.MAGIC));
    }

    @Test
    void gluttonyOnlyDamagesATargetHoldingAnUltimate() {
        ServerPlayer player = host.player(0, vessel("tensura:gluttony", EP_GAIN, 8));
        // A mob holding an ultimate is only hurt (5000 to 3000); nothing is absorbed, EP_GAIN
        // stays 8, yet mastery still rises to 1.
        Mob mob = host.mob(6, 5000, 1000, Host.ULTIMATE, Host.GLUTTONY);
        skill(player).onPressed(player, 0, 0);
        assertTrue(mob.isAlive());
        assertEquals(3000, mob.getHealth(), 1e-3);
        assertEquals(Map.of(EP_GAIN, 8), UltimateGenesisSystem.getVessel(player.getUUID()).keywordProfile());
        assertEquals(1, skill(player).getMastery());
    }

    @Test
    void imprisoningAnUltimateHolderCostsItsEpAndIsRefusedWhenUnpaid() {
        ServerPlayer wielder = host.player(0, vessel("tensura:infinity_prison"));
        ServerPlayer holder = host.player(5, vessel("tensura:great_sage"));
        existence(holder).setEP(10000);
        existence(wielder).setMagicule(2999);
        var imprisonment = InfinityPrisonBoon.getImprisonmentEffect();

        // Host.printed captures what the press prints. The holder's 10000 EP sets a cost of 3000,
        // one more than the wielder's 2999, so nothing is imprisoned or charged.
        String said = Host.printed(() -> skill(wielder).onPressed(wielder, 0, 0));
        assertEquals("Not enough magicule to imprison this target: 3000 needed", said.strip());
        assertFalse(holder.hasEffect(imprisonment));
        assertEquals(2999, existence(wielder).getMagicule());

        existence(wielder).setMagicule(5000);
        // With 5000 magicule the cost is paid, leaving 2000.
        skill(wielder).onPressed(wielder, 0, 0);
        assertTrue(holder.hasEffect(imprisonment));
        assertEquals(2000, existence(wielder).getMagicule(), 1e-9);

        // The effect is removed first so that a fresh imprisonment would show. An invulnerable
        // holder is refused.
        holder.getAbilities().invulnerable = true;
        holder.removeEffect(imprisonment);
        skill(wielder).onPressed(wielder, 0, 0);
        assertFalse(holder.hasEffect(imprisonment));
    }

    @Test
    void mistRangeIsClampedAndTheMistEndsWhenMagiculeRunsOut() {
        ServerPlayer player = host.player(0, vessel("tensura:gluttony"));
        ManasSkillInstance skill = skill(player);
        // Scrolling is clamped: +100 stops at 30 and -100 at 3.
        skill.onScroll(player, 100, 0);
        assertEquals(30, skill.getOrCreateTag().getDouble("range"));
        skill.onScroll(player, -100, 0);
        assertEquals(3, skill.getOrCreateTag().getDouble("range"));

        // The first tick takes 500 of the 700 magicule and the mist stays. At the next tick 200
        // cannot pay, so the mist is removed and the magicule is left untouched.
        existence(player).setMagicule(700);
        skill.onHeld(player, 1, 0);
        int mist = skill.getOrCreateTag().getInt("Mist");
        host.tick(1);
        assertEquals(200, existence(player).getMagicule(), 1e-9);
        assertNotNull(host.level.getEntity(mist));
        host.tick(1);
        assertEquals(200, existence(player).getMagicule(), 1e-9);
        assertNull(host.level.getEntity(mist));
    }

    @Test
    void instaKillTiersSpareSpiritualFormsAndGuaranteeTheKillFrom15() {
        // The effects are applied directly, so the player needs no vessel. Tier 1 leaves a
        // spiritual form at 5000 health but takes 1500 from a normal body.
        ServerPlayer player = host.player(0, null);
        Mob spirit = host.mob(3, 5000, 0);
        existence(spirit).setSpiritualForm(true);
        new InstaKillEffect(1, INSTA_KILL, "insta_kill_1").applyTo(player, spirit);
        assertEquals(5000, spirit.getHealth());
        Mob body = host.mob(3, 5000, 0);
        new InstaKillEffect(1, INSTA_KILL, "insta_kill_1").applyTo(player, body);
        assertEquals(3500, body.getHealth());

        // Tier 15 kills even a mob with Float.MAX_VALUE health.
        Mob tough = host.mob(3, Float.MAX_VALUE, 0);
        new InstaKillEffect(15, INSTA_KILL, "insta_kill_15").applyTo(player, tough);
        assertTrue(tough.isDeadOrDying());
    }

    @Test
    void aSealedTargetThatDiesLosesATenthOfItsEpToTheWielder() {
        ServerPlayer wielder = host.player(0, vessel("tensura:infinity_prison"));
        ServerPlayer target = host.player(5, null);
        existence(target).setEP(5000);
        // The seal moves the target on the hundredth tick; the 100 magic damage that follows is
        // expected to kill it. The next tick moves 500 of its 5000 EP to the wielder's magicule
        // and clears the seal.
        skill(wielder).onPressed(wielder, 0, 1);
        host.tick(100);
        target.hurt(target.damageSources().magic(), 100);
        host.tick(1);
        assertEquals(4500, existence(target).getEP(), 1e-9);
        assertEquals(500, existence(wielder).getMagicule(), 1e-9);
        assertFalse(InfinityPrisonBoon.getDimensionSealed().containsKey(target.getUUID()));
    }
}
