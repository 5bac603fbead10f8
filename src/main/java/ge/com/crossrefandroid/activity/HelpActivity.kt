/*
 * Shows bundled HTML help pages in a WebView, starting with feed.html. Three tab buttons switch
 * between the feed, trade and desc pages. onClick first resets all three tab colours, then
 * recolours only the tapped tab and loads its page.
 */
package ge.com.crossrefandroid.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ge.com.crossrefandroid.R

class HelpActivity : AppCompatActivity() {
    /**
     * This is set in onCreate, and onClick dereferences it with !!, so onClick depends on onCreate
     * having run first.
     */
    var mWebView: WebView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        mWebView = findViewById(R.id.webview)
        // JavaScript is enabled before the first load so the asset pages' scripts can run.
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.loadUrl("file:///android_asset/feed.html");
    }

    fun onClick(v: View) {
        // Reset all tab colours before highlighting the selected one
        findViewById<Button>(R.id.btnHelp).setTextColor(ContextCompat.getColor(applicationContext, R.color.appTitleColor))
        findViewById<Button>(R.id.btnTrade).setTextColor(ContextCompat.getColor(applicationContext, R.color.appTitleColor))
        findViewById<Button>(R.id.btnDesc).setTextColor(ContextCompat.getColor(applicationContext, R.color.appTitleColor))

        // The back button also goes through the colour reset above before the activity finishes.
        if (v.id == R.id.btnBack) {
            finish()
        } else if (v.id == R.id.btnHelp) {
            (v as Button).setTextColor(ContextCompat.getColor(applicationContext, R.color.appColor))
            mWebView!!.loadUrl("file:///android_asset/feed.html");
        } else if (v.id == R.id.btnTrade) {
            (v as Button).setTextColor(ContextCompat.getColor(applicationContext, R.color.appColor))
            mWebView!!.loadUrl("file:///android_asset/trade.html");
        } else if (v.id == R.id.btnDesc) {
            (v as Button).setTextColor(ContextCompat.getColor(applicationContext, R.color.appColor))
            mWebView!!.loadUrl("file:///android_asset/desc.html");
        }
    }
}
