package jj.ultiamte.com.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Rimuru Tempest, a mob that holds ultimate skills.
 */
public class RimuruTempestEntity extends Mob {
    /**
     * The type must be this class or a subclass; both arguments go straight to Mob.
     */
    public RimuruTempestEntity(EntityType<? extends RimuruTempestEntity> type, Level level) {
        super(type, level);
    }
}
