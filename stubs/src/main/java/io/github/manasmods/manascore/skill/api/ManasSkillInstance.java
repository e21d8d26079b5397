// Stand-in for ManasCore's ManasSkillInstance: a learned skill with its tag and mastery;
// key presses, holds, scrolls, toggles and ticks reach the skill here.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private CompoundTag tag;
    private double mastery;

    public ManasSkillInstance(ManasSkill skill) { this.skill = skill; }

    public ManasSkill getSkill() { return skill; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** Nothing is saved or synced to clients here, so there is nothing to mark. */
    public void markDirty() {}
    public double getMastery() { return mastery; }
    public void setMastery(double mastery) { this.mastery = mastery; }
    /** No skill is lent for a time here. */
    public boolean isTemporarySkill() { return false; }
    public boolean is(TagKey<ManasSkill> tag) { return skill.is(tag); }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) { skill.onPressed(this, entity, keyNumber, mode); }
    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) { return skill.onHeld(this, entity, heldTicks, mode); }
    public void onScroll(LivingEntity entity, double delta, int mode) { skill.onScroll(this, entity, delta, mode); }
    public void onTick(LivingEntity entity) { skill.onTick(this, entity); }

    public void onToggleOn(LivingEntity entity) { skill.onToggleOn(this, entity); }
    public void onToggleOff(LivingEntity entity) { skill.onToggleOff(this, entity); }
}
