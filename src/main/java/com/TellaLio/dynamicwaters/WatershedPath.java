/*
 * Builds one stream path as parallel per-node arrays: horizontal position, water level, sampled
 * terrain height and width. The path comes either from arrays given by the caller or from a greedy
 * walk that starts at a point and moves one step at a time. At each step the walk scores candidate
 * headings against terrain rise, a meander target, spacing from paths already in allPaths and
 * distance to the connected main river edges, then keeps the best. After construction,
 * resolveIntersections cuts a path short where it runs into another path, and taperEnd narrows its
 * tail. getClosestNodeData answers nearest-point queries for the walk and for callers, using the
 * bounding box set at the end of each constructor to reject far points early.
 */
package com.TellaLio.dynamicwaters;

import com.TellaLio.dynamicwaters.river.RiverGraphEdge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.Vec3;

/**
 * Represents a procedurally generated stream/waterfall path from high-altitude drainage points.
 * Uses pre-calculated spatial bounding boxes and fixed-size arrays.
 */
public class WatershedPath {
    /**
     * Parallel arrays indexed by node. segmentsY holds the water level and segmentsTerrainY the
     * terrain height sampled at that node.
     */
    public final double[] segmentsX;
    public final double[] segmentsZ;
    public final int[] segmentsY;
    public final int[] segmentsTerrainY;
    public final double[] segmentWidths;
    /**
     * Set during the walk when a node, after step 5, lands within width + 1 of a connected river
     * edge. When set, the path cannot become a lake source.
     */
    public boolean hitMainRiver = false; 
    /**
     * nodeCount is the length of the arrays after trailing nodes are trimmed. validNodeCount is
     * the prefix that queries use once intersectionsResolved is true, and resolveIntersections can
     * lower it.
     */
    public int nodeCount;
    public int validNodeCount;
    /**
     * While this is false, getClosestNodeData searches all nodeCount nodes instead of only
     * validNodeCount nodes.
     */
    public boolean intersectionsResolved = false;
    
    public boolean isLakeSource = false;
    /**
     * When the path becomes a lake source, this radius becomes the width of its last node.
     */
    public double lakeRadius = 0.0;

    /**
     * Upper bound on the rare large jump in water level that a single step may take.
     */
    private static final int MAX_WATERFALL_DROP = 25;
    private static final double STEP_SIZE = 3.0;

    /**
     * getClosestNodeData pads these bounds by 150 blocks before it searches.
     */
    public final double minX, maxX, minZ, maxZ; // Bounding Box

    // Constructor from precomputed node arrays; intersections are treated as already resolved
    public WatershedPath(int nodeCount, int validNodeCount, boolean hitMainRiver, 
                         double[] x, double[] z, int[] y, int[] terrainY, double[] widths) {
        // The given arrays are stored as references and used directly. If nodeCount is 0, the box
        // keeps its extreme initial values, so every query fails the box test and gets the far
        // result.
        this.nodeCount = nodeCount;
        this.validNodeCount = validNodeCount;
        this.hitMainRiver = hitMainRiver;
        this.segmentsX = x;
        this.segmentsZ = z;
        this.segmentsY = y;
        this.segmentsTerrainY = terrainY;
        this.segmentWidths = widths;
        this.intersectionsResolved = true;
        
        // Calculate bounding box
        double tempMinX = Double.MAX_VALUE; double tempMaxX = -Double.MAX_VALUE;
        double tempMinZ = Double.MAX_VALUE; double tempMaxZ = -Double.MAX_VALUE;
        for (int i = 0; i < nodeCount; i++) {
            if (x[i] < tempMinX) tempMinX = x[i];
            if (x[i] > tempMaxX) tempMaxX = x[i];
            if (z[i] < tempMinZ) tempMinZ = z[i];
            if (z[i] > tempMaxZ) tempMaxZ = z[i];
        }
        this.minX = tempMinX; this.maxX = tempMaxX;
        this.minZ = tempMinZ; this.maxZ = tempMaxZ;
    }

