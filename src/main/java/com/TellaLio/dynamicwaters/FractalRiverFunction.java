package com.TellaLio.dynamicwaters;

import com.TellaLio.dynamicwaters.river.RiverContext;
import com.TellaLio.dynamicwaters.river.RiverShapeNoise;
import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

/** Carves the river cross-sections of RiverShapeNoise into its input density near main rivers. */
public record FractalRiverFunction(DensityFunction input) implements DensityFunction {

    public static final MapCodec<FractalRiverFunction> CODEC =
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("input").xmap(FractalRiverFunction::new, FractalRiverFunction::input);

    @Override
    public double compute(FunctionContext context) {
        double density = input.compute(context);
        // A density function has no generator of its own: use the one captured at fillFromNoise.
        // Skip while a river region is being built, since building it samples the terrain again.
        if (HydrologyManager.isGeneratingRivers()
                || HydrologyManager.getGlobalGenerator() == null || HydrologyManager.getGlobalRandomState() == null) {
            return density;
        }
        int x = context.blockX();
        int z = context.blockZ();
        RiverContext river = RiverNetwork.findNearest(x, z, HydrologyManager.getGlobalGenerator(),
                HydrologyManager.getDummyAccessor(), HydrologyManager.getGlobalRandomState());
        if (river == null) return density;
        return RiverShapeNoise.carve(river, x, context.blockY(), z, density);
    }

    @Override
    public void fillArray(double[] array, ContextProvider provider) {
        provider.fillAllDirectly(array, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        return visitor.apply(new FractalRiverFunction(input.mapAll(visitor)));
    }

    @Override
    public double minValue() {
        // Carving replaces the density with -1 above the river's floor
        return Math.min(input.minValue(), -1.0);
    }

    @Override
    public double maxValue() {
        return input.maxValue();
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return KeyDispatchDataCodec.of(CODEC);
    }
}
