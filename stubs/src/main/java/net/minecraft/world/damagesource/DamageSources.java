// Stand-in for Minecraft's DamageSources: sources of the vanilla damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess registryAccess) {
        this.types = registryAccess.registry(Registries.DAMAGE_TYPE).orElseThrow();
    }

    private DamageSource source(String type, Entity entity) {
        return new DamageSource(types.getHolder(ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.withDefaultNamespace(type))).orElseThrow(), entity);
    }

    public DamageSource genericKill() { return source("generic_kill", null); }
    public DamageSource magic() { return source("magic", null); }
    public DamageSource playerAttack(Player player) { return source("player", player); }
}
