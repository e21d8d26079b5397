/*
 * Reads, once per instance at construction, a JSON object that maps each skill id to an object of
 * keyword names and integer values. Each skill's profile is stored under its id. Loading stops at
 * the first problem: a missing resource throws IllegalStateException and a read failure throws
 * UncheckedIOException. An unknown keyword or a non-integer value throws from valueOf or getAsInt,
 * so one bad entry aborts the whole load.
 */
package jj.ultiamte.com.skill.registry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Keyword profiles of Tensura skills, read from data/ultimateultimateaddon/skill_keywords.json.
 */
public class SkillKeywordRegistry {

    private static final String PATH = "/data/ultimateultimateaddon/skill_keywords.json";

    private final Map<String, Map<SkillKeyword, Integer>> profiles = new HashMap<>();

    public SkillKeywordRegistry() {
        InputStream in = SkillKeywordRegistry.class.getResourceAsStream(PATH);
        if (in == null) throw new IllegalStateException("Missing " + PATH);
        JsonObject root;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> skill : root.entrySet()) {
            Map<SkillKeyword, Integer> profile = new EnumMap<>(SkillKeyword.class);
            for (Map.Entry<String, JsonElement> kw : skill.getValue().getAsJsonObject().entrySet()) {
                // Keys must spell a SkillKeyword constant exactly, case included, for example
                // "EP_GAIN".
                profile.put(SkillKeyword.valueOf(kw.getKey()), kw.getValue().getAsInt());
            }
            profiles.put(skill.getKey(), profile);
        }
    }

    /** Returns the keyword profile of a skill id, or null when the skill has none. */
    public Map<SkillKeyword, Integer> getKeywordProfile(String skillId) {
        // Returns the stored map itself, not a copy.
        return profiles.get(skillId);
    }
}
