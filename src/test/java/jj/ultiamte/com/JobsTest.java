/*
 * Drives each vessel ability end to end through a Host. The player is built with a vessel record,
 * which pairs a base skill id with keyword levels, and mobs or other players are placed along the
 * x axis. Each test then presses, holds, scrolls or toggles the vessel skill, attacks, or advances
 * ticks. It then checks health, energy, effects, tags and the state held by the genesis system and
 * InfinityPrisonBoon. Judging by how it is called, Host.mob takes x, health, EP and any skills,
 * and Host.player takes x and a vessel or null.
 */
package jj.ultiamte.com;

import static jj.ultiamte.com.Host.existence;
import static jj.ultiamte.com.Host.skill;
import static jj.ultiamte.com.Host.vessel;
import static jj.ultiamte.com.skill.registry.SkillKeyword.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import java.lang.reflect.Method;
import java.util.Map;
import jj.ultiamte.com.mixin.ResetScrollItemMixin;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.genesis.effects.ImaginarySpaceManager;
import jj.ultiamte.com.skill.genesis.effects.InfinityPrisonBoon;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** One test a job, each started the way the host starts it. */
class JobsTest {
    /**
     * JUnit makes a new test instance for each test method by default, so every test starts from
     * its own Host.
     */
    private final Host host = new Host();

    @Test
    void killingWithEpGainRaisesMaximaByTheVictimsEp() {
        // The player stands at x 0 and the mob at x 2, with 1 health and 1000 EP, so one attack
        // kills it. The expected 250 for max magicule, max aura and current magicule, all starting
        // from zero, is what EP_GAIN level 8 must yield from that kill.
        ServerPlayer player = host.player(0, vessel("tensura:great_sage", EP_GAIN, 8));
        Mob mob = host.mob(2, 1, 1000);
        player.attack(mob);
        assertFalse(mob.isAlive());
        assertEquals(250, existence(player).getMaxMagicule(), 1e-9);
        assertEquals(250, existence(player).getMaxAura(), 1e-9);
        assertEquals(250, existence(player).getMagicule(), 1e-9);
    }

    @Test
    void gluttonyConsumesTheTargetAndAbsorbsItsKeywords() {
        ServerPlayer player = host.player(0, vessel("tensura:gluttony", EP_GAIN, 8));
        // The mob at x 6 has 20 health and 1000 EP and holds the GLUTTONY skill, which is what the
        // press consumes and absorbs.
        Mob mob = host.mob(6, 20, 1000, Host.GLUTTONY);
        skill(player).onPressed(player, 0, 0);

        assertTrue(mob.isRemoved());
        assertEquals(250, existence(player).getMaxMagicule(), 1e-9);
        // The expected profile is the starting EP_GAIN 8 raised to 9, plus a new ANTI_SKILL at 1,
        // both taken from the consumed mob's skill.
        Map<?, Integer> expected = Map.of(EP_GAIN, 9, ANTI_SKILL, 1);
        // The same profile must appear in three stores: the live map in UltimateGenesisSystem, the
        // skill tag under vessel_record, and the player's persistent data under the addon's
        // player_data key. An update that reaches only one of them fails here.
        assertEquals(expected, UltimateGenesisSystem.getVessel(player.getUUID()).keywordProfile());
        CompoundTag tag = skill(player).getOrCreateTag();
        assertEquals(expected, GenesisNbtHandler.vesselFromNbt(tag.getCompound("vessel_record")).keywordProfile());
        CompoundTag saved = player.getPersistentData().getCompound("ultimateultimateaddon:player_data");
        assertEquals(expected, GenesisNbtHandler.vesselFromNbt(saved.getCompound("vessel")).keywordProfile());
        // The consumed skill is recorded by its id, and one consumption brings mastery to 1.
        assertTrue(player.getPersistentData().getCompound("gluttony_consumed_skills").getBoolean("tensura:gluttony"));
        assertEquals(1, skill(player).getMastery());

        // A second press with only a player at x 6 in range kills that player but, unlike the mob,
        // does not remove it from the level.
        ServerPlayer other = host.player(6, null);
        skill(player).onPressed(player, 0, 0);
        assertTrue(other.isDeadOrDying());
        assertFalse(other.isRemoved());
    }

