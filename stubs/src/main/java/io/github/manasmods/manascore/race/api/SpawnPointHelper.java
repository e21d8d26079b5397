// Stand-in for ManasCore's SpawnPointHelper: moves a player into a level at a position.
package io.github.manasmods.manascore.race.api;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class SpawnPointHelper {
    private SpawnPointHelper() {}

    public static void teleportToAcrossDimensions(ServerPlayer player, ResourceKey<Level> dimension,
                                                  double x, double y, double z, float yRot, float xRot) {
        ServerLevel level = player.getServer().getLevel(dimension);
        if (level != null) player.teleportTo(level, x, y, z, yRot, xRot);
    }
}
