// Stand-in for Minecraft's AttributeInstance: an entity's attribute, its modifiers and value.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public void addPermanentModifier(AttributeModifier modifier) { modifiers.put(modifier.id(), modifier); }
    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier.id()); }

    public double getValue() {
        // Sums every amount onto the default, ignoring the operation and Minecraft's clamping.
        return attribute.getDefaultValue() + modifiers.values().stream().mapToDouble(AttributeModifier::amount).sum();
    }
}
