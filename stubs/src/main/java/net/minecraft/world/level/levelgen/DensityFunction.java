// Stand-in for Minecraft's net.minecraft.world.level.levelgen.DensityFunction: plain host stand-in.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

public interface DensityFunction {
    // Host side: a number is a constant, an object is decoded by the codec of the registered type it names.
    Codec<DensityFunction> HOLDER_HELPER_CODEC = json -> json.isJsonPrimitive()
            ? DensityFunctions.constant(json.getAsDouble())
            : BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString()))
                    .decode(json.getAsJsonObject());

    double compute(FunctionContext context);

    void fillArray(double[] array, ContextProvider contextProvider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    interface ContextProvider {
        FunctionContext forIndex(int index);

        void fillAllDirectly(double[] array, DensityFunction function);
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    // A function that evaluates point by point and has no children to visit.
    interface SimpleFunction extends DensityFunction {
        @Override
        default void fillArray(double[] array, ContextProvider contextProvider) {
            contextProvider.fillAllDirectly(array, this);
        }

        @Override
        default DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }
}
