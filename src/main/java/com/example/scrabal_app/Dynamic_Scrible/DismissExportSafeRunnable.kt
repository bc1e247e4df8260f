package com.example.scrabal_app.Dynamic_Scrible

class DismissExportSafeRunnable(private val activity: Dynamic_scrible_Activity) : Runnable {
    override fun run() {
        // An unset export_dialog or a failing dismiss is caught and ignored here.
        try {
            if (activity.export_dialog.isShowing) {
                activity.export_dialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }
}
