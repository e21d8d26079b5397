/*
 * Toggles an infinite imprisonment effect on a living target, seals players into the Imaginary
 * Space after a delay, and builds up per-target analysis progress while Perception ticks.
 * onActivate finds a target by raycast and onHitEntity uses the struck entity, and both go through
 * applyImprisonment. initiateDimensionalSeal queues a target in PENDING_DIMENSION_SEALS. Each
 * tickDimensionalSeals call moves due entries into DIMENSION_SEALED, builds a cage around the
 * target, then drains, re-imprisons or releases every active seal. The three static maps are
 * shared by all instances and threads, and analysis progress is kept in the wielder player's
 * persistent NBT under one compound.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.manascore.race.api.SpawnPointHelper;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.genesis.AbilityEvaluator;
import jj.ultiamte.com.skill.genesis.AbilityRegistry;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Boon for the Infinity Prison ultimate.
 *
 * Imprisons targets with the infinite imprisonment effect, can seal players
 * into the Imaginary Space, and analyzes nearby entities through Perception.
 */
public class InfinityPrisonBoon implements Boon {

    /**
     * Name passed in at construction and handed back unchanged by getOriginName.
     */
    private final String originName;

    /**
     * Maximum distance, in blocks, of the raycast that onActivate uses to pick a target.
     */
    private static final double IMPRISON_RANGE = 32.0;
    /**
     * Integer.MAX_VALUE ticks is far longer than any session, so an imprisonment never ends by
     * timeout; only a second application releases it.
     */
    private static final int PERMANENT_DURATION = Integer.MAX_VALUE;

    /**
     * Key of the compound in the player's persistent data that holds the points and analyzed
     * sub-compounds.
     */
    private static final String TAG_ANALYSIS = "infinity_prison_analysis";
    private static final String TAG_POINTS = "points";
    private static final String TAG_ANALYZED = "analyzed";

    /**
     * Maps imprisoned target UUID to the wielder UUID. It is written when applyImprisonment
     * imprisons and cleared when the same method releases, and getSealedEntities returns this live
     * map itself.
     */
    private static final Map<UUID, UUID> SEALED_ENTITIES = new ConcurrentHashMap<>();

    /** Maps sealed target UUID → wielder UUID. */
    private static final Map<UUID, UUID> DIMENSION_SEALED = new ConcurrentHashMap<>();

    /**
     * Each Boon instance keeps only its origin name; all imprisonment and seal state is static and
     * shared.
     */
    public InfinityPrisonBoon(String originName) {
        this.originName = originName;
    }

    @Override
    public boolean isActive() {
        // Always reports active; there is no condition that turns this boon off.
        return true;
    }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
        // Effects and the sealed map are changed only on the server side, so client calls return
        // here.
        if (wielder.level().isClientSide()) return;

        // No explicit input: raycast to find target
        LivingEntity imprisonTarget = ObjectSelectionHelper.getTargetingEntity(
                LivingEntity.class, wielder, IMPRISON_RANGE, 0.75, false, true, false);

