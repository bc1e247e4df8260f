// Stand-in for mobile-ffmpeg's FFmpeg: runs Debian's /usr/bin/ffmpeg with the given arguments (plus
// -nostdin -progress pipe:1, whose key=value blocks feed Config's statistics callback), blocking to the end.
package com.arthenica.mobileffmpeg;

import android.util.Log;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private FFmpeg() {
    }

    /** Returns ffmpeg's exit code: 0 on success, 255 when interrupted, 1 when ffmpeg cannot be run. */
    public static int execute(String[] arguments) {
        // Runs the ffmpeg found at /usr/bin, so codecs and output follow the host's build rather
        // than the library's bundled one.
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        Process process;
        try {
            process = new ProcessBuilder(command).start();
        } catch (IOException e) {
            Log.e("mobile-ffmpeg", "cannot start ffmpeg", e);
            return 1;
        }
        Thread stderr = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                for (String line; (line = err.readLine()) != null; ) Log.d("mobile-ffmpeg", line);
            } catch (IOException ignored) {
                // the stream closes when ffmpeg ends
            }
        }, "ffmpeg-stderr");
        stderr.setDaemon(true);
        stderr.start();
        int frame = 0;
        long timeUs = 0;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String key = line.substring(0, eq), value = line.substring(eq + 1).trim();
                try {
                    if (key.equals("frame")) frame = Integer.parseInt(value);
                    else if (key.equals("out_time_us")) timeUs = Long.parseLong(value);
                } catch (NumberFormatException notYetKnown) {
                    // "N/A" before the first output
                }
                if (key.equals("progress")) Config.statistics(new Statistics(frame, (int) (timeUs / 1000)));
            }
            return process.waitFor();
        } catch (IOException e) {
            Log.e("mobile-ffmpeg", "lost ffmpeg output", e);
            process.destroy();
            return 1;
        } catch (InterruptedException e) {
            // This stub has no FFmpeg.cancel as the library does. Interrupting the calling thread
            // ends the run with the same 255 code.
            process.destroy();
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }
}
