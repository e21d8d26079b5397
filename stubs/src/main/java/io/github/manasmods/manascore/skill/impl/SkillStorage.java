// Stand-in for ManasCore's SkillStorage: the skills an entity has learned.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.ArrayList;
import java.util.List;

public class SkillStorage {
    private final List<ManasSkillInstance> learned = new ArrayList<>();

    public List<ManasSkillInstance> getLearnedSkills() { return learned; }

    public boolean learnSkill(ManasSkillInstance instance) {
        if (hasSkill(instance.getSkill())) return false;
        learned.add(instance);
        markDirty();
        return true;
    }

    public boolean hasSkill(ManasSkill skill) {
        return learned.stream().anyMatch(i -> i.getSkill() == skill);
    }

    public void forgetAll() {
        learned.clear();
        markDirty();
    }

    /** Nothing is saved or synced to clients here, so there is nothing to mark. */
    public void markDirty() {}
}
