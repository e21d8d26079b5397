package jj.ultiamte.com.skill.registry;

/**
 * The keywords that make up a vessel's profile.
 */
public enum SkillKeyword {
    /**
     * Constant names are the keys in saved NBT and in skill_keywords.json, so renaming one breaks
     * both.
     */
    EP_GAIN, EP_STEAL, GRAVITY, INSTA_KILL, LUCK, PERCEPTION, ANALYST, IGNORE, ENERGY_REGEN, ANTI_SKILL
}