    /**
     * Walks from the start point in STEP_SIZE steps. The walk ends when it reaches maxSteps, finds
     * no acceptable candidate, reaches a connected river, or reaches terrain near sea level.
     * allPaths should hold the paths built before this one, since this path is not yet in it.
     * intersectionsResolved stays false here, so later queries search every node until
     * resolveIntersections runs.
     */
    public WatershedPath(RandomSource random, double startX, double startZ, double startAngle, 
                         ChunkGenerator generator, LevelHeightAccessor level, RandomState randomState, 
                         int seaLevel, List<WatershedPath> allPaths, List<RiverGraphEdge> connectedRivers,
                         int startY, double startWidth, boolean isForking) {
        List<Double> xPoints = new ArrayList<>();
        List<Double> zPoints = new ArrayList<>();
        List<Integer> yPoints = new ArrayList<>();
        List<Integer> tYPoints = new ArrayList<>();
        List<Double> wPoints = new ArrayList<>();

        double currentX = startX;
        double currentZ = startZ;
        int currentY = startY;
        xPoints.add(currentX); zPoints.add(currentZ); yPoints.add(currentY); tYPoints.add(currentY);
        wPoints.add(startWidth);

        double angle = startAngle;
        int stepsTaken = 0;
        
        int maxSteps;
        // The step budget grows with the start width. For example, a width above 3.5 gives 150 to
        // 299 steps, and a width of 1.8 or less gives 20 to 39.
        if (startWidth > 3.5) maxSteps = 150 + random.nextInt(150);
        else if (startWidth > 2.5) maxSteps = 80 + random.nextInt(60);
        else if (startWidth > 1.8) maxSteps = 40 + random.nextInt(35);
        else maxSteps = 20 + random.nextInt(20);

        // ORGANIC VARIATION: Varied path characteristics
        boolean isWaterfallPath = random.nextDouble() < 0.8; // 80% are primarily steep
        double pathScale = 24.0 + random.nextDouble() * 20.0;
        double phaseOffset = random.nextDouble() * Math.PI * 2.0;
        // Steep paths get a weak meander strength of 0.1 to 0.3. Other paths get 0.6 to 1.4.
        double meanderStrength = isWaterfallPath ? 0.1 + (random.nextDouble() * 0.2) : 0.6 + (random.nextDouble() * 0.8);
        
        // Initial waterfall state
        int initialNextWaterfallAt = isWaterfallPath ? 10 + random.nextInt(15) : -1;
        // The first waterfall window opens 10 to 24 steps in and lasts 3 steps on forking paths,
        // or 3 to 6 steps on others.
        int initialWaterfallDurationLeft = isWaterfallPath ? (isForking ? 3 : 3 + random.nextInt(4)) : 0;

        int currentNextWaterfallAt = initialNextWaterfallAt;
        int currentWaterfallDurationLeft = initialWaterfallDurationLeft;

        while (stepsTaken < maxSteps) {
            boolean shouldBeWaterfall = false;
            if (isWaterfallPath) {
                // A step counts as waterfall inside the window [at, at + duration). On the first
                // step past the window, the next window is scheduled 10 to 24 steps later, and
                // that step itself is not a waterfall.
                if (stepsTaken >= currentNextWaterfallAt && stepsTaken < currentNextWaterfallAt + currentWaterfallDurationLeft) {
                    shouldBeWaterfall = true;
                } else if (stepsTaken >= currentNextWaterfallAt + currentWaterfallDurationLeft) {
                    currentNextWaterfallAt = stepsTaken + 10 + random.nextInt(15);
                    currentWaterfallDurationLeft = isForking ? 3 : 3 + random.nextInt(4);
                }
            }

            // HIERARCHY (SPACING): Subtle branches must stay away from main rivers
            double mainRiverDistance = 100.0;
            // Clearance is capped at 100. River edges count from their width boundary, while other
            // paths count from their centre line.
            if (connectedRivers != null) {
                for (RiverGraphEdge mr : connectedRivers) {
                    double d = Math.sqrt(mr.fractal().distanceSq(currentX, currentZ));
                    double eff = mr.width;
                    mainRiverDistance = Math.min(mainRiverDistance, d - eff);
                }
            }
            for (WatershedPath other : allPaths) {
                RiverNodeData data = other.getClosestNodeData(currentX, currentZ);
                mainRiverDistance = Math.min(mainRiverDistance, data.distance);
            }
            
            // Damp meandering near other rivers
            double clearance = Math.max(0.0, Math.min(1.0, (mainRiverDistance - 35.0) / 40.0));
            // Clearance is 0 at a distance of 35 or less and 1 at 75 or more. For example, a
            // distance of 55 gives 0.5. Meandering is never damped below 0.35 of full strength.
            double meanderScale = Math.max(0.35, clearance);

            double targetMeander = 0.0;
            // During the first 10 steps the target stays 0 and only straight ahead is tried, so
            // the path leaves its start in a straight line.
            if (stepsTaken >= 10) {
                // Use noise from both the main frequency and a localized one
                double primaryPhase = stepsTaken * (2.0 * Math.PI / pathScale) + phaseOffset;
                double sine = Math.sin(primaryPhase);
                double noise = HydrologyManager.getRiverBedNoise(currentX * 0.8, currentZ * 0.8); 
                // With sine = 1, noise = 0, strength 0.5 and scale 1, the target deviation is 0.7
                // × 0.5 × 1.2 = 0.42 radians.
                targetMeander = (sine * 0.7 + noise * 0.7) * meanderStrength * meanderScale * 1.2;
            }

            double bestNx = 0, bestNz = 0;
            int bestNy = -1;
            double bestAngle = angle;
            boolean foundNext = false;
            double bestScore = -Double.MAX_VALUE;
            
            // This random bias of up to ±0.1 only shifts the wider deviations. The 0.0 and ±0.1
            // candidates stay exact.
            double angleBias = (random.nextDouble() - 0.5) * 0.2;

            double[] spreadAngles = {0.0};
            if (stepsTaken >= 10) {
                spreadAngles = new double[]{ 
                    0.0, 0.1, -0.1, 0.4, -0.4,
                    0.8, -0.8, 1.2, -1.2 
                };
            }

            for (double deviation : spreadAngles) {
                double currentAngle;
                if (deviation == 0.0) currentAngle = angle;
                else if (Math.abs(deviation) <= 0.15) currentAngle = angle + deviation;
                else currentAngle = angle + angleBias + deviation;

                // BEND LIMITER: Larger turn allowance for organic bends
                double delta = Math.abs(currentAngle - startAngle);
                while (delta > Math.PI) delta -= 2 * Math.PI;
                while (delta < -Math.PI) delta += 2 * Math.PI;
                // The turn is measured against startAngle rather than the previous heading, so the
                // whole path can never bend more than 0.65π from its first direction.
                if (Math.abs(delta) > Math.PI * 0.65) continue; 

                double nx = currentX + Math.cos(currentAngle) * STEP_SIZE;
                double nz = currentZ + Math.sin(currentAngle) * STEP_SIZE;
                double distFromStart = Math.sqrt((nx - startX)*(nx - startX) + (nz - startZ)*(nz - startZ));
                // Candidates more than 600 blocks in a straight line from the start are dropped.
                if (distFromStart > 600) continue; 

                boolean collision = false;
                // A candidate must stay 48 blocks from every other path. If this path starts
                // within 10 blocks of that path, the limit is 16 blocks, and for the first 8 steps
                // that path is ignored entirely. The continue only skips that one path.
                for (WatershedPath other : allPaths) {
                    RiverNodeData data = other.getClosestNodeData(nx, nz);
                    double distToStart = other.getClosestNodeData(startX, startZ).distance;
                    boolean isConnectingToParent = distToStart < 10.0;
                    
                    // Paths leaving their parent are exempt for the first 8 steps
                    double allowedDistance = isConnectingToParent ? 16.0 : 48.0; 
                    if (data.distance < allowedDistance) {
                        if (isConnectingToParent && stepsTaken < 8) continue;
                        collision = true; break;
                    }
                }
                if (collision) continue;

                // After step 15, a candidate within 25 blocks (625 = 25²) of this path's own nodes
                // is rejected. The last 10 nodes are exempt, so normal forward steps are not
                // blocked.
                if (stepsTaken > 15) {
                    collision = false;
                    for (int k = 0; k < xPoints.size() - 10; k++) {
                        double px = xPoints.get(k); double pz = zPoints.get(k);
                        double distSq = (nx - px)*(nx - px) + (nz - pz)*(nz - pz);
                        if (distSq < 625.0) { collision = true; break; }
                    }
                }
                if (collision) continue;

                double score = 0.0;
                // Candidates inside a river's width + 5 are rejected, except that during the first
                // 8 steps the river the path starts on is ignored. Survivors gain 5 points per
                // block of distance from the nearest river up to 300, which pushes the walk away
                // from rivers.
                if (connectedRivers != null) {
                    boolean mainRiverCollision = false;
                    for (RiverGraphEdge mr : connectedRivers) {
                        double collideDist = mr.width + 5.0;
                        double distSq = mr.fractal().distanceSq(nx, nz);
                        if (distSq < collideDist*collideDist) {
                            boolean isOriginalMainRiver = mr.fractal().distanceSq(startX, startZ) < (collideDist*collideDist);
                            if (stepsTaken < 8 && isOriginalMainRiver) continue; 
                            mainRiverCollision = true; break;
                        }
                    }
                    if (mainRiverCollision) continue;

                    double minDistToMain = Double.MAX_VALUE;
                    for (RiverGraphEdge mr : connectedRivers) {
                        double distSq = mr.fractal().distanceSq(nx, nz);
                        double dist = Math.max(0, Math.sqrt(distSq) - mr.width);
                        if (dist < minDistToMain) minDistToMain = dist;
                    }
                    if (minDistToMain < 300) score += (minDistToMain * 5.0);
                }

                // A candidate whose terrain is below the current water level is rejected while
                // above sea level, so above sea level the walk only moves onto ground at or above
                // its water level.
                int ny = HydrologyManager.getCachedBaseHeight(generator, (int)nx, (int)nz, level, randomState);
                if (ny < currentY && currentY > seaLevel) continue;

                // Terrain is sampled 3 blocks to each side of the candidate. Each block that the
                // lowest of these samples falls below the current water level costs 2 points.
                int h1 = HydrologyManager.getCachedBaseHeight(generator, (int)nx - 3, (int)nz, level, randomState);
                int h2 = HydrologyManager.getCachedBaseHeight(generator, (int)nx + 3, (int)nz, level, randomState);
                int h3 = HydrologyManager.getCachedBaseHeight(generator, (int)nx, (int)nz - 3, level, randomState);
                int h4 = HydrologyManager.getCachedBaseHeight(generator, (int)nx, (int)nz + 3, level, randomState);
                
                int minNeighbor = Math.min(Math.min(h1, h2), Math.min(h3, h4));

                // After step 15, a path at seaLevel + 2 or higher may not step onto terrain below
                // sea level.
                if (stepsTaken > 15 && ny < seaLevel && currentY >= seaLevel + 2) continue;

                double meanderError = Math.abs(deviation - targetMeander);
                // Each radian of difference from the meander target costs 150 points.
                score -= (meanderError * 150.0); 

                // Flat ground scores -50, and a rise of 1 to 8 blocks scores 10 per block. A rise
                // of 9 to 25 blocks scores 35 per block inside a waterfall window (20 blocks gives
                // 700). Outside a window it scores 200 minus 30 per block over 8 (12 blocks gives
                // 80). Rises above 25 lose 5 per extra block, and drops lose 5 per block.
                int yDiff = ny - currentY;
                if (yDiff == 0) score -= 50.0; 
                else if (yDiff > 0 && yDiff <= 8) score += (yDiff * 10.0);
                else if (yDiff > 8 && yDiff <= 25) {
                    if (shouldBeWaterfall) {
                        if (isForking && !isWaterfallPath) score += 200.0 - (Math.abs(yDiff - 8) * 30.0);
                        else score += yDiff * 35.0;
                    } else score += 200.0 - ((yDiff - 8) * 30.0);
                } else if (yDiff > 25) score -= (yDiff - 25) * 5.0;
                else score -= Math.abs(yDiff) * 5.0;

                if (minNeighbor < currentY) score -= (currentY - minNeighbor) * 2.0;

                // Outside waterfall windows, terrain 48 blocks ahead along the candidate heading
                // is checked. Each block it stands above the water level costs 3 points, which
                // steers the walk away from distant high ground.
                if (!shouldBeWaterfall && stepsTaken >= 2) {
                    double peakDist = 48.0;
                    double peakX = currentX + Math.cos(currentAngle) * peakDist;
                    double peakZ = currentZ + Math.sin(currentAngle) * peakDist;
                    int peakH = HydrologyManager.getCachedBaseHeight(generator, (int)peakX, (int)peakZ, level, randomState);
                    int deltaH = peakH - currentY;
                    if (deltaH > 0) score -= (deltaH * 3.0); 
                }

                if (score > bestScore) {
                    bestScore = score; bestNx = nx; bestNz = nz; bestNy = ny;
                    bestAngle = currentAngle; foundNext = true;
                }
            }

            // The walk ends if every candidate was rejected.
            if (!foundNext) break;
            angle = bestAngle;
            double nx = bestNx, nz = bestNz;
            int ny = bestNy;

            // For the first 6 steps the water level is held at startY. After that it aims 5 blocks
            // below the terrain. Usually it rises at most 5 per step, but with a 4% chance and a
            // gap of at least 8 it jumps up to 25. For example, water at 70 and terrain at 90 give
            // a target of 85, so the water usually moves to 75 and rarely to 85.
            if (stepsTaken < 6) ny = startY;
            else {
                int targetWaterLevel = ny - 5;
                if (targetWaterLevel > currentY) {
                    if (random.nextDouble() < 0.04 && (targetWaterLevel - currentY) >= 8) {
                        int drop = Math.min(targetWaterLevel - currentY, MAX_WATERFALL_DROP);
                        ny = currentY + drop;
                    } else {
                        int drop = Math.min(targetWaterLevel - currentY, 5);
                        ny = currentY + drop;
                    }
                } else ny = currentY;
            }

            // The water level never goes down. If terrain minus 7 is at or above the current
            // level, the water is also kept at least 7 blocks under the terrain.
            if (ny < currentY) ny = currentY;
            if (ny > bestNy - 7 && (bestNy - 7) >= currentY) ny = bestNy - 7;

            currentX = nx; currentZ = nz; currentY = ny;
            
            double baseWidth = isForking ? 4.5 : 2.5;
            double widthNoise = HydrologyManager.getRiverBedNoise(currentX * 0.03, currentZ * 0.03);
            double sWidth = baseWidth + (widthNoise * 2.0);
            sWidth = Math.max(1.8, Math.min(8.0, sWidth));

            // The terrain height recorded here is the sampled bestNy, not the water level.
            xPoints.add(currentX); zPoints.add(currentZ); yPoints.add(currentY); tYPoints.add(bestNy); wPoints.add(sWidth);
            stepsTaken++;

            // From step 6 on, reaching within width + 1 of any connected river ends the walk as a
            // confluence.
            if (connectedRivers != null && stepsTaken > 5) {
                for (RiverGraphEdge mr : connectedRivers) {
                    if (mr.fractal().distanceSq(currentX, currentZ) < (mr.width + 1.0)*(mr.width + 1.0)) {
                        hitMainRiver = true; break;
                    }
                }
                if (hitMainRiver) break;
            }

            int currentSeaDist = 1; 
            // After step 15, the walk ends once the terrain is at or below seaLevel + 1.
            if (bestNy <= seaLevel + currentSeaDist && stepsTaken > 15) break;
        }

        this.nodeCount = xPoints.size();

        // Trailing nodes are dropped while their terrain is no more than 2 blocks above the water,
        // keeping at least 15 nodes. For example, water at 80 with terrain at 82 is dropped, but
        // terrain at 83 stops the trim.
        while (nodeCount > 15) {
            int lastY = yPoints.get(nodeCount - 1);
            int lastTY = tYPoints.get(nodeCount - 1);
            if (lastTY > lastY + 2) break; 
            nodeCount--;
        }

        // A path that did not reach a river and ends with water above 85 becomes a lake source
        // half the time. Its lake radius is 8 to 20.
        if (nodeCount > 15 && !hitMainRiver && !this.isLakeSource) {
            int lastY = yPoints.get(nodeCount - 1);
            if (lastY > 85) { 
                if (random.nextDouble() < 0.50) {
                    this.isLakeSource = true;
                    this.lakeRadius = 8.0 + random.nextDouble() * 12.0; 
                    wPoints.set(nodeCount - 1, this.lakeRadius);
                }
            }
        } else if (this.isLakeSource) {
            wPoints.set(nodeCount - 1, this.lakeRadius);
        }

        // Only the first nodeCount entries are copied, so the trimmed tail is discarded.
        this.segmentsX = new double[nodeCount];
        this.segmentsZ = new double[nodeCount];
        this.segmentsY = new int[nodeCount];
        this.segmentsTerrainY = new int[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            segmentsX[i] = xPoints.get(i); segmentsZ[i] = zPoints.get(i);
            segmentsY[i] = yPoints.get(i); segmentsTerrainY[i] = tYPoints.get(i);
        }

        this.segmentWidths = new double[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            // Widths taper linearly from startWidth down to max(1, 0.35 × startWidth). For
            // example, startWidth 4 over 5 nodes ends at 1.4, and the middle node (t = 0.5) gets
            // 2.7.
            double end = Math.max(1.0, startWidth * 0.35);
            if (nodeCount <= 1) { segmentWidths[0] = startWidth; break; }
            double t = (double)i / (nodeCount - 1);
            segmentWidths[i] = startWidth * (1.0 - t) + end * t;
        }
        // A lake source ends in its lake's basin
        if (this.isLakeSource) segmentWidths[nodeCount - 1] = this.lakeRadius;
        
        // validNodeCount starts equal to nodeCount, and intersectionsResolved stays false until
        // resolveIntersections runs.
        this.validNodeCount = nodeCount;
        
        // Bounding Box
        double tempMinX = Double.MAX_VALUE; double tempMaxX = -Double.MAX_VALUE;
        double tempMinZ = Double.MAX_VALUE; double tempMaxZ = -Double.MAX_VALUE;
        for (int i = 0; i < nodeCount; i++) {
            if (segmentsX[i] < tempMinX) tempMinX = segmentsX[i];
            if (segmentsX[i] > tempMaxX) tempMaxX = segmentsX[i];
            if (segmentsZ[i] < tempMinZ) tempMinZ = segmentsZ[i];
            if (segmentsZ[i] > tempMaxZ) tempMaxZ = segmentsZ[i];
        }
        this.minX = tempMinX; this.maxX = tempMaxX;
        this.minZ = tempMinZ; this.maxZ = tempMaxZ;
    }

