// Stand-in for Minecraft's net.minecraft.locale.Language: plain host stand-in (en_us only), not the real class.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import standin.loader.StandInLoader;

public class Language {
    private static Language instance;

    private final Set<String> namespaces;
    private final Map<String, String> table = new HashMap<>();

    private Language(Set<String> namespaces) {
        this.namespaces = namespaces;
        ClassLoader cl = Language.class.getClassLoader();
        for (String ns : namespaces) {
            try {
                for (URL url : Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                            table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read language file of " + ns, e);
            }
        }
    }

    // Reads assets/<namespace>/lang/en_us.json of the game and of every loaded mod; again once more mods are loaded.
    public static synchronized Language getInstance() {
        Set<String> ns = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));
        ns.addAll(StandInLoader.modIds());
        // Unlike the game, where the instance is set once, this stub rebuilds it whenever the set
        // of namespaces changes.
        if (instance == null || !instance.namespaces.equals(ns)) instance = new Language(ns);
        return instance;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
