package jj.ultiamte.com.skill.genesis.effects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Holds the key of the imaginary-space dimension and looks up its level.
 */
public final class ImaginarySpaceManager {

    /**
     * This namespace and path must match the dimension's registered id, or getDimension finds no
     * level.
     */
    public static final ResourceKey<Level> IMAGINARY_SPACE_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath(
                    "ultimateultimateaddon", "imaginary_space"));

    private ImaginarySpaceManager() {}

    /**
     * Returns the imaginary-space {@code ServerLevel}, or null if the server
     * has not loaded that dimension.
     */
    public static ServerLevel getDimension(MinecraftServer server) {
        // Callers must handle the null result.
        return server.getLevel(IMAGINARY_SPACE_KEY);
    }
}
