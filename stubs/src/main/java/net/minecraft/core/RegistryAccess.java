// Stand-in for Minecraft's RegistryAccess: the damage-type registry, vanilla types built in,
// others read from data/<namespace>/damage_type/<path>.json when that file ships.
package net.minecraft.core;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess {
    private final Registry<DamageType> damageTypes = new Registry<>(RegistryAccess::loadDamageType);

    public RegistryAccess() {
        // Only three vanilla damage types are built in here; Minecraft's registry holds every
        // vanilla type.
        for (String vanilla : new String[] {"generic_kill", "magic", "player"}) {
            Registry.register(damageTypes, ResourceLocation.withDefaultNamespace(vanilla), new DamageType(vanilla));
        }
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        // Only the damage-type registry is held; Minecraft's RegistryAccess also gives its other
        // registries.
        return key.equals(Registries.DAMAGE_TYPE) ? Optional.of((Registry<E>) damageTypes) : Optional.empty();
    }

    private static DamageType loadDamageType(ResourceLocation id) {
        InputStream in = RegistryAccess.class.getResourceAsStream(
                "/data/" + id.getNamespace() + "/damage_type/" + id.getPath() + ".json");
        if (in == null) return null;
        return new DamageType(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject().get("message_id").getAsString());
    }
}
