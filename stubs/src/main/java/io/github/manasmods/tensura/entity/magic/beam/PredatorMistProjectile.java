// Stand-in for Tensura's PredatorMistProjectile: a predation mist with an attacking range that
// ends when its life runs out. spawnPredationMist reuses the live mist whose id the skill
// instance's tag keeps under "Mist", or spawns a new one at the owner and records its id there.
package io.github.manasmods.tensura.entity.magic.beam;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class PredatorMistProjectile extends Projectile {
    private int life = 20;
    private float attackingRange;
    private int blockMode;

    public PredatorMistProjectile(EntityType<? extends PredatorMistProjectile> type, Level level) {
        super(type, level);
    }

    public static PredatorMistProjectile spawnPredationMist(EntityType<? extends PredatorMistProjectile> type,
            LivingEntity owner, ManasSkillInstance instance, int mode, float damage, Pair<Double, Double> cost,
            float range, int blockMode, boolean followOwner) {
        CompoundTag tag = instance.getOrCreateTag();
        Entity existing = owner.level().getEntity(tag.getInt("Mist"));
        PredatorMistProjectile mist;
        if (existing instanceof PredatorMistProjectile live && live.isAlive()) {
            mist = live;
        } else {
            mist = type.create(owner.level());
            mist.setOwner(owner);
            owner.level().addFreshEntity(mist);
            tag.putInt("Mist", mist.getId());
        }
        mist.setPos(owner.getX(), owner.getY(), owner.getZ());
        mist.attackingRange = range;
        mist.blockMode = blockMode;
        return mist;
    }

    @Override
    public void tick() {
        if (--life <= 0) discard();
    }

    public void setLife(int life) { this.life = life; }
    public float getAttackingRange() { return attackingRange; }
    public void setBlockMode(int blockMode) { this.blockMode = blockMode; }
}
