// Stand-in for Tensura's TensuraGameRules: the EP-steal rule, on by default.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> EP_STEAL = GameRules.register("tensura:epSteal", true);

    private TensuraGameRules() {}
}
