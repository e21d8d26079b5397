// Stand-in for Minecraft's ProjectileUtil: the nearest entity whose box the segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 start, Vec3 end,
                                                     AABB area, Predicate<Entity> filter, float inflate) {
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level.getEntitiesOfClass(Entity.class, area, filter)) {
            if (e == shooter) continue;
            Optional<Vec3> hit = e.getBoundingBox().inflate(inflate).clip(start, end);
            if (hit.isEmpty()) continue;
            Vec3 d = hit.get().add(start.scale(-1));
            double dist = d.x() * d.x() + d.y() * d.y() + d.z() * d.z();
            if (dist < best) {
                best = dist;
                nearest = e;
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest);
    }
}
