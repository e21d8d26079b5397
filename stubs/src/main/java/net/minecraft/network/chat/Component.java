// Stand-in for Minecraft's chat Component: a translation key whose text comes from the
// assets/<namespace>/lang/en_us.json of the key's first part, or the key itself when none ships.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.ChatFormatting;

public class Component {
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public Component withStyle(ChatFormatting style) {
        // The style is ignored here, unlike Minecraft.
        return this;
    }

    public String getString() {
        InputStream in = Component.class.getResourceAsStream(
                "/assets/" + key.split("\\.")[0] + "/lang/en_us.json");
        if (in == null) return key;
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        return lang.has(key) ? String.format(lang.get(key).getAsString(), args) : key;
    }
}
