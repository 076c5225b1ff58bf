package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Text; translations come from every assets/NS/lang/en_us.json on the class path. */
public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    /**
     * Resolved at once from en_us, else the key; the game resolves translatable text in the
     * current language when shown.
     */
    static class_5250 method_43471(String key) {
        return new class_5250(Lang.TRANSLATIONS.getOrDefault(key, key));
    }

    class_5250 method_27661();

    class_5481 method_30937();

    final class Lang {
        static final Map<String, String> TRANSLATIONS = new HashMap<>();

        static {
            try {
                // Other namespaces' keys stay untranslated.
                for (String ns : new String[] {"minecraft", "streamerconfigs"}) {
                    for (URL url : Collections.list(Lang.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json"))) {
                        try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                            json.keySet().forEach(k -> TRANSLATIONS.put(k, json.get(k).getAsString()));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private Lang() {}
    }
}
