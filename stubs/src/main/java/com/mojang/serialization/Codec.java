// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: plain host stand-in (decodes JSON only), not the real class.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@FunctionalInterface
public interface Codec<A> {
    // Host side: builds the value from JSON, as the data loader would.
    A decode(JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject fields) {
                JsonElement e = fields.get(name);
                if (e == null) throw new IllegalArgumentException("No key " + name + " in " + fields);
                return self.decode(e);
            }
        };
    }
}
