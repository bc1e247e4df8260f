// Stand-in for mobile-ffmpeg's Statistics: progress of a run, read from ffmpeg's -progress output.
package com.arthenica.mobileffmpeg;

public class Statistics {
    /**
     * Only frame and time are kept, while the library's Statistics also gives size, bitrate and
     * speed.
     */
    private final int videoFrameNumber;
    private final int time;

    public Statistics(int videoFrameNumber, int time) {
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Output time reached so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
