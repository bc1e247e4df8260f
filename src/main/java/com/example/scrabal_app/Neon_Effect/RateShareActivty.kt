/*
 * A full-screen screen whose methods each take a View, the form used for layout click handlers.
 * Crosss and Homee simply close it. RateUS opens the store listing for this app's package and then
 * closes. Sharee sends a fixed plain-text message with ACTION_SEND and then closes. Gallery opens
 * GallaryActivity but stays open, so backing out of the gallery returns here.
 */
package com.example.scrabal_app.Neon_Effect

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.example.scrabal_app.MyGallery.GallaryActivity
import com.example.scrabal_app.R

class RateShareActivty : AppCompatActivity() {
    fun Crosss(view: View) {
        finish()
    }

    fun RateUS(view: View) {
        // The link is built from packageName at run time, so it follows whatever package id the
        // installed app has.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        )
        finish()
    }

    fun Sharee(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "Hey Checkout My New Amazing #Neon #Glowing #Light #Effect #Animation #Video with this app. You can free download it from Google Play Store here https://play.google.com/store/apps/details?id=com.neon.scribble.animations"
        )
        intent.type = "text/plain"
        startActivity(intent)
        finish()
    }

    fun Gallery(view: View) {
        // No finish() here, unlike the other actions.
        startActivity(Intent(this, GallaryActivity::class.java))
    }

    fun Homee(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_share_activty)
        // The full-screen flag is set after the layout is inflated; both arguments are the same
        // flag, so only that bit is changed.
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
    }
}
