// Stand-in for Minecraft's ServerLevel: a dimension of the server, with its blocks, forced
// chunks and entity ticking (each entity, EntityTickEvent.Post, then its learned skills).
package net.minecraft.server.level;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<ChunkPos> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess());
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public long getGameTime() { return server.getTickCount(); }

    public boolean setChunkForced(int x, int z, boolean forced) {
        ChunkPos pos = new ChunkPos(x, z);
        return forced ? forcedChunks.add(pos) : forcedChunks.remove(pos);
    }

    public Set<ChunkPos> getForcedChunks() { return forcedChunks; }

    /**
     * Always true here, with no neighbour updates; Minecraft returns false when the block is not
     * changed.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public void tickEntities() {
        for (Entity entity : new ArrayList<>(getEntities())) {
            entity.tick();
            // Only the Post event is posted; NeoForge also posts EntityTickEvent.Pre, which can
            // cancel the tick.
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            if (entity instanceof LivingEntity living && living.isAlive()) {
                for (ManasSkillInstance instance : new ArrayList<>(SkillAPI.getSkillsFrom(living).getLearnedSkills())) {
                    instance.onTick(living);
                }
            }
        }
    }
}