    @Test
    void gluttonyMistHeldScrolledAndTickedConsumesInRange() {
        ServerPlayer player = host.player(0, vessel("tensura:gluttony"));
        existence(player).setMagicule(10000);
        Mob near = host.mob(10, 20, 0);
        Mob far = host.mob(40, 20, 0);
        ManasSkillInstance skill = skill(player);
        // A scroll of -8 is expected to leave the range at 12, inside the 3 to 30 clamp that
        // RulesTest checks.
        skill.onScroll(player, -8, 0);
        assertEquals(12, skill.getOrCreateTag().getDouble("range"));
        // Holding for one tick spawns the mist and stores its entity id in the Mist tag; the level
        // lookup proves the entity exists.
        assertTrue(skill.onHeld(player, 1, 0));
        int mist = skill.getOrCreateTag().getInt("Mist");
        assertNotNull(host.level.getEntity(mist));

        // Four ticks later the mob at x 10, inside range 12, is dead while the one at x 40 lives.
        // Magicule has dropped from 10000 to 8000.
        host.tick(4);
        assertFalse(near.isAlive());
        assertTrue(far.isAlive());
        assertEquals(8000, existence(player).getMagicule(), 1e-9);
        // Holding again at tick 5 still returns true but keeps the same Mist id, so a continued
        // hold reuses the existing mist instead of spawning another.
        assertTrue(skill.onHeld(player, 5, 0));
        assertEquals(mist, skill.getOrCreateTag().getInt("Mist"));
    }

    @Test
    void gourmandErasesAWeakerTargetAndCopiesItsMagic() {
        ServerPlayer player = host.player(0, vessel("tensura:gourmand"));
        existence(player).setEP(10000);
        Mob mob = host.mob(6, 20, 1000, Host.MAGIC);
        skill(player).onPressed(player, 0, 0);

        // The erased mob is left with 500 of its 1000 EP while the player's max magicule rises by
        // 500, so half the EP moves over. Its MAGIC skill is copied to the player.
        assertTrue(mob.isRemoved());
        assertEquals(500, existence(mob).getEP(), 1e-9);
        assertEquals(500, existence(player).getMaxMagicule(), 1e-9);
        assertTrue(SkillUtils.hasSkill(player, Host.MAGIC));
        assertEquals(1, skill(player).getMastery());

        // As with gluttony, a weaker player target is killed but not removed.
        ServerPlayer weaker = host.player(6, null);
        skill(player).onPressed(player, 0, 0);
        assertTrue(weaker.isDeadOrDying());
        assertFalse(weaker.isRemoved());
    }

    @Test
    void gourmandMeleeAppliesTheVesselsEffects() {
        ServerPlayer player = host.player(0, vessel("tensura:gourmand", GRAVITY, 1));
        // At x 2 with 1000 health and no EP, one melee hit is expected to take 400 plus 1.
        Mob mob = host.mob(2, 1000, 0);
        player.attack(mob);
        assertEquals(1000 - 400 - 1, mob.getHealth(), 1e-3);

        // After toggling on and adding ANTI_SKILL to the live vessel, the next identical hit takes
        // the same 401, leaving 1000 - 802.
        skill(player).onToggleOn(player);
        UltimateGenesisSystem.applyKeywordUpgrade(player.getUUID(), ANTI_SKILL, 1);
        player.attack(mob);
        assertEquals(1000 - 2 * (400 + 1), mob.getHealth(), 1e-3);
    }

    @Test
    void infinityPrisonImprisonsOnPressAndHitAndReleasesOnSecondPress() {
        ServerPlayer player = host.player(0, vessel("tensura:infinity_prison"));
        Mob mob = host.mob(6, 20, 0);
        var imprisonment = InfinityPrisonBoon.getImprisonmentEffect();
        skill(player).onPressed(player, 0, 0);
        assertTrue(mob.hasEffect(imprisonment));
        assertEquals(player.getUUID(), InfinityPrisonBoon.getSealedEntities().get(mob.getUUID()));
        // A second press on an already imprisoned target frees it and drops its entry from the
        // sealed-entities map.
        skill(player).onPressed(player, 0, 0);
        assertFalse(mob.hasEffect(imprisonment));
        assertFalse(InfinityPrisonBoon.getSealedEntities().containsKey(mob.getUUID()));

        // A melee hit also imprisons the mob, with no key press.
        player.attack(mob);
        assertTrue(mob.hasEffect(imprisonment));
    }

