/*
 * Checks the help screen under Robolectric: after full setup and after each tab tap, the web view
 * must have been asked for that tab's bundled asset page, and only that tab's text must carry the
 * highlight colour.
 */
package ge.com.crossrefandroid.activity

import android.webkit.WebView
import android.widget.Button
import androidx.core.content.ContextCompat
import ge.com.crossrefandroid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Nothing in the app opens HelpActivity: the host starts it directly. */
@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @Test
    fun opensOnTheFirstPageAndEachTabLoadsItsBundledPageAndTakesTheHighlight() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val web = shadowOf(help.findViewById<WebView>(R.id.webview))
        val tabs = linkedMapOf(R.id.btnHelp to "feed.html", R.id.btnTrade to "trade.html", R.id.btnDesc to "desc.html")
        fun check(selected: Int) {
            assertEquals("file:///android_asset/" + tabs[selected], web.lastLoadedUrl)
            // The shadow web view only records the requested URL, so opening the asset separately
            // proves the page really ships in the app's assets.
            help.assets.open(tabs[selected]!!).close()
            for (tab in tabs.keys) {
                val colour = if (tab == selected) R.color.appColor else R.color.appTitleColor
                assertEquals(ContextCompat.getColor(help, colour), help.findViewById<Button>(tab).currentTextColor)
            }
        }
        check(R.id.btnHelp)
        // Ending on the first tab again shows the highlight leaving a tab as well as arriving on
        // one.
        for (tab in listOf(R.id.btnTrade, R.id.btnDesc, R.id.btnHelp)) {
            help.findViewById<Button>(tab).performClick()
            check(tab)
        }
    }
}
