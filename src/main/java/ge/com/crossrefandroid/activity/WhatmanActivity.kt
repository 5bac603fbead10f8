/*
 * Shows the Whatman landing screen, fading out a title overlay after a short delay and then
 * routing button taps. Each action button first records a map with the keys screen, subscreen and
 * type through DataHelper. It then either starts another activity (SlideRuleActivity or
 * ProductSearch) or opens a web page with an ACTION_VIEW intent. The back button only finishes.
 */
package ge.com.crossrefandroid.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper

class WhatmanActivity : AppCompatActivity() {
    /**
     * A getter property, so every use calls findViewById again; it works only after setContentView
     * has run in onCreate.
     */
    private val overlay get() = findViewById<View>(R.id.overlay)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whatman)
        // The "\n" splits the title across two lines of the overlay's TextView.
        overlay.findViewById<TextView>(R.id.txtMainTitle).text="Whatman \n Filtration"
        overlay.findViewById<ImageView>(R.id.imgCenter).setImageResource(R.drawable.ic_whatman)
        // Waits 1000 ms, then fades the overlay to fully transparent over 500 ms, so it is gone
        // about 1.5 s after creation.
        overlay.animate().alpha(0f).setStartDelay(1000).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Setting GONE after the fade removes the transparent overlay from layout, so it
                // no longer covers or catches touches on the buttons underneath.
                overlay.visibility = View.GONE
            }
        })
    }

    /**
     * Dispatches on the clicked view's id. Every branch except back logs an event with screen
     * "whatman" and a subscreen naming the action, before it navigates.
     */
    fun onClick(view: View) {
        if (view.id == R.id.btnSlideRule) {
            val logData = mapOf(
                "screen" to "whatman",
                "subscreen" to "whatmanslider",
                "type" to "click")
            DataHelper.getInstance().addLog(logData)
            val i: Intent = Intent(this, SlideRuleActivity::class.java)
            startActivity(i)
        } else if (view.id == R.id.btnSearch) {
            val logData = mapOf(
                "screen" to "whatman",
                "subscreen" to "whatmansearch",
                "type" to "click")
            DataHelper.getInstance().addLog(logData)
            val i: Intent = Intent(this, ProductSearch::class.java)
            startActivity(i)
        } else if (view.id == R.id.btnSample) {
            val logData = mapOf(
                "screen" to "whatman",
                "subscreen" to "requestsample",
                "type" to "click")
            DataHelper.getInstance().addLog(logData)
            // Hands the URL to whatever app handles ACTION_VIEW, usually a browser; this screen
            // stays on the back stack.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://info.filtration.example/whatman-product-inquiries.html"))
           startActivity(intent)

        } else if (view.id == R.id.btnSelector) {
            val logData = mapOf(
                "screen" to "whatman",
                "subscreen" to "whatmanfilterselector",
                "type" to "click")
            DataHelper.getInstance().addLog(logData)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.filtration.example/en/us/solutions/lab-filtration/whatman-filter-selector"))
            startActivity(intent)

        } else if (view.id == R.id.btnBack) {
            // Back logs nothing and just closes this screen.
            finish()
        }
    }


}
