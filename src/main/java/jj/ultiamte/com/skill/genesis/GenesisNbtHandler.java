/*
 * Writes a vessel as a compound holding a string id, a string origin and a "keywords" compound
 * keyed by enum name, and reads the same layout back. The vessel skill tag, player persistent data
 * and the login handler all share this format.
 */
package jj.ultiamte.com.skill.genesis;

import java.util.EnumMap;
import java.util.Map;

import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.nbt.CompoundTag;

/**
 * Turns vessel records into NBT and back.
 */
public final class GenesisNbtHandler {

    private GenesisNbtHandler() {}

    public static CompoundTag vesselToNbt(UltimateSkillRecord record) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", record.id());
        tag.putString("origin", record.origin());
        CompoundTag keywords = new CompoundTag();
        // Keys are SkillKeyword.name(), which valueOf in vesselFromNbt needs. A saved key with no
        // matching constant makes reading throw IllegalArgumentException.
        record.keywordProfile().forEach((kw, value) -> keywords.putInt(kw.name(), value));
        tag.put("keywords", keywords);
        return tag;
    }

    /** Returns the record the tag holds, or null when it holds no id. */
    public static UltimateSkillRecord vesselFromNbt(CompoundTag tag) {
        // NBT tag type 8 is a string. A missing or non-string id returns null, which is how an
        // empty compound reads as no vessel.
        if (!tag.contains("id", 8)) return null;
        CompoundTag keywords = tag.getCompound("keywords");
        Map<SkillKeyword, Integer> profile = new EnumMap<>(SkillKeyword.class);
        for (String key : keywords.getAllKeys()) profile.put(SkillKeyword.valueOf(key), keywords.getInt(key));
        return new UltimateSkillRecord(tag.getString("id"), tag.getString("origin"), profile);
    }
}
