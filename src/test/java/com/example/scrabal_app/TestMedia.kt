/*
 * Makes and measures real MP4 files by running the host's ffmpeg and ffprobe, and serves a folder
 * over local HTTP. Every tool call goes through run, which fails the test with the command and its
 * merged output when the exit code is not 0. probe measures a file. registerVideoFacts copies
 * those measurements into Robolectric's metadata shadow under both the path and the file Uri of a
 * video, so the code under test reads the same facts from either source.
 */
package com.example.scrabal_app

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetSocketAddress

/** Shared test helpers: real media made and read with Debian's ffmpeg / ffprobe, and a local HTTP server. */
object TestMedia {

    /**
     * durationMs is the container duration cut to whole milliseconds. frames counts every decoded
     * frame of the first video stream.
     */
    data class Probe(val width: Int, val height: Int, val frames: Int, val durationMs: Long, val hasAudio: Boolean)

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        /**
         * All output is read before waitFor, so a tool that prints a lot cannot block on a full
         * pipe while this thread waits for it to exit.
         */
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "${command.joinToString(" ")} failed:\n$output" }
        return output
    }

    /** An MP4 of [seconds] s at 25 fps with a moving test pattern and, when [withAudio], a sine tone. */
    fun makeVideo(file: File, seconds: Int, withAudio: Boolean = true, w: Int = 320, h: Int = 240): File {
        file.parentFile?.mkdirs()
        val audio = if (withAudio) arrayOf("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds") else emptyArray()
        // -y overwrites an older file. At 25 fps, a 6 s clip has about 150 frames.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=${w}x$h:rate=25:duration=$seconds",
            *audio, "-c:v", "libx264", "-pix_fmt", "yuv420p", *(if (withAudio) arrayOf("-c:a", "aac") else emptyArray()),
            "-shortest", file.absolutePath)
        return file
    }

    fun probe(file: File): Probe {
        // csv=p=0 prints one line such as 320,240,150, which is split into width, height and frame
        // count.
        val video = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_frames", "-show_entries",
            "stream=width,height,nb_read_frames", "-of", "csv=p=0", file.absolutePath).trim().split(",")
        val duration = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
            file.absolutePath).trim().toDouble()
        val audio = run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
            "-of", "csv=p=0", file.absolutePath).isNotBlank()
        // The conversion to milliseconds truncates: 6.0165 s gives 6016.
        return Probe(video[0].toInt(), video[1].toInt(), video[2].toInt(), (duration * 1000).toLong(), audio)
    }

    /** Serves the files of [root] on 127.0.0.1:80, where the hosts file points media.example and cdn.example. */
    fun serve(root: File): AutoCloseable {
        // Backlog 0 takes the system default. Binding port 80 throws if the port is taken or not
        // allowed.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0)
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path.trimStart('/'))
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                // Length -1 tells HttpServer there is no body, so a missing file gets only a 404
                // status.
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        // stop(0) ends the server at once without waiting for open exchanges.
        return AutoCloseable { server.stop(0) }
    }

    /**
     * Tells Robolectric's MediaMetadataRetriever what a phone would read from [video] (duration, size,
     * sound), as ffprobe reads them, for both its path and its file Uri.
     */
    fun registerVideoFacts(context: Context, video: File) {
        val facts = probe(video)
        // A path and a file Uri make different keys, so the same facts are stored under each.
        val sources = listOf(DataSource.toDataSource(video.absolutePath),
            DataSource.toDataSource(context, Uri.fromFile(video)))
        for (source in sources) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, facts.durationMs.toString())
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts.width.toString())
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts.height.toString())
            // A silent video gets no HAS_AUDIO entry at all, rather than a stored "no".
            if (facts.hasAudio)
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        }
    }

    /**
     * FileProvider keeps the roots it read in a static map, which outlives one test's storage folders
     * in Robolectric's shared class loader: a test that shares files forgets them first.
     */
    fun forgetFileProviderRoots() {
        // getDeclaredField throws if there is no field named sCache. get(null) can read it because
        // the field is static.
        val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        cache.isAccessible = true
        (cache.get(null) as MutableMap<*, *>).clear()
    }
}
