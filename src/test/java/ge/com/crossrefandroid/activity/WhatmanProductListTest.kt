/*
 * Exercises the product detail screen opened with a product code extra. It loads rows from the
 * test backend into a container of label-value rows. The first row's tap and the request button
 * open links, and export writes an HTML file and offers it through a send chooser. An unknown code
 * toasts and leaves the container empty. The rows helper reads each row's first and third children
 * and ignores the one between.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WhatmanProductListTest : BackendTest() {
    private fun open(code: String): Activity {
        // Builds by hand the intent the product search screen sends, carrying only the code extra
        // the screen reads.
        val intent = Intent(RuntimeEnvironment.getApplication(), WhatmanProductList::class.java).putExtra("code", code)
        return start(WhatmanProductList::class.java, intent)
    }

    private fun content(list: Activity) = list.findViewById<LinearLayout>(R.id.lytContent)

    /** Each shown row as label to value. */
    private fun rows(list: Activity) = (0 until content(list).childCount).map {
        val row = content(list).getChildAt(it) as LinearLayout
        (row.getChildAt(0) as TextView).text.toString() to (row.getChildAt(2) as TextView).text.toString()
    }

    @Test
    fun showsTheProductsRowsAndTheProductcodeRowAndRequestOpenTheirLinks() {
        val list = open("WM-1442-070")
        waitFor { rows(list).isNotEmpty() }
        assertEquals("Grade 42 ashless filter paper, 70 mm", list.findViewById<TextView>(R.id.txtTitleHeader).text.toString())
        // Product Code comes first, ahead of the product's own properties, which is why child 0 is
        // the linked row below.
        assertEquals(listOf("Product Code" to "WM-1442-070", "Grade" to "42", "Diameter" to "70 mm",
            "Pore Size" to "2.5 um", "Quantity" to "100 / pack"), rows(list))

        // A property row tap must start nothing; only the code row opens the product's web page
        // and logs a link event.
        content(list).getChildAt(1).performClick()
        assertNull(shadowOf(list).nextStartedActivity)
        val before = backend.analytics.size
        content(list).getChildAt(0).performClick()
        val link = waitForStart(list)
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://products.example/wm-1442-070", link.dataString)
        waitFor { backend.analytics.drop(before).any { it["screen"] == "whatman" && it["subscreen"] == "link" } }

        list.findViewById<Button>(R.id.btnReq).performClick()
        val request = waitForStart(list)
        assertEquals(Intent.ACTION_VIEW, request.action)
        assertEquals("https://info.filtration.example/whatman-product-inquiries.html", request.dataString)
    }

    @Test
    fun exportWritesDataHtmlAndOffersItThroughTheFileProviderInASendChooser() {
        // Saves an email in the app's preferences so export can address the mail to it; commit
        // writes synchronously before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("ge", Context.MODE_PRIVATE).edit()
            .putString("email", "anna.berg@northwind.example").commit()
        val list = open("WM-1001-090")
        waitFor { rows(list).isNotEmpty() }
        list.findViewById<Button>(R.id.btnExport).performClick()
        val chooser = waitForStart(list)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/html", send.type)
        assertArrayEquals(arrayOf("anna.berg@northwind.example"), send.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI must come from the file provider authority and its files path, so the receiving
        // app can read the file through a content grant.
        assertEquals("content://ge.com.crossrefandroid.fileprovider/files/data.html", uri.toString())
        val html = File(list.getExternalFilesDir(null), "data.html").readText()
        // Every shown label and value must appear in the export, each closing an h5 element.
        for ((name, value) in rows(list)) assertTrue(html.contains("$name</h5>") && html.contains("$value</h5>"))
        // The export must also contain the product's descriptive text.
        assertTrue(html.contains("Grade 1 qualitative filter paper, 90 mm"))
    }

    @Test
    fun anUnknownCodeToastsTheServersMessageAndShowsNoRows() {
        val list = open("WM-0000-000")
        // The toast carries the backend's message naming the unknown code, and no row is added.
        assertEquals("No Whatman product found for WM-0000-000", waitForToast())
        assertEquals(0, content(list).childCount)
    }
}
