// Stand-in for Minecraft's Player: abilities, chat messages (printed) and melee attacks
// (AttackEntityEvent, then one point of damage unless the event is cancelled).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();

    public Player(Level level) {
        super(null, level);
    }

    public Abilities getAbilities() { return abilities; }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) { return abilities.invulnerable; }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        // A fixed one point; Minecraft derives damage from the attack-damage attribute.
        if (target instanceof LivingEntity living) living.hurt(damageSources().playerAttack(this), 1.0f);
    }
}
