/*
 * Walks the sales-rep lookup across its three screens under Robolectric. The picker result goes
 * back to the search screen with request code 11, and the search then opens the rep list, whose
 * cards are read back as flat text. The who helper repeats that flow with an injected picker
 * result so the failure cases stay short. Each failure must toast without starting another screen
 * or leaving the list busy.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Finding a sales rep: WhoActivity (started directly: nothing opens it), CountryActivity, RepListActivity. */
class RepTest : BackendTest() {
    /**
     * Collects every TextView's text depth-first in child order, so a card compares as one flat
     * list of labels and values; views that are neither groups nor text views add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    private fun who(country: String?, zip: String): WhoActivity {
        val who = start(WhoActivity::class.java)
        if (country != null) {
            who.findViewById<View>(R.id.btnVendor).performClick()
            // Hands back a picker result directly with request code 11 and the value extra,
            // skipping the picker screen; a null country skips this, so the search runs with none
            // picked.
            shadowOf(who).receiveResult(shadowOf(who).nextStartedActivity, 11, Intent().putExtra("value", country))
        }
        who.findViewById<EditText>(R.id.txtCode).setText(zip)
        who.findViewById<View>(R.id.btnSearch).performClick()
        return who
    }

    @Test
    fun countryAndCityShowTheMatchingRepsAsCards() {
        val who = start(WhoActivity::class.java)
        who.findViewById<View>(R.id.btnVendor).performClick()
        val pick = shadowOf(who).nextStartedActivity
        val countries = start(CountryActivity::class.java, pick)
        assertEquals("Select Country", countries.findViewById<TextView>(R.id.txtTitle).text.toString())
        val list = countries.findViewById<ListView>(R.id.list)
        waitFor { list.adapter != null }
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        assertEquals(listOf("USA", "Canada", "Europe", "Germany", "United Kingdom", "Japan"), items)
        // Position 0 is USA; the picker must finish with result code 11 so the search screen
        // accepts the returned intent.
        list.performItemClick(null, 0, 0)
        assertEquals(11, shadowOf(countries).resultCode)
        shadowOf(who).receiveResult(pick, 11, shadowOf(countries).resultIntent)

        who.findViewById<EditText>(R.id.txtCode).setText("Boston")
        who.findViewById<View>(R.id.btnSearch).performClick()
        val reps = start(RepListActivity::class.java, shadowOf(who).nextStartedActivity)
        val cards = reps.findViewById<ViewGroup>(R.id.lytContent)
        waitFor { cards.childCount > 0 }
        assertEquals(2, cards.childCount)
        assertEquals(listOf("Sales Representative", "Jane Miller", "Sales Role", "Account Manager", "Email", "jane.miller@reps.example",
            "Phone", "+1 617 555 0101"), texts(cards.getChildAt(0)))
        assertTrue(texts(cards.getChildAt(1)).contains("Raj Patel"))
        assertFalse(busy(reps))
    }

    @Test
    fun missingCountryOrCityOrNoMatchToasts() {
        for ((country, zip) in listOf(null to "Boston", "USA" to "")) {
            val w = who(country, zip)
            assertEquals("City or postal code cannot be empty!", waitForToast())
            assertNull(shadowOf(w).nextStartedActivity)
            ShadowToast.reset()
        }
        val reps = start(RepListActivity::class.java, shadowOf(who("Canada", "Boston")).nextStartedActivity)
        assertEquals("No sales representative found for Boston, Canada", waitForToast())
        // Runs pending main-looper work for 100 ms so any late card creation would show up before
        // the empty check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(0, reps.findViewById<ViewGroup>(R.id.lytContent).childCount)
        assertFalse(busy(reps))
    }
}
