/*
 * Runs one pass of the vessel skill from start to end. It builds a server and the mod, then makes
 * a Gluttony-origin vessel with EP_GAIN 8. That vessel is written into the player's persistent
 * data and into a learned vessel-skill instance. A mob with 10000 EP and gourmand is placed at z =
 * 6. The program presses the skill in mode 0 and ticks the server once, printing max magicule and
 * aura before and after. It ends by printing the keyword profile that UltimateGenesisSystem holds
 * for the player.
 */
package example;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Map;
import jj.ultiamte.com.skill.genesis.GenesisNbtHandler;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.genesis.UltimateSkillRecord;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.BusBuilder;

/**
 * Plays the host: starts a server and the mod, logs in a player with a saved Gluttony vessel,
 * puts a mob in its sight, presses the vessel skill and ticks.
 */
public class HostExample {
    public static void main(String[] args) {
        MinecraftServer server = new MinecraftServer();
        new ultimateultimateaddon(BusBuilder.builder().build());
        ManasSkill gourmand = Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.parse("tensura:gourmand"),
                new Skill(Skill.SkillType.UNIQUE, TensuraSkillTags.UNIQUE_SKILLS));
        ServerLevel level = server.overworld();

        // EP_GAIN 8 sits exactly on the fourth EP_GAIN threshold (1, 3, 5, 8, ...), so evaluation
        // resolves it to the effect at threshold 8.
        UltimateSkillRecord vessel = new UltimateSkillRecord("beelzebuth", "tensura:gluttony", Map.of(SkillKeyword.EP_GAIN, 8));
        ServerPlayer player = new ServerPlayer(level);
        CompoundTag saved = new CompoundTag();
        saved.put("vessel", GenesisNbtHandler.vesselToNbt(vessel));
        // Both keys must match what the mod's login handler reads: MOD_ID + ":player_data", then
        // "vessel" inside it. Otherwise nothing is seeded, and getVessel on the last line returns
        // null.
        player.getPersistentData().put("ultimateultimateaddon:player_data", saved);
        ManasSkillInstance skill = ultimateultimateaddon.ULTIMATE_VESSEL.get().createDefaultInstance();
        // The skill instance evaluates its own copy stored under "vessel_record", apart from the
        // persistent-data copy, so the vessel is written in both places.
        skill.getOrCreateTag().put("vessel_record", GenesisNbtHandler.vesselToNbt(vessel));
        SkillAPI.getSkillsFrom(player).learnSkill(skill);
        // The player joins only after both copies are written, so a read of persistent data at
        // login finds the vessel.
        server.getPlayerList().placeNewPlayer(player);

        Mob mob = new Mob(new EntityType<>(Mob::new), level);
        mob.setPos(0, 0, 6);
        TensuraStorages.getExistenceFrom(mob).setEP(10000);
        SkillHelper.learnSkill(mob, gourmand);
        level.addFreshEntity(mob);

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        System.out.printf("Before: max magicule %.0f, max aura %.0f%n", existence.getMaxMagicule(), existence.getMaxAura());
        // Mode 0 sends the press to the boon's onActivate with a null target and the resolved
        // effects; onPressed does not read the key number.
        skill.onPressed(player, 0, 0);
        // A single tick runs the mod's server-tick listener once before the second reading.
        server.tick();
        System.out.printf("After: max magicule %.0f, max aura %.0f%n", existence.getMaxMagicule(), existence.getMaxAura());
        System.out.println("Vessel profile: " + UltimateGenesisSystem.getVessel(player.getUUID()).keywordProfile());
    }
}
