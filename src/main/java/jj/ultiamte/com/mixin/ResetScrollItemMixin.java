/*
 * Before ResetScrollItem's resetEverything runs, removes the "saved_masteries" entry from the NBT
 * of every learned vessel skill, then wipes the player's Gluttony consumed-skill record, both the
 * cached copy and the persisted one.
 */
package jj.ultiamte.com.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.effects.GluttonyBoon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the saved masteries on vessel skills and the Gluttony consumed skills
 * when a ResetScrollItem resets a player.
 */
@Mixin(ResetScrollItem.class)
public class ResetScrollItemMixin {

    @Inject(method = "resetEverything", at = @At("HEAD"))
    private static void clearSavedMasteriesOnReset(ServerPlayer player, CallbackInfo ci) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        // Without a skill storage the method returns here, so the Gluttony record is not cleared
        // either.
        if (storage == null) return;

        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            // Only vessel skill instances are edited, and markDirty flags each edited instance as
            // changed.
            if (instance.getSkill() instanceof UltimateVesselSkill) {
                CompoundTag tag = instance.getOrCreateTag();
                tag.remove("saved_masteries");
                instance.markDirty();
            }
        }

        GluttonyBoon.clearConsumedSkills(player);
        // The storage is marked dirty once, after the loop and the Gluttony clear, not once per
        // instance.
        storage.markDirty();
    }
}
