/*
 * Entry point of the mod. Construction attaches the deferred skill register to the mod bus and
 * installs a fresh ability registry into UltimateGenesisSystem. It then adds five game-bus
 * listeners. Login seeds the player's vessel from persistent data, and a kill by a server player
 * goes to EP gain. A melee hit reaches the boon of each distinct vessel the attacker holds. Each
 * server tick advances Gluttony mists and dimensional seals, and each living entity's tick runs
 * InstaKill energy restoration.
 */
package jj.ultiamte.com;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.LinkedHashSet;
import java.util.Set;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.genesis.effects.EPGainEffect;
import jj.ultiamte.com.skill.genesis.effects.GluttonyBoon;
import jj.ultiamte.com.skill.genesis.effects.GourmandBoon;
import jj.ultiamte.com.skill.genesis.effects.GravityEffect;
import jj.ultiamte.com.skill.genesis.effects.InfinityPrisonBoon;
import jj.ultiamte.com.skill.genesis.effects.InstaKillEffect;
import jj.ultiamte.com.skill.genesis.effects.LuckDodgeCritEffect;
import jj.ultiamte.com.skill.genesis.effects.PerceptionEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.skill.registry.SkillKeywordRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod: registers the vessel skill, fills the ability registry and listens for the game
 * events that drive the boons and effects.
 */
@Mod(ultimateultimateaddon.MOD_ID)
public class ultimateultimateaddon {

    public static final String MOD_ID = "ultimateultimateaddon";
    /**
     * A static field, so the JSON is read when this class initializes, before the constructor
     * runs. A missing or malformed file fails class initialization.
     */
    public static final SkillKeywordRegistry SKILL_KEYWORD_REGISTRY = new SkillKeywordRegistry();

    private static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistry(), MOD_ID);
    /**
     * A deferred holder that is bound only once the register is attached to the mod bus and
     * registration has run.
     */
    public static final DeferredHolder<ManasSkill, UltimateVesselSkill> ULTIMATE_VESSEL =
            SKILLS.register("ultimate_vessel", UltimateVesselSkill::new);

    public ultimateultimateaddon(IEventBus modBus) {
        SKILLS.register(modBus);
        // Each construction replaces the global registry that every skill callback evaluates
        // against.
        UltimateGenesisSystem.setAbilityRegistry(createAbilityRegistry());

        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, ultimateultimateaddon::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, ultimateultimateaddon::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(AttackEntityEvent.class, ultimateultimateaddon::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            GluttonyBoon.tickMists();
            InfinityPrisonBoon.tickDimensionalSeals(event.getServer());
        });
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> {
            if (event.getEntity() instanceof LivingEntity living) InstaKillEffect.tickEnergyRestoration(living);
        });
    }

    private static AbilityRegistry createAbilityRegistry() {
        AbilityRegistry registry = new AbilityRegistry();
        // A keyword's value resolves to the largest threshold not above it, for example EP_GAIN 9
        // gives 8 and 0 gives nothing. Keywords registered nowhere here, such as EP_STEAL or
        // ANALYST, have no thresholds and never resolve to an effect.
        registry.registerEffect(SkillKeyword.EP_GAIN, EPGainEffect::new, 1, 3, 5, 8, 11, 15, 20);
        registry.registerEffect(SkillKeyword.GRAVITY, GravityEffect::new, 1, 3, 5, 8, 11, 15, 20);
        // INSTA_KILL has no 8 or 11, so a value of 9 resolves to 5 and 12 resolves to 10.
        registry.registerEffect(SkillKeyword.INSTA_KILL, InstaKillEffect::new, 1, 3, 5, 10, 15, 20);
        registry.registerEffect(SkillKeyword.LUCK, LuckDodgeCritEffect::new, 1, 3, 5, 8, 10, 15, 20);
        registry.registerEffect(SkillKeyword.PERCEPTION, PerceptionEffect::new, 1, 3, 5, 8, 11, 15, 20);
        // Origins are full ids such as "tensura:gluttony". A vessel whose origin is not listed
        // here evaluates to a null boon.
        registry.registerBoon("tensura:gluttony", GluttonyBoon::new);
        registry.registerBoon("tensura:gourmand", GourmandBoon::new);
        registry.registerBoon("tensura:infinity_prison", InfinityPrisonBoon::new);
        return registry;
    }

    /** Seeds the player's vessel from the compound that GluttonyBoon writes back to. */
    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // getCompound returns an empty compound for a missing key, so a player with no saved data
        // reads as having no vessel.
        CompoundTag addonData = player.getPersistentData().getCompound(MOD_ID + ":player_data");
        UltimateSkillRecord vessel = GenesisNbtHandler.vesselFromNbt(addonData.getCompound("vessel"));
        // Nothing is removed when no vessel is read, so any earlier entry for the same UUID stays
        // in place.
        if (vessel != null) UltimateGenesisSystem.seedVessel(player.getUUID(), vessel);
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        // Only deaths whose damage source entity is a ServerPlayer count.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            EPGainEffect.handleKill(killer, event.getEntity());
        }
    }

    /** Hands a melee hit to the boon of each distinct vessel of the attacker. */
    private static void onAttackEntity(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        if (!(event.getTarget() instanceof LivingEntity target)) return;

        // The LinkedHashSet keeps toggled order and drops duplicates by record equality, which
        // compares id, origin and profile. The current vessel is therefore skipped only when a
        // toggled entry matches it in all three.
        Set<UltimateSkillRecord> vessels = new LinkedHashSet<>(UltimateGenesisSystem.getToggledVessels(attacker.getUUID()));
        UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(attacker.getUUID());
        if (vessel != null) vessels.add(vessel);

        for (UltimateSkillRecord v : vessels) {
            // Each vessel is evaluated again on every hit, against whatever registry is installed
            // at that moment.
            EvaluationResult evaluation = AbilityEvaluator.evaluate(v, UltimateGenesisSystem.getAbilityRegistry());
            if (evaluation == null || evaluation.boon() == null) continue;
            evaluation.boon().onHitEntity(attacker, target, evaluation.resolvedEffects());
            // Gourmand gets a second, player-only hook after the shared onHitEntity.
            if (evaluation.boon() instanceof GourmandBoon && attacker instanceof ServerPlayer player) {
                GourmandBoon.onMeleeHit(player, target, evaluation.resolvedEffects());
            }
        }
    }
}
