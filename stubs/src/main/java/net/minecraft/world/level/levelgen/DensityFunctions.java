// Stand-in for Minecraft's net.minecraft.world.level.levelgen.DensityFunctions: plain host stand-in.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction mul(DensityFunction argument1, DensityFunction argument2) {
        // Always a plain Ap2 here. The game's mul turns a product with a constant into a cheaper
        // multiply-by-constant function.
        return new Ap2(argument1, argument2);
    }

    public static DensityFunction rangeChoice(DensityFunction input, double minInclusive, double maxExclusive,
                                              DensityFunction whenInRange, DensityFunction whenOutOfRange) {
        return new RangeChoice(input, minInclusive, maxExclusive, whenInRange, whenOutOfRange);
    }

    // Fills point by point; the stand-in has no cell caches to speed up.
    static void fill(DensityFunction f, double[] array, DensityFunction.ContextProvider provider) {
        for (int i = 0; i < array.length; i++) {
            array[i] = f.compute(provider.forIndex(i));
        }
    }

    // The built-in functions here are built in code, never read from data, so their codec() is null.
    public record Constant(double value) implements DensityFunction.SimpleFunction {
        @Override
        public double compute(DensityFunction.FunctionContext context) {
            return value;
        }

        @Override
        public double minValue() {
            return value;
        }

        @Override
        public double maxValue() {
            return value;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null;
        }
    }

    // Only the product is needed here.
    record Ap2(DensityFunction argument1, DensityFunction argument2) implements DensityFunction {
        @Override
        public double compute(DensityFunction.FunctionContext context) {
            // Both arguments are always computed here. The game's multiply returns 0 without
            // computing the second argument when the first is 0.
            return argument1.compute(context) * argument2.compute(context);
        }

        @Override
        public void fillArray(double[] array, DensityFunction.ContextProvider provider) {
            fill(this, array, provider);
        }

        @Override
        public DensityFunction mapAll(DensityFunction.Visitor visitor) {
            return visitor.apply(new Ap2(argument1.mapAll(visitor), argument2.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            return corners().min().getAsDouble();
        }

        @Override
        public double maxValue() {
            return corners().max().getAsDouble();
        }

        private java.util.stream.DoubleStream corners() {
            return java.util.stream.DoubleStream.of(argument1.minValue() * argument2.minValue(), argument1.minValue() * argument2.maxValue(),
                    argument1.maxValue() * argument2.minValue(), argument1.maxValue() * argument2.maxValue());
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null;
        }
    }

    record RangeChoice(DensityFunction input, double minInclusive, double maxExclusive,
                       DensityFunction whenInRange, DensityFunction whenOutOfRange) implements DensityFunction {
        @Override
        public double compute(DensityFunction.FunctionContext context) {
            double v = input.compute(context);
            return v >= minInclusive && v < maxExclusive ? whenInRange.compute(context) : whenOutOfRange.compute(context);
        }

        @Override
        public void fillArray(double[] array, DensityFunction.ContextProvider provider) {
            fill(this, array, provider);
        }

        @Override
        public DensityFunction mapAll(DensityFunction.Visitor visitor) {
            return visitor.apply(new RangeChoice(input.mapAll(visitor), minInclusive, maxExclusive,
                    whenInRange.mapAll(visitor), whenOutOfRange.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            return Math.min(whenInRange.minValue(), whenOutOfRange.minValue());
        }

        @Override
        public double maxValue() {
            return Math.max(whenInRange.maxValue(), whenOutOfRange.maxValue());
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null;
        }
    }

    // A reference to a registered function; keeps its holder (and key) while the inner function is unchanged.
    public record HolderHolder(Holder<DensityFunction> function) implements DensityFunction {
        @Override
        public double compute(DensityFunction.FunctionContext context) {
            return function.value().compute(context);
        }

        @Override
        public void fillArray(double[] array, DensityFunction.ContextProvider provider) {
            function.value().fillArray(array, provider);
        }

        @Override
        public DensityFunction mapAll(DensityFunction.Visitor visitor) {
            DensityFunction inner = function.value().mapAll(visitor);
            // At this step the game always builds a new direct holder and drops the key.
            return visitor.apply(inner == function.value() ? this : new HolderHolder(Holder.direct(inner)));
        }

        @Override
        public double minValue() {
            return function.value().minValue();
        }

        @Override
        public double maxValue() {
            return function.value().maxValue();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return null;
        }
    }
}
