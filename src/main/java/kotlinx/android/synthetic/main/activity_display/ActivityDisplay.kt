/*
 * Extension properties that return activity_display's player view, play/pause image and seek bar
 * by id. Every read calls findViewById again, so nothing is cached and the activity's layout must
 * be set first.
 */
package kotlinx.android.synthetic.main.activity_display

import android.app.Activity
import android.widget.ImageView
import android.widget.SeekBar
import com.example.scrabal_app.R
import com.google.android.exoplayer2.ui.PlayerView

// Stand-ins for the views the retired kotlin-android-extensions plugin made from activity_display.
val Activity.display_video_player_view: PlayerView
    get() = findViewById(R.id.display_video_player_view)

val Activity.image_play_pauseid: ImageView
    get() = findViewById(R.id.image_play_pauseid)

val Activity.display_seekBar: SeekBar
    get() = findViewById(R.id.display_seekBar)
