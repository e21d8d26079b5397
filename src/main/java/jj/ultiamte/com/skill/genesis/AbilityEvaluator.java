package jj.ultiamte.com.skill.genesis;

import java.util.EnumMap;
import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

/**
 * Resolves a vessel's keywords to their effects and its origin to its boon.
 */
public final class AbilityEvaluator {

    private AbilityEvaluator() {}

    /**
     * Each keyword resolves to its effect at the highest threshold not above its value, after the
     * boon has modified a working copy of the profile. Null for a null record or registry.
     */
    public static EvaluationResult evaluate(UltimateSkillRecord record, AbilityRegistry registry) {
        if (record == null || registry == null) return null;

        Boon boon = registry.createBoon(record.origin());
        // The boon edits a working copy, so the stored record's profile is never changed.
        Map<SkillKeyword, Integer> workingCopy = new EnumMap<>(SkillKeyword.class);
        workingCopy.putAll(record.keywordProfile());
        if (boon != null) boon.modifyKeywordProfile(workingCopy);

        Map<SkillKeyword, ThresholdEffect> resolved = new EnumMap<>(SkillKeyword.class);
        workingCopy.forEach((keyword, value) -> {
            // For example, with thresholds 1, 3, 5, 8, 11, 15 and 20, a value of 9 resolves to 8.
            // Zero or a negative value leaves best at 0, so no effect is made.
            int best = 0;
            for (int threshold : registry.getThresholds(keyword)) {
                if (threshold <= value) best = Math.max(best, threshold);
            }
            // Keywords without a registered effect get no thresholds and are left out.
            if (best > 0) resolved.put(keyword, registry.createEffect(keyword, best));
        });
        return new EvaluationResult(record, resolved, boon);
    }
}
