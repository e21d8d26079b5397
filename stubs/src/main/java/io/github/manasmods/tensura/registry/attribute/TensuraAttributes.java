// Stand-in for Tensura's TensuraAttributes: the dodge attributes the add-on modifies.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> AUTO_MELEE_DODGE_CHANCE = Holder.direct(new Attribute(0.0));
    public static final Holder<Attribute> AUTO_PROJECTILE_DODGE_CHANCE = Holder.direct(new Attribute(0.0));
    public static final Holder<Attribute> DODGE_NEGATE_CHANCE = Holder.direct(new Attribute(0.0));

    private TensuraAttributes() {}
}
