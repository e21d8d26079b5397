// Stand-in for Tensura's EnergyHelper: gains, drains and costs of magicule and aura.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    private EnergyHelper() {}

    /** NONE raises the current value up to the maximum; MAX raises the maximum and the current value. */
    public enum GainType { NONE, MAX }

    public enum DrainType { MAGICULE, AURA }

    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        if (type == GainType.MAX) ex.setMaxMagicule(ex.getMaxMagicule() + amount);
        ex.setMagicule(Math.min(ex.getMaxMagicule(), ex.getMagicule() + amount));
    }

    public static void gainAura(LivingEntity entity, double amount, GainType type) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        if (type == GainType.MAX) ex.setMaxAura(ex.getMaxAura() + amount);
        ex.setAura(Math.min(ex.getMaxAura(), ex.getAura() + amount));
    }

    /** Drains up to amount from the target; the source gains what was drained unless gain is NONE. */
    public static double drainEnergy(LivingEntity target, LivingEntity source, double amount, boolean bypassResistance,
                                     DrainType drain, GainType gain) {
        IExistence ex = TensuraStorages.getExistenceFrom(target);
        double drained = Math.min(amount, drain == DrainType.MAGICULE ? ex.getMagicule() : ex.getAura());
        if (drain == DrainType.MAGICULE) ex.setMagicule(ex.getMagicule() - drained);
        else ex.setAura(ex.getAura() - drained);
        if (gain != GainType.NONE) {
            if (drain == DrainType.MAGICULE) gainMagicule(source, drained, gain);
            else gainAura(source, drained, gain);
        }
        return drained;
    }

    /** Consumes the cost and gives 0 when the entity has enough magicule; else gives the shortfall and consumes nothing. */
    public static double isOutOfMagiculeConsuming(LivingEntity entity, double cost, double reduction) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        if (ex.getMagicule() < cost) return cost - ex.getMagicule();
        ex.setMagicule(ex.getMagicule() - cost);
        return 0;
    }

    public static double getMaxMagicule(LivingEntity entity) { return TensuraStorages.getExistenceFrom(entity).getMaxMagicule(); }
    public static double getMaxAura(LivingEntity entity) { return TensuraStorages.getExistenceFrom(entity).getMaxAura(); }
    public static void setMaxMagicule(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).setMaxMagicule(value); }
    public static void setMaxAura(LivingEntity entity, double value) { TensuraStorages.getExistenceFrom(entity).setMaxAura(value); }
}
