package com.TellaLio.dynamicwaters.river;

/**
 * Hook for adjusting terrain height and density for rivers. The default implementation
 * returns the input values unchanged.
 */
public interface RiverNoiseEvaluator {
    /**
     * NONE overrides nothing, so both stages pass their inputs through unchanged wherever it is
     * used.
     */
    RiverNoiseEvaluator NONE = new RiverNoiseEvaluator() {};

    /**
     * The column stage: if no river influences the column, it returns the input value,
     * otherwise the adjusted value
     */
    default double setColumnAndSampleHeight(RiverContext info, int x, int z, double heightIn, double thisWeight) {return heightIn;}

    /**
     * The density stage for a single y level: returns the adjusted density.
     */
    default double noise(int y, double noiseIn) {return noiseIn;}
}
