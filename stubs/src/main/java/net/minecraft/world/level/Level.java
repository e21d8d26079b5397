// Stand-in for Minecraft's Level: a dimension's entity list and its damage sources.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.damageSources = new DamageSources(registryAccess);
    }

    public abstract long getGameTime();

    public ResourceKey<Level> dimension() { return dimension; }
    /**
     * Fixed false here, unlike Minecraft, where client levels return true.
     */
    public boolean isClientSide() { return false; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }

    public boolean addFreshEntity(Entity entity) {
        // Always true, even for an entity added twice; Minecraft's server level can refuse an
        // entity.
        return entities.add(entity);
    }

    /** The entities that are in this level and not removed. */
    protected List<Entity> getEntities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return entities;
    }

    public Entity getEntity(int id) {
        return getEntities().stream().filter(e -> e.getId() == id).findFirst().orElse(null);
    }

    /** A fresh list of the entities of the class whose boxes meet the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }
}
