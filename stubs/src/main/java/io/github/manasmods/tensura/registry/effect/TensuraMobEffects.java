// Stand-in for Tensura's TensuraMobEffects: Tensura's status effects.
package io.github.manasmods.tensura.registry.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public final class TensuraMobEffects {
    public static final Holder<MobEffect> INFINITE_IMPRISONMENT = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> INSTANT_REGENERATION = Holder.direct(new MobEffect());

    private TensuraMobEffects() {}

    public static Holder<MobEffect> getReference(Holder<MobEffect> effect) {
        return effect;
    }
}
