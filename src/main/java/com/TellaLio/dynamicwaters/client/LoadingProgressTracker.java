/*
 * Keeps a percentage for each region in a concurrent map keyed by a long, and publishes their
 * average and a status text through volatile static fields that other threads can poll.
 */
package com.TellaLio.dynamicwaters.client;

import java.util.concurrent.ConcurrentHashMap;

public class LoadingProgressTracker {
    public static volatile int progress = 0;
    public static volatile String state = "";
    public static volatile boolean isGenerating = false;

    private static final ConcurrentHashMap<Long, Integer> regionProgresses = new ConcurrentHashMap<>();


    public static void setProgress(long regionKey, int regionPercent, String newState) {
        regionProgresses.put(regionKey, regionPercent);
        state = newState;
        

        int totalSum = regionProgresses.size() * 100;
        int currentSum = 0;
        for (int val : regionProgresses.values()) {
            currentSum += val;
        }

        // Overall progress is the unweighted average, truncated: regions at 50 and 100 give 150 *
        // 100 / 200 = 75. A finished region is taken out by completeRegion, and once none remain,
        // progress is forced to 100.
        progress = totalSum == 0 ? 0 : (currentSum * 100) / totalSum;
        isGenerating = true;
    }

    public static void completeRegion(long regionKey) {
        regionProgresses.remove(regionKey);

        if (regionProgresses.isEmpty()) {
            progress = 100;
            state = "Done! Game may freeze momentarily...";
        }
    }


}