        // No entity was found on the raycast line, so players get a red "not targeted" message and
        // nothing is imprisoned.
        if (imprisonTarget == null) {
            if (wielder instanceof Player player) {
                player.sendSystemMessage(Component.translatable("tensura.targeting.not_targeted")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }

        // Cannot imprison invulnerable players (e.g. creative mode)
        if (imprisonTarget instanceof Player p && p.getAbilities().invulnerable) return;

        // The target argument of onActivate is never read; the raycast result is the only entity
        // that is imprisoned or released.
        applyImprisonment(wielder, imprisonTarget);
    }

    @Override
    public void onHitEntity(LivingEntity wielder, LivingEntity target,
                            Map<SkillKeyword, ThresholdEffect> effects) {
        if (wielder.level().isClientSide()) return;
        // Dead or dying targets are skipped so that no effect or map entry is kept for a corpse.
        if (target == null || target.isDeadOrDying()) return;

        // Cannot imprison invulnerable players (e.g. creative mode)
        if (target instanceof Player p && p.getAbilities().invulnerable) return;

        // Unlike onActivate, the struck entity is used directly and the effects map is not
        // consulted.
        applyImprisonment(wielder, target);
    }

    /**
     * Imprisons (or releases) a target entity.
     * Used by both onActivate (raycast) and onHitEntity (with explicit target).
     */
    private void applyImprisonment(LivingEntity wielder, LivingEntity target) {
        // Repeats the liveness check because onActivate reaches this method without testing death
        // first.
        if (target == null || target.isDeadOrDying()) return;

        var effect = TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT);

        // Applying to an entity that already has the effect acts as a toggle: the effect and its
        // map entry are removed and no cost is charged.
        if (target.hasEffect(effect)) {
            // Already imprisoned: release the target
            target.removeEffect(effect);
            // Only the release branch here clears the entry; an effect that is lost some other way
            // leaves its entry in place.
            SEALED_ENTITIES.remove(target.getUUID());
            return;
        }

        // Imprisoning a player with ultimates costs 30% of their EP per ultimate
        if (wielder instanceof Player && target instanceof Player) {
            // The cost check runs only when both sides are players; imprisoning mobs, or
            // imprisoning anything as a non-player, is free.
            UUID targetId = target.getUUID();
            // The main vessel counts as one and each toggled vessel adds one. For example, a main
            // vessel plus 2 toggled vessels gives 3.
            int numUltimates = (UltimateGenesisSystem.getVessel(targetId) != null ? 1 : 0)
                    + UltimateGenesisSystem.getToggledVessels(targetId).size();

            if (numUltimates > 0) {
                IExistence targetEx = TensuraStorages.getExistenceFrom(target);
                if (targetEx != null) {
                    double targetEP = targetEx.getEP();
                    // The cost is 30% of the target's EP per ultimate. With target EP 10000 and 3
                    // ultimates, the cost is 10000 × 3 × 0.3 = 9000 magicule.
                    double cost = targetEP * numUltimates * 0.3;

                    // A positive return value is the shortfall, so the wielder cannot pay and
                    // imprisonment is refused with the cost shown rounded to a whole number.
                    double shortfall = EnergyHelper.isOutOfMagiculeConsuming(wielder, cost, 0.0);
                    if (shortfall > 0) {
                        if (wielder instanceof Player p) {
                            p.sendSystemMessage(Component.translatable(
                                "ultimateultimateaddon.boon.infinity_prison.insufficient_magicule",
                                String.format("%.0f", cost)
                            ).withStyle(ChatFormatting.RED));
                        }
                        return;
                    }
                }
            }
        }

        // The effect is not ambient and shows particles. It is added with the map entry only after
        // every check passed.
        target.addEffect(new MobEffectInstance(effect, PERMANENT_DURATION, 0, false, true));
        SEALED_ENTITIES.put(target.getUUID(), wielder.getUUID());
    }

    public static Map<UUID, UUID> getSealedEntities() {
        return SEALED_ENTITIES;
    }

