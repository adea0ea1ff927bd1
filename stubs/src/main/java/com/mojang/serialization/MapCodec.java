// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: plain host stand-in (decodes JSON objects only), not the real class.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;

public abstract class MapCodec<A> {
    // Host side: builds the value from the fields of a JSON object, as the data loader would.
    public abstract A decode(JsonObject fields);

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public S decode(JsonObject fields) { return to.apply(self.decode(fields)); }
        };
    }
}
