/*
 * Implements a devouring boon with two delivery paths that both end in applyEffectsToTarget: a
 * single activation that ray-casts for one living target, and a held mist beam tracked per player
 * in ACTIVE_MISTS and driven by tickMists. The mist path drains magicule, hits nearby entities
 * every fourth tickMists call and discards other owners' projectiles. A target without an ultimate
 * skill gets the threshold effects and is then killed outright; a target with one takes 2000 magic
 * damage instead. When the target ends up dead, its unconsumed unique skills raise matching vessel
 * keywords, and the vessel is re-evaluated and written back to its skill NBT and player data.
 * Consumed skill ids are cached per player in CONSUMED_SKILLS and mirrored to persistent NBT.
 */
package jj.ultiamte.com.skill.genesis.effects;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.entity.magic.beam.GluttonyMistProjectile;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.entity.RimuruTempestEntity;
import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.skill.registry.SkillKeywordRegistry;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class GluttonyBoon implements Boon {

    /**
     * Length in blocks of the look ray in findTarget; the search box is the player's bounding box
     * stretched this far along the look vector and grown by 1.
     */
    private static final double HIT_RANGE = 32.0;

    private final String originName;

    /**
     * Lazy per-player cache of consumed skill registry ids: getConsumedSkills fills it from
     * persistent NBT on first use, saveConsumedSkills writes the whole set back, and
     * clearConsumedSkills drops both copies.
     */
    private static final Map<UUID, Set<String>> CONSUMED_SKILLS = new ConcurrentHashMap<>();

    /** NBT tag name for consumed skill IDs */
    private static final String TAG_CONSUMED_SKILLS = "gluttony_consumed_skills";

    // ──── Mist beam effects ────

    /** Active mist tracking: player UUID → tracked mist (entity ID, owner, effects). */
    private static final Map<UUID, ActiveMist> ACTIVE_MISTS = new ConcurrentHashMap<>();

    // ──── Tick-based consumption cycling ────
    private static int mistTickCounter = 0;
    /**
     * mistTickCounter is one counter shared by all tracked mists, so every mist deals damage on
     * the same calls, e.g. calls 4, 8 and 12.
     */
    private static final int DAMAGE_INTERVAL = 4;

    // ──── Active mist data ────

    private record ActiveMist(int mistId, ServerPlayer player, Map<SkillKeyword, ThresholdEffect> effects) {}

    // ──── Constructor ────

    public GluttonyBoon(String originName) {
        this.originName = originName;
    }

    // ──── Boon interface ────

    @Override public boolean isActive() { return true; }

    @Override
    public EmissionType getEmissionType() { return EmissionType.NONE; }

    /**
     * This two-argument variant does nothing; the variant that also takes the effects map does the
     * work.
     */
    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
        // No-op
    }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target, Map<SkillKeyword, ThresholdEffect> effects) {
        // Targeting, killing and absorption only run on the server side.
        if (wielder.level().isClientSide()) return;

        if (wielder instanceof ServerPlayer player) {
            // findTarget returns the first living entity other than the player along the 32-block
            // look ray, or null when nothing is hit.
            LivingEntity hitTarget = findTarget(player);
            if (hitTarget == null) return;

            applyEffectsToTarget(player, hitTarget, effects, true);
        }
    }

    // ──── Mist beam ────

    /**
     * Spawns the Gluttony predation mist with range read from skill NBT
     * and tracks it for effect application.
     */
    public static boolean onMistHeld(ServerPlayer player, ManasSkillInstance instance, int heldTicks,
                                      Map<SkillKeyword, ThresholdEffect> effects) {
        // --- Get or create the mist entity ---
        CompoundTag tag = instance.getOrCreateTag();
        // "Mist" holds the entity id of the last mist, with 0 meaning none; a stale id whose
        // entity is gone or dead is reset to 0.
        int storedMistId = tag.getInt("Mist");
        if (storedMistId != 0) {
            Entity existing = player.level().getEntity(storedMistId);
            if (existing == null || !existing.isAlive()) {
                tag.putInt("Mist", 0);
            }
        }

        // Set default range on the instance if it's less than 3
        double range = tag.getDouble("range");
        // A missing "range" reads as 0.0, so a first use, or any stored value below 3, becomes 20
        // and is saved back to the tag.
        if (range < 3.0) {
            range = 20.0;
            tag.putDouble("range", range);
        }

        // Spawn the mist
        EntityType<GluttonyMistProjectile> type = MiscEntityTypes.GLUTTONY_MIST.get();
        // The same blockMode value is passed to the spawn call and then set on the spawned
        // projectile.
        int blockMode = tag.getInt("blockMode");
        PredatorMistProjectile pmp = PredatorMistProjectile.spawnPredationMist(type, player, instance, 0, 0.0f,
                Pair.of(0.0, 500.0), (float) range, blockMode, true);
        // When spawning yields no mist, nothing is tracked and the hold reports false.
        if (pmp == null) return false;
        pmp.setBlockMode(blockMode);
        int mistId = pmp.getId();

        // Store tracking for effect application
        ActiveMist existing = ACTIVE_MISTS.get(player.getUUID());
        // Tracking is replaced only when the mist id changes, so a mist that is already tracked
        // keeps the effects snapshot taken when it was first tracked; new HashMap copies the
        // entries of the caller's map.
        if (existing == null || existing.mistId() != mistId) {
            ACTIVE_MISTS.put(player.getUUID(), new ActiveMist(mistId, player, new HashMap<>(effects)));
        }
        return true;
    }

    /**
     * Adjusts the beam's "range" NBT by the scroll delta, clamped to 3–30.
     */
    public static void onMistScroll(ManasSkillInstance instance, LivingEntity entity, double scrollDelta) {
        CompoundTag tag = instance.getOrCreateTag();
        double range = tag.getDouble("range");
        // Uses the same default of 20 as onMistHeld, so scrolling before the first hold starts
        // from 20.
        if (range < 3.0) range = 20.0; // initialize if never set
        range += scrollDelta;
        // Clamped after adding the delta: 20 + 1 gives 21, 29.5 + 2 gives 31.5 and is clamped to
        // 30, and 20 - 50 gives -30 and is clamped to 3.
        range = Math.max(3.0, Math.min(range, 30.0));
        tag.putDouble("range", range);
        instance.markDirty();
    }

    // ──── Effect application ────

    /**
     * Helper: applies effects to a target. If the target has an ultimate skill,
     * consumption is skipped and the target is damaged instead.
     */
    private static void applyEffectsToTarget(ServerPlayer player, LivingEntity hitTarget,
                                              Map<SkillKeyword, ThresholdEffect> effects,
                                              boolean checkInitialKill) {
        // Counts as having an ultimate if the target is a RimuruTempestEntity, a player with a
        // permanent or toggled vessel, or any entity with a non-temporary learned skill of type
        // ULTIMATE.
        boolean hasUltimate = false;

        if (hitTarget instanceof RimuruTempestEntity) {
            hasUltimate = true;
        } else if (hitTarget instanceof Player targetPlayer) {
            UUID targetId = targetPlayer.getUUID();
            if (UltimateGenesisSystem.getVessel(targetId) != null
                    || !UltimateGenesisSystem.getToggledVessels(targetId).isEmpty()) {
                hasUltimate = true;
            }
        }

        if (!hasUltimate) {
            var storage = SkillAPI.getSkillsFrom(hitTarget);
            if (storage != null) {
                for (var inst : storage.getLearnedSkills()) {
                    // Temporary skills do not count toward ultimate status.
                    if (inst.isTemporarySkill()) continue;
                    ManasSkill skill = inst.getSkill();
                    if (skill instanceof Skill s && s.getType() == Skill.SkillType.ULTIMATE) {
                        hasUltimate = true;
                        break;
                    }
                }
            }
        }

        // Effects and the mastery grant run while the target is still alive; then health is set to
        // 0 and die is called with a generic-kill source attributed to the player, and any
        // non-player is discarded outright.
        if (!hasUltimate) {
            for (ThresholdEffect effect : effects.values()) {
                effect.applyTo(player, hitTarget);
            }
            UltimateVesselSkill.grantMasteryForUltimateActivation(player);
            hitTarget.setHealth(0);
            hitTarget.die(new DamageSource(hitTarget.damageSources().genericKill().typeHolder(), player));
            if (!(hitTarget instanceof Player)) hitTarget.remove(Entity.RemovalReason.DISCARDED);
        } else {
            // An ultimate holder takes the damage before the effects are applied, and may survive
            // the hit.
            hitTarget.hurt(hitTarget.damageSources().magic(), 2000.0f);
            for (ThresholdEffect effect : effects.values()) {
                effect.applyTo(player, hitTarget);
            }
            UltimateVesselSkill.grantMasteryForUltimateActivation(player);
        }

        // Absorption runs only when the target ended up dead, whichever branch was taken.
        if (hitTarget.isDeadOrDying() || !hitTarget.isAlive()) {
            boolean absorbed = absorbKeywords(player, hitTarget);
            if (absorbed) {
                UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(player.getUUID());
                if (vessel != null) {
                    AbilityRegistry registry = UltimateGenesisSystem.getAbilityRegistry();
                    if (registry != null) {
                        // Re-evaluating after the upgrades and seeding the result keeps the
                        // in-memory vessel in step before it is persisted; without a registry, the
                        // vessel fetched before evaluation is persisted unchanged.
                        EvaluationResult refreshed = AbilityEvaluator.evaluate(vessel, registry);
                        UltimateGenesisSystem.seedVessel(player.getUUID(), refreshed.record());
                        vessel = refreshed.record();
                    }
                    persistVesselToInstance(player, vessel);
                }
            }
        }
    }

    // ──── Mist tick handler ────

    public static void tickMists() {
        // The counter advances once per call, however many mists are tracked.
        mistTickCounter++;
        // Returning true from this predicate drops the player's tracking entry; returning false
        // keeps it for the next call.
        ACTIVE_MISTS.entrySet().removeIf(entry -> {
            ActiveMist am = entry.getValue();
            ServerPlayer player = am.player();
            // A dead or missing owner ends the tracking, but the mist entity itself is not removed
            // here.
            if (player == null || !player.isAlive()) return true;

            Entity mist = player.level().getEntity(am.mistId());
            if (mist == null || !mist.isAlive()) return true;

            if (mist instanceof PredatorMistProjectile pmp) {
                // Refresh lifetime so the mist stays alive while tracked
                pmp.setLife(60);

                // Drain magicule each tick; remove the mist when the player can't pay
                double costPerTick = 500.0;
                // A positive shortfall means the player could not pay the 500 magicule; the mist
                // is then discarded and its tracking dropped.
                double shortfall = EnergyHelper.isOutOfMagiculeConsuming(player, costPerTick, 0);
                if (shortfall > 0) {
                    mist.remove(Entity.RemovalReason.DISCARDED);
                    return true;
                }

                // Damage every DAMAGE_INTERVAL ticks using the mist's actual range
                if (mistTickCounter % DAMAGE_INTERVAL == 0) {
                    // The hit area is a cube centred on the mist with half-side equal to the
                    // attacking range, e.g. range 20 gives a 40-block cube; the owner, dead
                    // entities and the owner's allies are excluded.
                    float range = pmp.getAttackingRange();
                    AABB area = new AABB(
                            mist.getX() - range, mist.getY() - range, mist.getZ() - range,
                            mist.getX() + range, mist.getY() + range, mist.getZ() + range);
                    for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, area,
                            e -> e != player && e.isAlive() && !e.isAlliedTo(player))) {
                        // Every entity in the area gets the full kill-or-damage treatment and can
                        // trigger absorption.
                        applyEffectsToTarget(player, target, am.effects(), false);
                    }
                }

                // Destroy projectiles within the mist's range
                float range = pmp.getAttackingRange();
                AABB projArea = new AABB(
                        mist.getX() - range, mist.getY() - range, mist.getZ() - range,
                        mist.getX() + range, mist.getY() + range, mist.getZ() + range);
                // Projectiles are removed on every call, not only on damage calls; the player's
                // own projectiles are spared.
                for (Projectile proj : player.level().getEntitiesOfClass(Projectile.class, projArea,
                        p -> p.isAlive() && p.getOwner() != player)) {
                    proj.discard();
                }
                return false;
            }
            // A tracked entity that is not a PredatorMistProjectile is dropped from tracking.
            return true;
        });
    }

    // ──── Keyword absorption ────

    private static boolean absorbKeywords(ServerPlayer player, LivingEntity target) {
        SkillStorage targetStorage = SkillAPI.getSkillsFrom(target);
        if (targetStorage == null) return false;

        SkillKeywordRegistry registry = ultimateultimateaddon.SKILL_KEYWORD_REGISTRY;
        UUID playerId = player.getUUID();
        // This is the live cached set, so adding to it below updates the cache directly.
        Set<String> consumed = getConsumedSkills(player);
        boolean anyAbsorbed = false;

        for (ManasSkillInstance inst : targetStorage.getLearnedSkills()) {
            if (inst.isTemporarySkill()) continue;
            // Skips skills with negative mastery and any skill without the unique-skills tag.
            if (inst.getMastery() < 0.0) continue;
            if (!inst.is(TensuraSkillTags.UNIQUE_SKILLS)) continue;

            ManasSkill skill = inst.getSkill();
            if (skill == null) continue;

            String skillId = skill.getRegistryName().toString();
            // Each unique skill can feed a player's vessel at most once until clearConsumedSkills
            // runs.
            if (consumed.contains(skillId)) continue;

            Map<SkillKeyword, Integer> targetProfile = registry.getKeywordProfile(skillId);
            // Skills with no keyword profile in the registry contribute nothing and are not marked
            // consumed.
            if (targetProfile == null || targetProfile.isEmpty()) continue;

            // The vessel is looked up again for each skill; with no vessel nothing is absorbed and
            // nothing is recorded.
            UltimateSkillRecord vessel = UltimateGenesisSystem.getVessel(playerId);
            if (vessel == null) continue;

            Map<SkillKeyword, Integer> vesselProfile = vessel.keywordProfile();
            boolean contributed = false;

            for (var entry : targetProfile.entrySet()) {
                SkillKeyword kw = entry.getKey();
                int targetValue = entry.getValue();
                if (targetValue <= 0) continue;
                // Only positive target keywords that the vessel already has are upgraded, by 1
                // each; e.g. target {A:3, B:0, C:2} against a vessel holding A and B upgrades only
                // A.
                if (!vesselProfile.containsKey(kw)) continue;

                UltimateGenesisSystem.applyKeywordUpgrade(playerId, kw, 1);
                contributed = true;
            }

            for (var entry : targetProfile.entrySet()) {
                SkillKeyword kw = entry.getKey();
                // These four keywords are upgraded whenever they appear in the target profile,
                // whatever their value and whether or not the vessel has them, so one that also
                // passed the first loop gains 2 in total.
                if (kw == SkillKeyword.IGNORE || kw == SkillKeyword.GRAVITY
                        || kw == SkillKeyword.ENERGY_REGEN || kw == SkillKeyword.ANTI_SKILL) {
                    UltimateGenesisSystem.applyKeywordUpgrade(playerId, kw, 1);
                    contributed = true;
                }
            }

            // A skill is recorded as consumed only if it upgraded something, and the set is saved
            // to NBT after each new entry.
            if (contributed) {
                consumed.add(skillId);
                saveConsumedSkills(player);
                anyAbsorbed = true;
            }
        }
        return anyAbsorbed;
    }

    @Override public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {}

    /**
     * Overwrites the "vessel_record" of the first vessel skill instance whose stored record has
     * the same id, then mirrors the vessel into the addon's player data compound, but only if that
     * compound already exists.
     */
    private static void persistVesselToInstance(ServerPlayer player, UltimateSkillRecord vessel) {
        var storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return;

        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (!(instance.getSkill() instanceof UltimateVesselSkill)) continue;
            CompoundTag tag = instance.getOrCreateTag();
            if (!tag.contains("vessel_record", Tag.TAG_COMPOUND)) continue;
            UltimateSkillRecord stored = GenesisNbtHandler.vesselFromNbt(tag.getCompound("vessel_record"));
            if (stored != null && stored.id().equals(vessel.id())) {
                tag.put("vessel_record", GenesisNbtHandler.vesselToNbt(vessel));
                instance.markDirty();
                storage.markDirty();
                break;
            }
        }

        CompoundTag persistentData = player.getPersistentData();
        String dataKey = "ultimateultimateaddon:player_data";
        if (persistentData.contains(dataKey, Tag.TAG_COMPOUND)) {
            CompoundTag addonData = persistentData.getCompound(dataKey);
            addonData.put("vessel", GenesisNbtHandler.vesselToNbt(vessel));
            persistentData.put(dataKey, addonData);
        }
    }

    private static Set<String> getConsumedSkills(ServerPlayer player) {
        UUID playerId = player.getUUID();
        Set<String> cached = CONSUMED_SKILLS.get(playerId);
        // After the first load, the cache is authoritative and persistent NBT is not read again
        // for this player.
        if (cached != null) return cached;

        CompoundTag persistentData = player.getPersistentData();
        Set<String> loaded = new HashSet<>();
        if (persistentData.contains(TAG_CONSUMED_SKILLS, Tag.TAG_COMPOUND)) {
            CompoundTag consumed = persistentData.getCompound(TAG_CONSUMED_SKILLS);
            // Only the keys are read; each key is a consumed skill's registry id.
            for (String key : consumed.getAllKeys()) loaded.add(key);
        }
        CONSUMED_SKILLS.put(playerId, loaded);
        return loaded;
    }

    private static void saveConsumedSkills(ServerPlayer player) {
        UUID playerId = player.getUUID();
        Set<String> consumed = CONSUMED_SKILLS.get(playerId);
        // With no cached set there is nothing to write, and the persisted tag is left as it was.
        if (consumed == null) return;
        CompoundTag tag = new CompoundTag();
        // The set is stored as a compound that maps each skill id to true, replacing the previous
        // tag as a whole.
        for (String skillId : consumed) tag.putBoolean(skillId, true);
        player.getPersistentData().put(TAG_CONSUMED_SKILLS, tag);
    }

    public static void clearConsumedSkills(ServerPlayer player) {
        // Clearing both copies makes the next getConsumedSkills call load an empty set.
        CONSUMED_SKILLS.remove(player.getUUID());
        player.getPersistentData().remove(TAG_CONSUMED_SKILLS);
    }

    @Override public void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {}
    @Override public String getOriginName() { return originName; }
    @Override public String getDisplayName() { return "Beelzebuth, Lord of Gluttony"; }
    @Override public String getDescription() { return "Devour all you desire to satiate a never-ending hunger"; }

    // ──── Shared targeting utility ────

    private LivingEntity findTarget(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = start.add(look.scale(HIT_RANGE));
        AABB bb = player.getBoundingBox().expandTowards(look.scale(HIT_RANGE)).inflate(1.0);

        EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
                player.level(), player, start, end, bb,
                e -> e instanceof LivingEntity && e != player, 0f);
        // The hit filter admits only living entities, which makes the cast safe.
        return hitResult != null ? (LivingEntity) hitResult.getEntity() : null;
    }
}