    @Test
    void dimensionalSealMovesTheTargetIntoImaginarySpaceAndBack() {
        ServerPlayer wielder = host.player(0, vessel("tensura:infinity_prison"));
        ServerPlayer target = host.player(5, null);
        existence(target).setMagicule(200000);
        // Mode 1 is the dimensional seal; the target at x 5 starts with 200000 magicule.
        skill(wielder).onPressed(wielder, 0, 1);
        assertTrue(target.hasEffect(TensuraMobEffects.INFINITE_IMPRISONMENT));

        // The move happens on exactly the hundredth tick: after 99 the target is still in the
        // overworld, and after one more it is in imaginary space at y 64.
        host.tick(99);
        assertEquals(Level.OVERWORLD, target.level().dimension());
        host.tick(1);
        assertEquals(ImaginarySpaceManager.IMAGINARY_SPACE_KEY, target.level().dimension());
        assertEquals(64, target.getY());
        assertEquals(wielder.getUUID(), InfinityPrisonBoon.getDimensionSealed().get(target.getUUID()));
        // Being moved costs the target 1000 of its 200000 magicule.
        assertEquals(199000, existence(target).getMagicule(), 1e-9);
        // The test keeps this forced-chunk set and expects it to be empty again after the release.
        var forcedChunks = ImaginarySpaceManager.getDimension(host.server).getForcedChunks();
        assertFalse(forcedChunks.isEmpty());

        // The wielder moves to x 7 before the second press, showing that the target comes back to
        // the wielder's position rather than to where it was sealed.
        wielder.setPos(7, 0, 3);
        skill(wielder).onPressed(wielder, 0, 1);
        assertEquals(Level.OVERWORLD, target.level().dimension());
        assertEquals(7, target.getX());
        assertFalse(InfinityPrisonBoon.getDimensionSealed().containsKey(target.getUUID()));
        assertTrue(forcedChunks.isEmpty());
    }

    @Test
    void perceptionAnalysesEntitiesInRangeAndUltimateHoldersByAnalystPoints() {
        ServerPlayer player = host.player(0, vessel("tensura:infinity_prison", PERCEPTION, 5, ANALYST, 3));
        // PERCEPTION 5 resolves to range 20 (see RulesTest), so the mob at x 15 is inside it and
        // the one at x 30 is outside.
        Mob near = host.mob(15, 20, 0);
        Mob far = host.mob(30, 20, 0);
        ServerPlayer holder = host.player(-10, vessel("tensura:great_sage"));
        skill(holder).onToggleOn(holder);

        // One tick analyses in-range mobs outright but gives the ultimate holder only one analysis
        // point; with ANALYST 3 the holder counts as analysed by the third tick.
        host.tick(1);
        assertTrue(InfinityPrisonBoon.isAnalyzed(player, near));
        assertFalse(InfinityPrisonBoon.isAnalyzed(player, far));
        assertEquals(1, InfinityPrisonBoon.getAnalysisPoints(player, holder));
        assertFalse(InfinityPrisonBoon.isAnalyzed(player, holder));
        host.tick(2);
        assertTrue(InfinityPrisonBoon.isAnalyzed(player, holder));
    }

    @Test
    void gravityFieldToggledOnDamagesAndPullsUntilToggledOff() {
        ServerPlayer player = host.player(0, vessel("tensura:great_sage", GRAVITY, 11));
        Mob mob = host.mob(3, 1000, 0);
        // GRAVITY 11 on a mob at x 3 with 1000 health: one tick with the field on takes 200 health
        // and sets the mob's vertical motion to -5.
        skill(player).onToggleOn(player);
        host.tick(1);
        assertEquals(800, mob.getHealth(), 1e-3);
        assertEquals(-5, mob.getDeltaMovement().y());

        // Once the field is toggled off, a further tick leaves health at 800.
        skill(player).onToggleOff(player);
        host.tick(1);
        assertEquals(800, mob.getHealth(), 1e-3);
    }

