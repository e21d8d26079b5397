// Stand-in for Tensura's ObjectSelectionHelper: the living entity an entity is looking at.
package io.github.manasmods.tensura.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ObjectSelectionHelper {
    private ObjectSelectionHelper() {}

    /**
     * This stub ignores includeSpectators, requireSight and includeAllies, which Tensura's helper
     * uses to filter targets.
     */
    public static <T extends LivingEntity> T getTargetingEntity(Class<T> type, LivingEntity entity, double range,
            double inflate, boolean includeSpectators, boolean requireSight, boolean includeAllies) {
        Vec3 start = entity.getEyePosition();
        Vec3 reach = entity.getLookAngle().scale(range);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, start, start.add(reach),
                entity.getBoundingBox().expandTowards(reach).inflate(1.0),
                e -> type.isInstance(e) && e.isAlive(), (float) inflate);
        return hit == null ? null : type.cast(hit.getEntity());
    }
}
