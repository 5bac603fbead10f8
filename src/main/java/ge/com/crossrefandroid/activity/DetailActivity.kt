/*
 * Shows a title and body text passed in the starting Intent's title and text extras; any click
 * closes it.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import ge.com.crossrefandroid.R

class DetailActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        val txtTitle: TextView = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = intent.getStringExtra("title")
        val txtSubTitle: TextView = findViewById<TextView>(R.id.txtSubTitle)
        txtSubTitle.text = intent.getStringExtra("text")
    }

    /**
     * Every click closes the screen, whatever the view, and the view may be null.
     */
    fun onClick(view: View?) {
        finish()
    }
}
