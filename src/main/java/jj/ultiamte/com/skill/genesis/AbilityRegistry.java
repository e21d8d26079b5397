package jj.ultiamte.com.skill.genesis;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * Which effect each keyword unlocks at which thresholds, and which boon each origin skill gives.
 */
public class AbilityRegistry {

    /** Makes a keyword's effect at one threshold. */
    @FunctionalInterface
    public interface EffectFactory {
        ThresholdEffect create(int threshold, SkillKeyword keyword, String abilityId);
    }

    /**
     * The thresholds array is kept as passed and is handed back by getThresholds, so callers must
     * not change it.
     */
    private record EffectEntry(int[] thresholds, EffectFactory factory) {}

    private final Map<SkillKeyword, EffectEntry> effects = new EnumMap<>(SkillKeyword.class);
    private final Map<String, Function<String, Boon>> boons = new HashMap<>();

    public void registerEffect(SkillKeyword keyword, EffectFactory factory, int... thresholds) {
        // Registering a keyword again replaces both its thresholds and its factory.
        effects.put(keyword, new EffectEntry(thresholds, factory));
    }

    public void registerBoon(String origin, Function<String, Boon> factory) {
        // Registering an origin again replaces its boon factory.
        boons.put(origin, factory);
    }

    /** The thresholds of a keyword, none when it has no effect. */
    public int[] getThresholds(SkillKeyword keyword) {
        EffectEntry entry = effects.get(keyword);
        // The result is an empty array, never null, so callers can loop over it without a check.
        return entry == null ? new int[0] : entry.thresholds();
    }

    /** The keyword's effect at a threshold, with the ability id "keyword_threshold". */
    public ThresholdEffect createEffect(SkillKeyword keyword, int threshold) {
        // For example, GRAVITY at 8 gives the id "gravity_8".
        String abilityId = keyword.name().toLowerCase(Locale.ROOT) + "_" + threshold;
        // The keyword must already be registered; the evaluator only asks for thresholds it got
        // from getThresholds.
        return effects.get(keyword).factory().create(threshold, keyword, abilityId);
    }

    /** The boon of an origin skill, or null when it gives none. */
    public Boon createBoon(String origin) {
        Function<String, Boon> factory = boons.get(origin);
        // The factory receives the origin string itself.
        return factory == null ? null : factory.apply(origin);
    }
}
