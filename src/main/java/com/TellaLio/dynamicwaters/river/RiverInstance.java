package com.TellaLio.dynamicwaters.river;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.util.RandomSource;

/**
 * River graphs grown upstream: each tree starts at a drain by the shore and steps inland,
 * turning and forking, until its steps run out or no step is legal.
 */
public final class RiverInstance {
    private RiverInstance() {}

    /**
     * A graph point: (x, y) are block x and z; angle and length are the heading (radians) and
     * the step length there; distance counts the steps up from the river's mouth, which is 0.
     */
    public record Vertex(double x, double y, double angle, double length, int distance) {}

    /** One step of a river: the water runs from source (upstream) to drain (downstream). */
    public record Edge(Vertex source, Vertex drain) {}

    /** One river tree, grown from its drain at (x, y) heading inland. */
    public static final class Builder {
        /** Chance that a vertex splits into two branches upstream. */
        private static final float FORK_CHANCE = 0.3f;
        /** Headings a branch tries before it stops. */
        private static final int TRIES = 3;

        private final RandomSource random;
        private final int depth;
        // feather is the whole spread in degrees; branches turn at most half of it either way
        private final double halfSpread;
        private List<Vertex> frontier = new ArrayList<>();

        public Builder(RandomSource random, double x, double y, float angle, float length, int depth, float feather) {
            this.random = random;
            this.depth = depth;
            this.halfSpread = Math.toRadians(feather) * 0.5;
            frontier.add(new Vertex(x, y, angle, length, 0));
        }

        /** Grows every open vertex by one step; false once no vertex is left open. */
        private boolean step(MultiParallelBuilder graph) {
            List<Vertex> next = new ArrayList<>();
            for (Vertex prev : frontier) {
                if (prev.distance() >= depth) continue;
                if (random.nextFloat() < FORK_CHANCE) {
                    // the two arms bend apart, each by a half to a whole half-spread
                    grow(graph, prev, prev.angle() + halfSpread * (0.5 + 0.5 * random.nextDouble()), next);
                    grow(graph, prev, prev.angle() - halfSpread * (0.5 + 0.5 * random.nextDouble()), next);
                } else {
                    // a single course mostly keeps its heading
                    grow(graph, prev, prev.angle() + (random.nextDouble() * 2.0 - 1.0) * halfSpread * 0.5, next);
                }
            }
            frontier = next;
            return !frontier.isEmpty();
        }

        private void grow(MultiParallelBuilder graph, Vertex prev, double heading, List<Vertex> next) {
            for (int attempt = 0; attempt < TRIES; attempt++) {
                // a retry may swing anywhere within the spread to get round what blocked it
                double angle = attempt == 0 ? heading : prev.angle() + (random.nextDouble() * 2.0 - 1.0) * halfSpread;
                Vertex vertex = new Vertex(prev.x() + Math.cos(angle) * prev.length(),
                        prev.y() + Math.sin(angle) * prev.length(), angle, prev.length(), prev.distance() + 1);
                if (graph.accept(prev, vertex)) {
                    next.add(vertex);
                    return;
                }
            }
        }
    }

    /**
     * Grows several river trees together, one step each per turn, so neighbouring rivers share
     * the land instead of the first one taking it all. Subclasses say which steps are legal.
     */
    public static class MultiParallelBuilder {
        /** Closest two edges may come, as a share of the step length (away from a shared vertex). */
        private static final double SPACING = 0.4;

        private final List<Builder> builders = new ArrayList<>();
        private final List<Edge> edges = new ArrayList<>();

        public void add(Builder builder) {
            builders.add(builder);
        }

        /** Grows all trees to the end and maps every edge, in the order they were grown. */
        public <R> Collection<R> build(Function<Edge, R> factory) {
            List<Builder> growing = new ArrayList<>(builders);
            while (!growing.isEmpty()) {
                for (Iterator<Builder> it = growing.iterator(); it.hasNext(); ) {
                    if (!it.next().step(this)) it.remove();
                }
            }
            List<R> results = new ArrayList<>(edges.size());
            for (Edge edge : edges) results.add(factory.apply(edge));
            return results;
        }

        /** Whether the step from {@code prev} up to the new {@code vertex} may be taken. */
        protected boolean isLegal(Vertex prev, Vertex vertex) {
            return true;
        }

        /** Takes the step when it is legal and keeps clear of every edge grown so far. */
        private boolean accept(Vertex prev, Vertex vertex) {
            double spacingSq = vertex.length() * SPACING * vertex.length() * SPACING;
            for (Edge edge : edges) {
                Vertex a = edge.source();
                Vertex b = edge.drain();
                if (a == prev || b == prev) {
                    // edges meeting at prev touch there: check only that they spread apart
                    Vertex far = a == prev ? b : a;
                    if (RiverMathUtils.pointSegmentDistSq(vertex.x(), vertex.y(), a.x(), a.y(), b.x(), b.y()) < spacingSq
                            || RiverMathUtils.pointSegmentDistSq(far.x(), far.y(), prev.x(), prev.y(), vertex.x(), vertex.y()) < spacingSq) {
                        return false;
                    }
                } else if (RiverMathUtils.segmentDistSq(prev.x(), prev.y(), vertex.x(), vertex.y(),
                        a.x(), a.y(), b.x(), b.y()) < spacingSq) {
                    return false;
                }
            }
            if (!isLegal(prev, vertex)) return false;
            edges.add(new Edge(vertex, prev));
            return true;
        }
    }
}
