package com.example.scrabal_app.Dynamic_Scrible

/** Posted at the end of playback to reset the start/end time. */
class ResetStartTimeRunnable(
    private val activity: Dynamic_scrible_Activity,
) : Runnable {
    override fun run() {
        // Passes 0, matching the seek bar's return to the first frame.
        activity.setStartEndTime(0)
    }
}