    /**
     * Finds the earliest node of this path that comes within 24 blocks of another path and ends
     * the valid prefix there. For each pair of paths, only the one whose start-coordinate id is
     * not smaller does the cutting. Siblings that start within 10 blocks of the other path skip
     * their first 8 nodes. The method is synchronized and runs only once. The other path's query
     * uses its own valid prefix only if it has already been resolved, so results depend on call
     * order.
     */
    public synchronized void resolveIntersections(List<WatershedPath> allPaths) {
        if (intersectionsResolved) return;
        int firstIntersectionNode = this.nodeCount;
        for (WatershedPath other : allPaths) {
            if (other == this) continue;
            // The id XORs the bit patterns of the start x and z, giving each pair a fixed order of
            // which path yields.
            long myId = Double.doubleToLongBits(segmentsX[0]) ^ Double.doubleToLongBits(segmentsZ[0]);
            long otherId = Double.doubleToLongBits(other.segmentsX[0]) ^ Double.doubleToLongBits(other.segmentsZ[0]);
            if (myId < otherId) continue;
            boolean isSibling = false;
            if (other.nodeCount > 0) { if (other.getClosestNodeData(this.segmentsX[0], this.segmentsZ[0]).distance < 10.0) isSibling = true; }
            int startNode = isSibling ? 8 : 0;
            for (int i = startNode; i < firstIntersectionNode; i++) {
                RiverNodeData data = other.getClosestNodeData(segmentsX[i], segmentsZ[i]);
                if (data.distance < 24.0) { firstIntersectionNode = i; break; }
            }
        }
        if (firstIntersectionNode < this.nodeCount) {
            this.validNodeCount = firstIntersectionNode;
            // Only validNodeCount shrinks, and the arrays keep all nodes. When more than 3 nodes
            // remain, the new last node gets width 0 and the one before it is halved.
            if (this.validNodeCount > 3) { segmentWidths[validNodeCount - 1] = 0.0; segmentWidths[validNodeCount - 2] *= 0.5; }
        }
        this.intersectionsResolved = true;
    }

