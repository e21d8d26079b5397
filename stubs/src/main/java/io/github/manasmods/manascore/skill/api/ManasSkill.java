// Stand-in for ManasCore's ManasSkill: a skill type in ManasCore's registry, its tags,
// and the hooks its instances call (empty unless the skill overrides them).
package io.github.manasmods.manascore.skill.api;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkill {
    private final Set<TagKey<ManasSkill>> tags;

    @SafeVarargs
    public ManasSkill(TagKey<ManasSkill>... tags) {
        this.tags = Set.of(tags);
    }

    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    public boolean is(TagKey<ManasSkill> tag) { return tags.contains(tag); }

    public ManasSkillInstance createDefaultInstance() { return new ManasSkillInstance(this); }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {}
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) { return false; }
    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {}
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {}
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {}
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {}
}
