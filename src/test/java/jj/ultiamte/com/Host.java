/*
 * Shared fixture for the tests. The three tensura skills are registered first, and the mod is then
 * constructed once when the class loads, because static initializers run in textual order. The
 * ability registry and listeners therefore exist before any test, while each Host instance gets
 * its own server and overworld. Helpers build vessels and log in players whose vessel sits both in
 * persistent data and in a learned vessel-skill instance. Others spawn mobs with set health, EP
 * and skills, tick the server a given number of times, and capture what an action prints.
 */
package jj.ultiamte.com;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.EnumMap;
import java.util.Map;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.BusBuilder;

/** Plays the host for the tests: the mod is constructed once per run, each test gets a fresh server. */
final class Host {
    static final EntityType<Mob> MOB = new EntityType<>(Mob::new);
    /**
     * Registered under the tensura namespace, so the id is "tensura:gluttony", which matches the
     * origin key that maps to GluttonyBoon.
     */
    static final ManasSkill GLUTTONY = tensuraSkill("gluttony", Skill.SkillType.UNIQUE, TensuraSkillTags.UNIQUE_SKILLS);
    static final ManasSkill MAGIC = tensuraSkill("water_blade", Skill.SkillType.COMMON, TensuraSkillTags.MAGIC);
    /**
     * Passes no tags, so the varargs array is empty.
     */
    static final ManasSkill ULTIMATE = tensuraSkill("raphael", Skill.SkillType.ULTIMATE);

    static {
        // Runs once per class load, so repeated Host instances do not add a second set of
        // listeners.
        new ultimateultimateaddon(BusBuilder.builder().build());
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();

    @SafeVarargs
    private static ManasSkill tensuraSkill(String path, Skill.SkillType type, net.minecraft.tags.TagKey<ManasSkill>... tags) {
        return Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", path),
                new Skill(type, tags));
    }

    /** A vessel from its origin and keyword/value pairs. */
    static UltimateSkillRecord vessel(String origin, Object... keywordValues) {
        Map<SkillKeyword, Integer> profile = new EnumMap<>(SkillKeyword.class);
        // Arguments alternate keyword then value, so vessel("tensura:gluttony",
        // SkillKeyword.EP_GAIN, 8) gives EP_GAIN 8 with id "tensura:gluttony_vessel". An odd count
        // throws ArrayIndexOutOfBoundsException, and wrong types throw ClassCastException.
        for (int i = 0; i < keywordValues.length; i += 2) profile.put((SkillKeyword) keywordValues[i], (Integer) keywordValues[i + 1]);
        // Two vessels of the same origin share this id, so toggling one replaces the other in the
        // toggled list.
        return new UltimateSkillRecord(origin + "_vessel", origin, profile);
    }

    /** Logs in a player at (0, 0, z) looking along +z whose saved vessel its learned vessel skill also holds. */
    ServerPlayer player(double z, UltimateSkillRecord vessel) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(0, 0, z);
        // A null vessel gives a player with no saved data and no learned skill, and skill(player)
        // then throws because the list is empty.
        if (vessel != null) {
            CompoundTag saved = new CompoundTag();
            saved.put("vessel", GenesisNbtHandler.vesselToNbt(vessel));
            // These are the same keys the mod's login handler and the vessel skill read.
            player.getPersistentData().put("ultimateultimateaddon:player_data", saved);
            ManasSkillInstance skill = ultimateultimateaddon.ULTIMATE_VESSEL.get().createDefaultInstance();
            skill.getOrCreateTag().put("vessel_record", GenesisNbtHandler.vesselToNbt(vessel));
            SkillAPI.getSkillsFrom(player).learnSkill(skill);
        }
        // Placed last so that the saved vessel is already in place when the player joins.
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    static ManasSkillInstance skill(LivingEntity entity) {
        // Takes the first learned skill. That is the vessel skill for players from player(), and
        // for mobs the caller must rely on learning order.
        return SkillAPI.getSkillsFrom(entity).getLearnedSkills().get(0);
    }

    Mob mob(double z, float health, double ep, ManasSkill... skills) {
        Mob mob = new Mob(MOB, level);
        mob.setPos(0, 0, z);
        // Health and EP are set before the mob is added to the level.
        mob.setHealth(health);
        existence(mob).setEP(ep);
        for (ManasSkill skill : skills) SkillHelper.learnSkill(mob, skill);
        level.addFreshEntity(mob);
        return mob;
    }

    static IExistence existence(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity);
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) server.tick();
    }

    /** What the action prints to standard output. */
    static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each print into the buffer at once. The finally block restores the real
        // stream even when the action throws, so later tests print normally.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
