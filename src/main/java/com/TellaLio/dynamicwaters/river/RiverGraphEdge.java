package com.TellaLio.dynamicwaters.river;

import net.minecraft.util.RandomSource;

/** One edge of the river network: its carved course, its width and its place in the graph. */
public final class RiverGraphEdge {
    /** Bisections of an edge grown by the builder: 16 segments of about 11 blocks for a 180 block step. */
    private static final int DEFAULT_BISECTIONS = 4;
    /** The headwater width; annotateNetwork only ever raises it. */
    private static final int HEADWATER_WIDTH = 6;
    /** The widest annotateNetwork makes a river. */
    private static final int WIDEST = 14;

    /** River width in blocks at the source end. */
    public int width;
    /** The RiverSegment cells the fractal and its width cover, bounds included. */
    public int minPartX, maxPartX, minPartZ, maxPartZ;

    private final RiverInstance.Vertex source;
    private final RiverInstance.Vertex drain;
    private final RiverFractal fractal;
    private boolean sourceEdge;
    private RiverGraphEdge drainEdge;
    // the width at the drain as the server knew it; only client copies from the packet have one
    private final int sentDrainWidth;

    /** An edge as the builder grew it: headwater width, linked later by annotateNetwork. */
    public RiverGraphEdge(RiverInstance.Edge edge, RandomSource random) {
        this(edge, random, DEFAULT_BISECTIONS, HEADWATER_WIDTH, false, null);
    }

    /** A delta or island branch with its own width, linked straight to the edge it drains into. */
    public RiverGraphEdge(RiverInstance.Edge edge, RandomSource random, int bisections, int width,
                          boolean sourceEdge, RiverGraphEdge drainEdge) {
        this.source = edge.source();
        this.drain = edge.drain();
        this.fractal = new RiverFractal(source.x(), source.y(), drain.x(), drain.y(), bisections, random);
        this.width = width;
        this.sourceEdge = sourceEdge;
        this.sentDrainWidth = -1;
        linkToDrain(drainEdge);
        computeParts();
    }

    /** The client's copy from SyncMainRiversPacket; it has no drain edge, only that edge's width. */
    public RiverGraphEdge(int width, boolean sourceEdge, int drainWidth, double sx, double sy,
                          double dx, double dy, double[] segments, double norm) {
        // the packet carries positions only; no client code reads heading, step or distance
        this.source = new RiverInstance.Vertex(sx, sy, 0.0, 0.0, 0);
        this.drain = new RiverInstance.Vertex(dx, dy, 0.0, 0.0, 0);
        this.fractal = new RiverFractal(segments, norm);
        this.width = width;
        this.sourceEdge = sourceEdge;
        this.sentDrainWidth = drainWidth;
        computeParts();
    }

    private void computeParts() {
        // the fractal stays within norm of its chord; the margin counts the widest river because
        // annotateNetwork widens edges after this, and the client's copy must get the same cells
        double margin = fractal.getNorm() + Math.max(width, WIDEST);
        minPartX = RiverSegment.blockToCell((int) Math.floor(Math.min(source.x(), drain.x()) - margin));
        maxPartX = RiverSegment.blockToCell((int) Math.floor(Math.max(source.x(), drain.x()) + margin));
        minPartZ = RiverSegment.blockToCell((int) Math.floor(Math.min(source.y(), drain.y()) - margin));
        maxPartZ = RiverSegment.blockToCell((int) Math.floor(Math.max(source.y(), drain.y()) + margin));
    }

    public RiverInstance.Vertex source() {
        return source;
    }

    public RiverInstance.Vertex drain() {
        return drain;
    }

    public RiverFractal fractal() {
        return fractal;
    }

    /** The edge this one drains into, null at the river mouth (and on the client). */
    public RiverGraphEdge drainEdge() {
        return drainEdge;
    }

    /** True when another edge drains into this one, so it is not a headwater. */
    public boolean sourceEdge() {
        return sourceEdge;
    }

    /** Sets the downstream edge (null at the mouth) and marks it as fed by this one. */
    public void linkToDrain(RiverGraphEdge drain) {
        this.drainEdge = drain;
        if (drain != null) drain.sourceEdge = true;
    }

    /**
     * The squared river width at the point: this edge's width at its source, blending along the
     * source-drain line to the drain edge's width at the drain, so joined edges meet without a step.
     */
    public double widthSq(double x, double z) {
        double cx = drain.x() - source.x();
        double cz = drain.y() - source.y();
        double lenSq = cx * cx + cz * cz;
        double t = lenSq > 0.0 ? ((x - source.x()) * cx + (z - source.y()) * cz) / lenSq : 0.0;
        t = Math.max(0.0, Math.min(1.0, t));
        double w = width + (drainWidth() - width) * t;
        return w * w;
    }

    public int drainWidth() {
        if (drainEdge != null) return drainEdge.width;
        // the server sends the same fallback (its own width at the mouth)
        return sentDrainWidth >= 0 ? sentDrainWidth : width;
    }
}
