// Stand-in for Tensura's TensuraSkillTags: the skill tags the add-on checks.
package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class TensuraSkillTags {
    public static final TagKey<ManasSkill> UNIQUE_SKILLS = tag("unique_skills");
    public static final TagKey<ManasSkill> EXTRA_SKILLS = tag("extra_skills");
    public static final TagKey<ManasSkill> COMMON_SKILLS = tag("common_skills");
    public static final TagKey<ManasSkill> MAGIC = tag("magic");
    public static final TagKey<ManasSkill> COPIABLE_MAGIC = tag("copiable_magic");
    public static final TagKey<ManasSkill> SPIRITUAL_MAGIC = tag("spiritual_magic");

    private TensuraSkillTags() {}

    private static TagKey<ManasSkill> tag(String name) {
        return TagKey.create(SkillAPI.getSkillRegistryKey(), ResourceLocation.fromNamespaceAndPath("tensura", name));
    }
}
