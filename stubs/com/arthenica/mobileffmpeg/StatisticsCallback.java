// Stand-in for mobile-ffmpeg's StatisticsCallback (a SAM, so Kotlin lambdas fit); called off the main thread.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics newStatistics);
}
