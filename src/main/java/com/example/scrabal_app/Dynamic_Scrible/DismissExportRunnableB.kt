package com.example.scrabal_app.Dynamic_Scrible

class DismissExportRunnableB(private val activity: Dynamic_scrible_Activity) : Runnable {
    override fun run() {
        // Dismisses only a visible dialog; export_dialog must be non-null.
        if (activity.export_dialog!!.isShowing) {
            activity.export_dialog!!.dismiss()
        }
    }
}
