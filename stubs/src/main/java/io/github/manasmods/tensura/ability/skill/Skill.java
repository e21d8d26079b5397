// Stand-in for Tensura's Skill: a ManasCore skill of a Tensura skill type.
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.tags.TagKey;

public class Skill extends ManasSkill {
    private final SkillType type;

    @SafeVarargs
    public Skill(SkillType type, TagKey<ManasSkill>... tags) {
        super(tags);
        this.type = type;
    }

    public SkillType getType() { return type; }

    public enum SkillType { COMMON, EXTRA, UNIQUE, ULTIMATE }
}
