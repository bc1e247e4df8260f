/*
 * Each read opens its own MediaMetadataRetriever, parses one number and gives 0 on any failure.
 * Callers therefore cannot tell an unreadable value from a real zero.
 */
package com.example.scrabal_app.MyUtills;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.Locale;

/**
 * Facts of a video read through MediaMetadataRetriever, and times written the way FFmpeg's -ss and
 * -t read them.
 */
public class TrimmerUtils {

    /**
     * Length of the video in whole seconds, so 14900 ms gives 14. 0 when it cannot be read.
     */
    public static long getDuration(Context context, Uri videoPath) {
        return readMetadata(context, videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000;
    }

    /**
     * Width of the video in pixels, 0 when it cannot be read.
     */
    public static int getVideoWidth(Context context, Uri videoPath) {
        return (int) readMetadata(context, videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    /**
     * A missing key makes extractMetadata return null, which parseLong rejects, so that case also
     * ends as 0.
     */
    private static long readMetadata(Context context, Uri videoPath, int key) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, videoPath);
            long value = Long.parseLong(retriever.extractMetadata(key));
            retriever.release();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Seconds as HH:MM:SS, for example 75 gives 00:01:15.
     */
    public static String formatCSeconds(long timeInSeconds) {
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so 01:02:05. %02d is only a minimum
        // width, so 360000 gives 100:00:00. Locale.US keeps the digits ASCII.
        long hours = timeInSeconds / 3600;
        long minutes = (timeInSeconds % 3600) / 60;
        long seconds = timeInSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
