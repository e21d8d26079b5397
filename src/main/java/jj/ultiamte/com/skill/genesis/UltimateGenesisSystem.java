/*
 * Holds static, process-wide state keyed by player UUID: one current vessel per player, a list of
 * toggled vessels, and the single ability registry that the mod sets when it is constructed.
 * Toggled entries are matched by id, not by record equality. Adding one replaces any entry with
 * the same id, and removing one drops every entry with that id. Seeding a new record also swaps it
 * into the toggled list, so code that reads toggled vessels sees the updated profile.
 */
package jj.ultiamte.com.skill.genesis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * Each player's vessel and toggled vessels, and the ability registry they are evaluated against.
 */
public final class UltimateGenesisSystem {

    private static final Map<UUID, UltimateSkillRecord> VESSELS = new ConcurrentHashMap<>();
    private static final Map<UUID, List<UltimateSkillRecord>> TOGGLED_VESSELS = new ConcurrentHashMap<>();
    /**
     * Null until setAbilityRegistry runs. Until then AbilityEvaluator.evaluate returns null and no
     * skill callback does anything.
     */
    private static AbilityRegistry abilityRegistry;

    private UltimateGenesisSystem() {}

    public static UltimateSkillRecord getVessel(UUID playerId) {
        return VESSELS.get(playerId);
    }

    public static void seedVessel(UUID playerId, UltimateSkillRecord record) {
        VESSELS.put(playerId, record);
        List<UltimateSkillRecord> toggled = TOGGLED_VESSELS.get(playerId);
        // Keeps a toggled copy of the same vessel in step with the new record; without this, the
        // toggled list would keep the old profile.
        if (toggled != null) toggled.replaceAll(v -> v.id().equals(record.id()) ? record : v);
    }

    public static List<UltimateSkillRecord> getToggledVessels(UUID playerId) {
        // A read-only view over the live list, not a copy, so it follows later toggles.
        // onAttackEntity copies it into a set before using it.
        return Collections.unmodifiableList(TOGGLED_VESSELS.getOrDefault(playerId, List.of()));
    }

    public static void addToggledVessel(UUID playerId, UltimateSkillRecord record) {
        // Removing first keeps at most one entry per id.
        removeToggledVessel(playerId, record);
        TOGGLED_VESSELS.computeIfAbsent(playerId, id -> new ArrayList<>()).add(record);
    }

    public static void removeToggledVessel(UUID playerId, UltimateSkillRecord record) {
        List<UltimateSkillRecord> toggled = TOGGLED_VESSELS.get(playerId);
        if (toggled != null) toggled.removeIf(v -> v.id().equals(record.id()));
    }

    /** Replaces the player's vessel with one whose keyword is raised by amount, added when absent. */
    public static void applyKeywordUpgrade(UUID playerId, SkillKeyword keyword, int amount) {
        UltimateSkillRecord vessel = VESSELS.get(playerId);
        if (vessel == null) return;
        Map<SkillKeyword, Integer> profile = new EnumMap<>(SkillKeyword.class);
        profile.putAll(vessel.keywordProfile());
        // An existing value is summed, for example EP_GAIN 8 plus 3 gives 11, the next EP_GAIN
        // threshold. An absent keyword starts at amount.
        profile.merge(keyword, amount, Integer::sum);
        // Goes through seedVessel so that a toggled copy with the same id is updated too.
        seedVessel(playerId, new UltimateSkillRecord(vessel.id(), vessel.origin(), profile));
    }

    public static AbilityRegistry getAbilityRegistry() {
        return abilityRegistry;
    }

    public static void setAbilityRegistry(AbilityRegistry registry) {
        abilityRegistry = registry;
    }
}