    @Test
    void instaKillLifeDamageHitsAndHalvedEnergyIsRestoredOnTick() {
        ServerPlayer player = host.player(0, vessel("tensura:gourmand", INSTA_KILL, 3));
        existence(player).setEP(1000);
        Mob mob = host.mob(6, 10000, 1000);
        // The press is expected to take 1500 and then 2000 from the mob's 10000 health.
        skill(player).onPressed(player, 0, 0);
        assertEquals(10000 - 1500 - 2000, mob.getHealth(), 1e-3);

        existence(mob).setMaxMagicule(50);
        // The restore state is written by hand: an original max of 100 and a restore time two
        // ticks ahead. After one tick the lowered max of 50 remains; after the second it returns
        // to 100 and the time key is removed.
        CompoundTag data = mob.getPersistentData();
        data.putDouble("ultimate_instakill_original_max_magicule", 100);
        data.putLong("ultimate_instakill_restore_time", host.level.getGameTime() + 2);
        host.tick(1);
        assertEquals(50, existence(mob).getMaxMagicule());
        host.tick(1);
        assertEquals(100, existence(mob).getMaxMagicule());
        assertFalse(data.contains("ultimate_instakill_restore_time"));
    }

    @Test
    void luckToggleAddsAndRemovesDodgeModifiers() {
        ServerPlayer player = host.player(0, vessel("tensura:great_sage", LUCK, 8));
        // LUCK 8 is expected to set auto melee dodge to 0.75 and dodge negate to 0.5, set the
        // persistent flag, and list one toggled vessel.
        skill(player).onToggleOn(player);
        assertEquals(0.75, player.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE).getValue());
        assertEquals(0.5, player.getAttribute(TensuraAttributes.DODGE_NEGATE_CHANCE).getValue());
        assertTrue(player.getPersistentData().getBoolean("ultimate_luck_keyword_active"));
        assertEquals(1, UltimateGenesisSystem.getToggledVessels(player.getUUID()).size());

        skill(player).onToggleOff(player);
        assertEquals(0, player.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE).getValue());
        assertFalse(player.getPersistentData().getBoolean("ultimate_luck_keyword_active"));
        assertTrue(UltimateGenesisSystem.getToggledVessels(player.getUUID()).isEmpty());
    }

    @Test
    void resetScrollClearsSavedMasteriesAndConsumedSkills() throws Exception {
        ServerPlayer player = host.player(0, vessel("tensura:gluttony"));
        // The saved_masteries entry and the consumption that follows create the two records the
        // reset must clear.
        skill(player).getOrCreateTag().putInt("saved_masteries", 3);
        host.mob(6, 20, 0, Host.GLUTTONY);
        skill(player).onPressed(player, 0, 0);
        // The instance is captured before the reset, so the later tag check reads the very object
        // the player held.
        ManasSkillInstance vesselSkill = skill(player);

        // The mixin handler is not public and is static, so it is called by reflection with a
        // non-cancellable callback. It runs ahead of ResetScrollItem.resetEverything, as an
        // injection at the start of that method would.
        Method handler = ResetScrollItemMixin.class.getDeclaredMethod(
                "clearSavedMasteriesOnReset", ServerPlayer.class, CallbackInfo.class);
        handler.setAccessible(true);
        handler.invoke(null, player, new CallbackInfo("resetEverything", false));
        ResetScrollItem.resetEverything(player);

        assertFalse(vesselSkill.getOrCreateTag().contains("saved_masteries"));
        assertFalse(player.getPersistentData().contains("gluttony_consumed_skills"));
        assertTrue(SkillAPI.getSkillsFrom(player).getLearnedSkills().isEmpty());
    }

    @Test
    void startRegistersTheVesselSkillAndSeedsALoggedInPlayersVessel() {
        // The vessel skill must be registered under ultimateultimateaddon:ultimate_vessel.
        assertEquals(ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", "ultimate_vessel"),
                ultimateultimateaddon.ULTIMATE_VESSEL.get().getRegistryName());
        // A vessel passed when the player is created is seeded into UltimateGenesisSystem under
        // the player's UUID as an equal record; a player created with null has none.
        UltimateSkillRecord saved = vessel("tensura:gluttony", EP_GAIN, 8);
        assertEquals(saved, UltimateGenesisSystem.getVessel(host.player(0, saved).getUUID()));
        assertNull(UltimateGenesisSystem.getVessel(host.player(0, null).getUUID()));
    }
}
