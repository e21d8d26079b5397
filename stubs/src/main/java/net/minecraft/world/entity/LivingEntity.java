// Stand-in for Minecraft's LivingEntity: health, death (posting LivingDeathEvent), timed
// mob effects and attributes made on first use.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health = 20.0f;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        effects.values().removeIf(effect -> !effect.tick());
    }

    public float getHealth() { return health; }
    /**
     * Stores any value; Minecraft clamps health between zero and max health.
     */
    public void setHealth(float health) { this.health = health; }
    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    protected boolean isInvulnerableTo(DamageSource source) { return false; }

    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || isInvulnerableTo(source)) return false;
        health = Math.max(0, health - amount);
        if (health <= 0) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    /**
     * Always replaces and returns true; Minecraft may refuse the effect or merge it with the one
     * held.
     */
    public boolean addEffect(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Makes missing attributes on first use, where Minecraft returns null.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.value()));
    }
}
