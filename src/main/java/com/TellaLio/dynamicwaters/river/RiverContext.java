/*
 * Holds a river edge and flow; normDistSq divides squared distance by squared width.
 */
package com.TellaLio.dynamicwaters.river;

public record RiverContext(
        RiverGraphEdge edge,
        RiverFlow flow,

        double distSq,
        double widthSq) {

    public double normDistSq() {
        return distSq / widthSq;
    }
}
