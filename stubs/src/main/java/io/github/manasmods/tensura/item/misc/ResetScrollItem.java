// Stand-in for Tensura's ResetScrollItem: resetting a player forgets its learned skills.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.server.level.ServerPlayer;

public class ResetScrollItem {
    public static void resetEverything(ServerPlayer player) {
        SkillAPI.getSkillsFrom(player).forgetAll();
    }
}
