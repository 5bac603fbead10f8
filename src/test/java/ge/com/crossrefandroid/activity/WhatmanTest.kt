/*
 * Robolectric tests for the Whatman screen and its slide-rule table. The first test clicks each of
 * four buttons in turn. For each one it checks the activity class or URL that the click launches,
 * then waits for a matching click record in the backend's analytics. The second test compares the
 * grade cells and header cells on screen against the bundled sliderule.json asset, including where
 * each header sits along the grade columns.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WhatmanTest : BackendTest() {
    @Test
    fun overlayFadesAndEachButtonLogsItsClickAndOpensItsScreen() {
        val whatman = overlayFades(WhatmanActivity::class.java)

        val buttons = listOf(
            Triple(R.id.btnSlideRule, "whatmanslider", SlideRuleActivity::class.java.name),
            Triple(R.id.btnSearch, "whatmansearch", ProductSearch::class.java.name),
            Triple(R.id.btnSample, "requestsample", "https://info.filtration.example/whatman-product-inquiries.html"),
            Triple(R.id.btnSelector, "whatmanfilterselector",
                "https://www.filtration.example/en/us/solutions/lab-filtration/whatman-filter-selector"))
        for ((id, subscreen, target) in buttons) {
            // Remember how many analytics records exist before this click, so the search below
            // only looks at records added after it.
            val before = backend.analytics.size
            whatman.findViewById<Button>(id).performClick()
            val next = waitForStart(whatman)
            // In-app screens are started with a component class name. The two link buttons start
            // no component, so their URL in the intent data is compared instead.
            assertEquals(target, next.component?.className ?: next.dataString)
            if (next.component == null) assertEquals(Intent.ACTION_VIEW, next.action)
            waitFor {
                backend.analytics.drop(before).any {
                    it["screen"] == "whatman" && it["subscreen"] == subscreen && it["type"] == "click"
                }
            }
        }
    }

    @Test
    fun slideRuleShowsTheGradeTableWithHeadersSpanningTheColumnsTheyCount() {
        val rule = start(SlideRuleActivity::class.java)
        // Run the pending main-thread work so the lists are filled and laid out before their
        // children are read.
        shadowOf(Looper.getMainLooper()).idle()
        val data = JSONObject(rule.assets.open("sliderule.json").bufferedReader().use { it.readText() })
        val headers = rule.findViewById<RecyclerView>(R.id.rvHeader)
        val columns = rule.findViewById<RecyclerView>(R.id.rvContent)
        val grades = data.getJSONArray("grades")
        assertEquals(grades.length(), columns.childCount)
        for (g in 0 until grades.length()) {
            val cell = columns.getChildAt(g).findViewById<TextView>(R.id.txtGrade)
            assertEquals(grades.getJSONObject(g).getString("grade"), cell.text.toString())
        }
        // Index of the first grade column under the current header. With header counts 3 and 2,
        // the headers span columns 0..2 and 3..4.
        var first = 0
        for (h in 0 until data.getJSONArray("headers").length()) {
            val header = data.getJSONArray("headers").getJSONObject(h)
            val view = headers.getChildAt(h)
            assertEquals(header.getString("header"), view.findViewById<TextView>(R.id.txtHeader).text.toString())
            val last = first + header.getInt("count") - 1
            // A header must start at the left edge of its first column and end at the right edge
            // of its last column.
            assertEquals(columns.getChildAt(first).left, view.left)
            assertEquals(columns.getChildAt(last).right, view.right)
            first = last + 1
        }
    }
}
