// Stand-in for Minecraft's dedicated server: its levels, players, game rules and tick loop.
// Dimensions other than the overworld load only when data/<ns>/dimension/<path>.json ships.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private long tickCount;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        ResourceLocation id = key.location();
        // Levels appear on first lookup here; Minecraft creates every dimension at startup and
        // gives null for unknown keys.
        if (!levels.containsKey(key) && getClass().getResource(
                "/data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json") != null) {
            levels.put(key, new ServerLevel(this, key));
        }
        return levels.get(key);
    }

    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public long getTickCount() { return tickCount; }

    /** One game tick: time advances, every level ticks its entities, then ServerTickEvent.Post. */
    public void tick() {
        // Only the Post tick event is posted here; NeoForge also posts ServerTickEvent.Pre before
        // the levels tick.
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tickEntities();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