    /**
     * Gives callers outside the class the same effect holder that applyImprisonment toggles.
     */
    public static Holder<MobEffect> getImprisonmentEffect() {
        return TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT);
    }

    // ── Dimensional Infinite Prison (Containment on players) ──

    /**
     * Initiates a dimensional seal on the target.
     * Charges magicule upfront if the target is a player with ultimates, marks and
     * imprisons the target briefly, and schedules the seal 100 ticks later.
     */
    public static void initiateDimensionalSeal(LivingEntity wielder, LivingEntity target) {
        // Seals start only on the server; a non-ServerPlayer wielder gets no branch below, so
        // nothing happens.
        if (wielder.level().isClientSide()) return;

        if (wielder instanceof ServerPlayer) {
            // Sealing a player with ultimates costs 50% of their EP
            if (target instanceof Player targetPlayer) {
                UUID targetId = targetPlayer.getUUID();
                // Any ultimate at all, main or toggled, triggers the flat charge below; the count
                // does not scale it.
                boolean hasUltimate = UltimateGenesisSystem.getVessel(targetId) != null
                        || !UltimateGenesisSystem.getToggledVessels(targetId).isEmpty();
                if (hasUltimate) {
                    IExistence targetEx = TensuraStorages.getExistenceFrom(target);
                    if (targetEx != null) {
                        // The cost is half the target's EP, so a target with 4000 EP costs 2000
                        // magicule.
                        double cost = targetEx.getEP() * 0.5;
                        double shortfall = EnergyHelper.isOutOfMagiculeConsuming(wielder, cost, 0.0);
                        // Unlike applyImprisonment, a failed payment returns silently with no
                        // message to the wielder.
                        if (shortfall > 0) return;
                    }
                }
            }
            // Glowing lasts 100 ticks, the same as the seal delay, so the target stays marked
            // until the teleport is due.
            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0, false, false));
            var imprisonEffect = TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT);
            // A 100-tick imprisonment holds the target for the delay. Non-player targets never
            // leave the pending stage, so this brief hold is all they get.
            target.addEffect(new MobEffectInstance(imprisonEffect, 100, 0, false, true));
            // Schedule the actual seal 5 seconds (100 ticks) later
            long sealTick = wielder.level().getGameTime() + 100L;
            // The wielder UUID is split into its two long halves so that one long[] also carries
            // the due tick. Putting the same target again replaces the old entry and restarts the
            // delay.
            PENDING_DIMENSION_SEALS.put(target.getUUID(),
                    new long[]{
                            wielder.getUUID().getMostSignificantBits(),
                            wielder.getUUID().getLeastSignificantBits(),
                            sealTick
                    });
        }
    }

    /**
     * Ticks dimensional seals: teleports due targets into the Imaginary Space inside
     * a 7×5×7 white concrete cage, drains sealed targets 1000 magicule per tick and
     * releases seals whose target left, died or went offline.
     */
    public static void tickDimensionalSeals(MinecraftServer server) {
        // All due ticks are compared against overworld game time, whatever level the wielder was
        // in when the seal was queued.
        long currentTick = server.overworld().getGameTime();

        // Process pending seals whose delay has elapsed
        Iterator<Map.Entry<UUID, long[]>> pendingIt = PENDING_DIMENSION_SEALS.entrySet().iterator();
        while (pendingIt.hasNext()) {
            var entry = pendingIt.next();
            UUID targetId = entry.getKey();
            long[] data = entry.getValue();
            UUID wielderId = new UUID(data[0], data[1]);
            long sealTick = data[2];

            if (currentTick < sealTick) continue;

            // The entry is removed before the target is checked, so a target who is offline or
            // dead at the due tick is dropped, not retried.
            pendingIt.remove();
            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetId);
            if (targetPlayer == null || !targetPlayer.isAlive()) continue;

            // Delay elapsed: move the target into the Imaginary Space
            ServerLevel imaginarySpace = ImaginarySpaceManager.getDimension(server);
            // Without the Imaginary Space level the seal is abandoned and the target stays where
            // it is.
            if (imaginarySpace == null) continue;

            // Force-load chunks in the Imaginary Space
            for (int cx = -7; cx <= 6; cx++) for (int cz = -7; cz <= 6; cz++) {
                // Chunks -7..6 on each axis span block coordinates -112..111. That covers the
                // random spawn range below plus the 3-block cage margin.
                imaginarySpace.setChunkForced(cx, cz, true);
            }

            Random rand = new Random();
            // Each of rx and rz lies in [-100, 100), so the cage is placed at a random spot near
            // the origin of the Imaginary Space.
            double rx = rand.nextDouble() * 200 - 100;
            double rz = rand.nextDouble() * 200 - 100;
            // The target arrives at y 64, one block above the platform laid at y 63.
            SpawnPointHelper.teleportToAcrossDimensions(targetPlayer,
                    imaginarySpace.dimension(), rx, 64, rz, 0f, 0f);

            // Generate platform (5×5) and cage walls
            var platformCenter = new BlockPos((int) rx, 63, (int) rz);
            // Lays a 5×5 white concrete floor centred under the arrival point at y 63.
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                imaginarySpace.setBlockAndUpdate(platformCenter.offset(x, 0, z),
                        Blocks.WHITE_CONCRETE.defaultBlockState());
            }
            // The loop covers a 7×7 area over heights 63..67. It places blocks where x or z is ±3
            // (the walls) and at the top layer (the roof), leaving a 5×5 interior three blocks
            // tall above the floor.
            for (int x = -3; x <= 3; x++) for (int y = 0; y <= 4; y++) for (int z = -3; z <= 3; z++) {
                if (Math.abs(x) == 3 || Math.abs(z) == 3 || y == 4) {
                    imaginarySpace.setBlockAndUpdate(new BlockPos((int) rx + x, 63 + y, (int) rz + z),
                            Blocks.WHITE_CONCRETE.defaultBlockState());
                }
            }

            // Force-load chunk and register the active seal
            ChunkPos cageChunk = new ChunkPos((int) rx >> 4, (int) rz >> 4);
            // Shifting right by 4 gives the chunk index, for example block x 37 is in chunk 2.
            // This chunk already lies in the forced range above.
            imaginarySpace.setChunkForced(cageChunk.x, cageChunk.z, true);
            // The seal becomes active only after the cage exists, so the active-seal loop below
            // sees this target in the same call.
            DIMENSION_SEALED.put(targetId, wielderId);
        }

        // Process active dimensional seals
        var it = DIMENSION_SEALED.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            UUID targetId = entry.getKey();
            UUID wielderId = entry.getValue();

            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetId);
            // The seal ends when the target is offline or dead. EP moves to the wielder only when
            // the wielder is online, the target is still online, and the EP_STEAL game rule is on.
            if (targetPlayer == null || !targetPlayer.isAlive()) {
                ServerPlayer wielderPlayer = server.getPlayerList().getPlayer(wielderId);
                if (wielderPlayer != null) {
                    boolean isPlayer = targetPlayer != null;
                    boolean canSteal = !isPlayer || server.getGameRules().getBoolean(TensuraGameRules.EP_STEAL);
                    if (canSteal && targetPlayer != null) {
                        IExistence targetEx = TensuraStorages.getExistenceFrom(targetPlayer);
                        IExistence wielderEx = TensuraStorages.getExistenceFrom(wielderPlayer);
                        if (targetEx != null && wielderEx != null) {
                            // The wielder takes 10% of the target's EP as magicule, so a target
                            // with 2000 EP loses 200 and the wielder gains 200.
                            double stolen = targetEx.getEP() * 0.1;
                            targetEx.setEP(targetEx.getEP() - stolen);
                            wielderEx.setMagicule(wielderEx.getMagicule() + stolen);
                        }
                    }
                }
                // The entry must be removed before releaseSealChunks, which keeps chunks forced
                // while any seal remains.
                it.remove();
                releaseSealChunks(server);
                continue;
            }

            // A target who has left the Imaginary Space is released without any EP transfer.
            if (!targetPlayer.level().dimension().equals(ImaginarySpaceManager.IMAGINARY_SPACE_KEY)) {
                it.remove();
                releaseSealChunks(server);
                continue;
            }

            // Drain 1000 magicule per tick
            EnergyHelper.drainEnergy(targetPlayer, targetPlayer, 1000.0, false,
                    EnergyHelper.DrainType.MAGICULE, EnergyHelper.GainType.NONE);

            // Keep the imprisonment effect on the sealed target
            var imprisonEffect = TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT);
            // The imprisonment is re-added whenever it has lapsed, so the short 100-tick effects
            // keep the target held for the whole seal.
            if (!targetPlayer.hasEffect(imprisonEffect)) {
                targetPlayer.addEffect(new MobEffectInstance(imprisonEffect, 100, 0, false, true));
            }

            // Apply this boon's resolved effects against the sealed target
            ServerPlayer wielderPlayer = server.getPlayerList().getPlayer(wielderId);
            // The LinkedHashSet drops a main vessel that is also toggled and keeps toggled order
            // with the main vessel last. Only the first vessel whose boon is an InfinityPrisonBoon
            // has its resolved effects applied, once per tick.
            if (wielderPlayer != null) {
                var allVessels = new LinkedHashSet<>(
                        UltimateGenesisSystem.getToggledVessels(wielderId));
                var mainVessel = UltimateGenesisSystem.getVessel(wielderId);
                if (mainVessel != null) allVessels.add(mainVessel);
                for (var vessel : allVessels) {
                    AbilityRegistry reg = UltimateGenesisSystem.getAbilityRegistry();
                    var eval = AbilityEvaluator.evaluate(vessel, reg);
                    if (eval == null) continue;
                    if (eval.boon() instanceof InfinityPrisonBoon) {
                        for (var eff : eval.resolvedEffects().values()) {
                            eff.applyTo(wielderPlayer, targetPlayer);
                        }
                        break;
                    }
                }
            }
        }
    }

    /** Stores pending seals: target UUID → [wielderMSB, wielderLSB, targetSealTick]. */
    private static final Map<UUID, long[]> PENDING_DIMENSION_SEALS = new ConcurrentHashMap<>();

    // ── Seal Release ──

    public static void unsealAllDimensional(ServerPlayer wielder) {
        // Releases only the seals whose wielder is this player; seals still waiting in the pending
        // map are left untouched.
        UUID wielderId = wielder.getUUID();
        var it = DIMENSION_SEALED.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (!entry.getValue().equals(wielderId)) continue;
            UUID targetId = entry.getKey();
            // Teleport the target back to the wielder if online and alive
            ServerPlayer targetPlayer = wielder.getServer().getPlayerList().getPlayer(targetId);
            // A living, online target is returned to the wielder's current level, position and
            // facing; an offline target is only dropped from the map.
            if (targetPlayer != null && targetPlayer.isAlive()) {
                SpawnPointHelper.teleportToAcrossDimensions(targetPlayer,
                        wielder.level().dimension(),
                        wielder.getX(), wielder.getY(), wielder.getZ(),
                        wielder.getYRot(), wielder.getXRot());
            }
            it.remove();
        }
        // Runs once after the loop, and unforces chunks only if no other wielder still has a seal.
        releaseSealChunks(wielder.getServer());
    }

    /** Un-forces the Imaginary Space chunks, which hold every cage, once no seal is active. */
    private static void releaseSealChunks(MinecraftServer server) {
        // Every cage lies in the same forced chunk block, so chunks are freed only when the last
        // active seal is gone.
        if (!DIMENSION_SEALED.isEmpty()) return;
        ServerLevel imaginarySpace = ImaginarySpaceManager.getDimension(server);
        if (imaginarySpace == null) return;
        for (int cx = -7; cx <= 6; cx++) for (int cz = -7; cz <= 6; cz++) {
            imaginarySpace.setChunkForced(cx, cz, false);
        }
    }

    public static Map<UUID, UUID> getDimensionSealed() {
        return DIMENSION_SEALED;
    }

    // ── PERCEPTION effect: Entity Analysis ──

    @Override
    public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {
        // Analysis progress is stored in player persistent data, so a non-player wielder gets
        // none.
        if (!(wielder instanceof Player player)) return;
        if (wielder.level().isClientSide()) return;

        // Extract perception range from resolved effects
        var rawPerception = evaluation.resolvedEffects().get(SkillKeyword.PERCEPTION);
        // Without a PerceptionEffect under the PERCEPTION keyword there is no range, so no
        // analysis happens.
        if (!(rawPerception instanceof PerceptionEffect perception)) return;

        int range = perception.getRange();
        if (range <= 0) return;

        // Find all living entities within range
        Level level = wielder.level();
        // Inflating the bounding box searches a cube reaching range blocks on every side, not a
        // sphere.
        AABB aabb = wielder.getBoundingBox().inflate(range);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e != wielder && e.isAlive());

        if (targets.isEmpty()) return;

        // This attaches a fresh analysis compound to the player on first use, so the later save
        // writes into the existing entry.
        CompoundTag analysisTag = getOrCreateAnalysisTag(player);
        // getCompound returns a new detached compound when the key is absent, which is why both
        // sub-tags are put back before saving.
        CompoundTag pointsTag = analysisTag.getCompound(TAG_POINTS);
        CompoundTag analyzedTag = analysisTag.getCompound(TAG_ANALYZED);
        // Falls back to 5 when the record has no Analyst threshold
        int analystThreshold = evaluation.record().keywordProfile()
                .getOrDefault(SkillKeyword.ANALYST, 0);
        // With no Analyst threshold, or a zero or negative one, the fallback is 5.
        if (analystThreshold <= 0) analystThreshold = 5;

        boolean modified = false;

        for (LivingEntity target : targets) {
            UUID targetId = target.getUUID();
            String key = targetId.toString();

            // Analyzed targets are skipped, so their points stop at the count that crossed the
            // threshold.
            if (analyzedTag.getBoolean(key)) continue; // Already analyzed

            // A missing key reads as 0, so the first tick a target is seen gives it 1 point.
            int points = pointsTag.getInt(key) + 1;
            pointsTag.putInt(key, points);
            modified = true;

            // Targets with toggled ultimates need the Analyst threshold
            int threshold = 1;
            // Only toggled vessels raise the threshold here; a target with just a main vessel is
            // analyzed after 1 point.
            List<UltimateSkillRecord> targetUltimates =
                    UltimateGenesisSystem.getToggledVessels(targetId);
            if (!targetUltimates.isEmpty()) {
                threshold = analystThreshold;
            }

            // With threshold 5, a target with toggled ultimates becomes analyzed on the fifth tick
            // it is in range.
            if (points >= threshold) {
                analyzedTag.putBoolean(key, true);
            }
        }

        // Nothing is written on ticks where every target in range was already analyzed.
        if (modified) {
            analysisTag.put(TAG_POINTS, pointsTag);
            analysisTag.put(TAG_ANALYZED, analyzedTag);
            saveAnalysisTag(player, analysisTag);
        }
    }

    /**
     * Checks whether the wielder has finished analyzing {@code target}.
     *
     * @return true if the target is analyzed
     */
    public static boolean isAnalyzed(LivingEntity wielder, LivingEntity target) {
        if (!(wielder instanceof Player player) || target == null) return false;

        // The read-only lookup does not create the compound, so queries never add data to the
        // player.
        CompoundTag tag = getAnalysisTag(player);
        if (tag.isEmpty()) return false;

        CompoundTag analyzedTag = tag.getCompound(TAG_ANALYZED);
        return analyzedTag.getBoolean(target.getUUID().toString());
    }

    /**
     * Get analysis points for a specific target.
     */
    public static int getAnalysisPoints(LivingEntity wielder, LivingEntity target) {
        // Non-player wielders and null targets report 0 points.
        if (!(wielder instanceof Player player) || target == null) return 0;

        CompoundTag tag = getAnalysisTag(player);
        if (tag.isEmpty()) return 0;

        CompoundTag pointsTag = tag.getCompound(TAG_POINTS);
        return pointsTag.getInt(target.getUUID().toString());
    }

    /**
     * Returns the stored compound, or a detached empty one when none exists, so callers can test
     * isEmpty.
     */
    private static CompoundTag getAnalysisTag(Player player) {
        if (player.getPersistentData().contains(TAG_ANALYSIS)) {
            return player.getPersistentData().getCompound(TAG_ANALYSIS);
        }
        return new CompoundTag();
    }

    /**
     * Unlike getAnalysisTag, this stores a new compound with empty points and analyzed children
     * before returning it.
     */
    private static CompoundTag getOrCreateAnalysisTag(Player player) {
        CompoundTag persistentData = player.getPersistentData();
        if (persistentData.contains(TAG_ANALYSIS)) {
            return persistentData.getCompound(TAG_ANALYSIS);
        }
        CompoundTag tag = new CompoundTag();
        tag.put(TAG_POINTS, new CompoundTag());
        tag.put(TAG_ANALYZED, new CompoundTag());
        persistentData.put(TAG_ANALYSIS, tag);
        return tag;
    }

    private static void saveAnalysisTag(Player player, CompoundTag tag) {
        player.getPersistentData().put(TAG_ANALYSIS, tag);
    }

    /** Clears all stored analysis state for a player. */
    public static void clearForPlayer(Player player) {
        // Removing the whole compound resets both points and analyzed flags for every target at
        // once.
        player.getPersistentData().remove(TAG_ANALYSIS);
    }

    @Override
    public EmissionType getEmissionType() {
        // Emission type is fixed to SELF for this boon.
        return EmissionType.SELF;
    }

    @Override
    public String getOriginName() {
        return originName;
    }

    @Override
    public String getDisplayName() {
        return "Uriel, Lord of Oath";
    }

    @Override
    public String getDescription() {
        return "Constrict, contain, and cushion with absolute certainty";
    }

    @Override
    public boolean isGuard() {
        return false;
    }
}