    /**
     * Narrows the tail at nodeCount rather than validNodeCount. Lake sources keep their basin
     * width at the end.
     */
    public void taperEnd() {
        if (nodeCount > 3 && !isLakeSource) {
            segmentWidths[nodeCount - 1] = 0.0;
            segmentWidths[nodeCount - 2] *= 0.5;
        }
    }

    /**
     * Projects the point onto each segment of the searched prefix and keeps the nearest one. A
     * point outside the padded bounds, or an empty prefix, gets distance Double.MAX_VALUE with
     * zero fields.
     */
    public RiverNodeData getClosestNodeData(double x, double z) {
        // Bounding Box Check
        if (x < minX - 150 || x > maxX + 150 || z < minZ - 150 || z > maxZ + 150) {
            return new RiverNodeData(x, z, 0, 0, 0, Double.MAX_VALUE, Vec3.ZERO, 0);
        }

        double minDistance = Double.MAX_VALUE;
        int bestIdx = 0;
        double bestY = 0, bestTY = 0, bestW = 0;
        int searchLimit = intersectionsResolved ? validNodeCount : nodeCount;
        if (searchLimit <= 0) return new RiverNodeData(x, z, 0, 0, 0, Double.MAX_VALUE, Vec3.ZERO, 0);
        
        for (int i = 0; i < searchLimit - 1; i++) {
            double x1 = segmentsX[i], z1 = segmentsZ[i], x2 = segmentsX[i+1], z2 = segmentsZ[i+1];
            double dx = x2 - x1, dz = z2 - z1, l2 = dx * dx + dz * dz;
            // The projection t is clamped to [0, 1]. For example, segment (0,0)–(3,0) and point
            // (1.5, 2) give t = 0.5 and distance 2.
            double t = (l2 == 0) ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (z - z1) * dz) / l2));
            double dist = Math.sqrt((x - (x1 + t * dx))*(x - (x1 + t * dx)) + (z - (z1 + t * dz))*(z - (z1 + t * dz)));
            if (dist < minDistance) {
                minDistance = dist;
                bestIdx = i;
                int ydiff = segmentsY[i+1] - segmentsY[i];
                // Segments that rise more than 6 are not interpolated. The heights snap to the
                // upper node when t > 0.8 and to the lower node otherwise, so a waterfall stays a
                // step instead of a ramp. Width is always interpolated.
                if (ydiff > 6) {
                    if (t > 0.8) { bestY = segmentsY[i+1]; bestTY = segmentsTerrainY[i+1]; }
                    else { bestY = segmentsY[i]; bestTY = segmentsTerrainY[i]; }
                } else {
                    bestY = segmentsY[i] + (ydiff * t);
                    bestTY = segmentsTerrainY[i] + (segmentsTerrainY[i+1] - segmentsTerrainY[i]) * t;
                }
                bestW = segmentWidths[i] + (segmentWidths[i+1] - segmentWidths[i]) * t;
            }
        }
        // This covers a prefix of one node, where the segment loop does not run. It also catches
        // the last node when it is strictly nearer.
        if (searchLimit > 0) {
            double d = Math.sqrt((x - segmentsX[searchLimit-1])*(x - segmentsX[searchLimit-1]) + (z - segmentsZ[searchLimit-1])*(z - segmentsZ[searchLimit-1]));
            if (d < minDistance) { minDistance = d; bestIdx = searchLimit-1; bestY = segmentsY[searchLimit-1]; bestTY = segmentsTerrainY[searchLimit-1]; bestW = segmentWidths[searchLimit-1]; }
        }
        // The flow direction is a horizontal unit vector from the best node toward the node before
        // it, which points back toward the path's start. Index 0 uses node 0 minus node 1.
        Vec3 flowDir = Vec3.ZERO;
        if (bestIdx > 0) {
            double dx = segmentsX[bestIdx-1] - segmentsX[bestIdx], dz = segmentsZ[bestIdx-1] - segmentsZ[bestIdx], len = Math.sqrt(dx*dx+dz*dz);
            if (len > 0.01) flowDir = new Vec3(dx/len, 0, dz/len);
        } else if (searchLimit > 1) {
            double dx = segmentsX[0] - segmentsX[1], dz = segmentsZ[0] - segmentsZ[1], len = Math.sqrt(dx*dx+dz*dz);
            if (len > 0.01) flowDir = new Vec3(dx/len, 0, dz/len);
        }
        // x and z are the chosen node's coordinates, not the projected point, while the heights
        // and width come from the projection.
        return new RiverNodeData(segmentsX[bestIdx], segmentsZ[bestIdx], (int)Math.round(bestY), (int)Math.round(bestTY), bestW, minDistance, flowDir, bestIdx);
    }

    /**
     * Immutable query result. A distance of Double.MAX_VALUE means no usable path is near the
     * point.
     */
    public static class RiverNodeData {
        public final double x, z, width, distance;
        public final int y, terrainY, nodeIndex;
        public final Vec3 flowDir;
        public RiverNodeData(double x, double z, int y, int terrainY, double width, double distance, Vec3 flowDir, int nodeIndex) {
            this.x = x; this.z = z; this.y = y; this.terrainY = terrainY; this.width = width; this.distance = distance; this.flowDir = flowDir; this.nodeIndex = nodeIndex;
        }
    }
}
