package com.example.scrabal_app.Dynamic_Scrible

/** Dismisses the export dialog if it is showing. */
class DismissExportRunnable(
    private val activity: Dynamic_scrible_Activity,
) : Runnable {
    override fun run() {
        // Dismisses only a visible dialog; export_dialog must already be set.
        if (activity.export_dialog.isShowing) activity.export_dialog.dismiss()
    }
}
