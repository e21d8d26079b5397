// Stand-in for ManasCore's SkillAPI: the skill registry and each living entity's skill storage.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillStorage;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private static final ResourceKey<Registry<ManasSkill>> SKILL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final Registry<ManasSkill> SKILLS = new Registry<>(id -> null);
    /**
     * In this stub storage lives only in this weak map, never in the entity's saved data where
     * ManasCore keeps learned skills.
     */
    private static final Map<LivingEntity, SkillStorage> STORAGES = new WeakHashMap<>();

    private SkillAPI() {}

    public static ResourceKey<Registry<ManasSkill>> getSkillRegistryKey() { return SKILL_REGISTRY_KEY; }

    public static Registry<ManasSkill> getSkillRegistry() { return SKILLS; }

    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, e -> new SkillStorage());
    }
}
