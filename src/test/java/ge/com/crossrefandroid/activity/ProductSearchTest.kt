/*
 * Exercises the part-number search screen against the test backend. Typing alone and the search
 * button both fill the result list, and a tapped row opens the product list screen with its code
 * and logs the search. A code with no match or a blank field empties the list. The shown helper
 * reads rows only when the screen is not busy, so waits never pass on a list that is still
 * loading.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import ge.com.crossrefandroid.BackendTest
import ge.com.crossrefandroid.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class ProductSearchTest : BackendTest() {
    private fun open() = start(ProductSearch::class.java)

    /** The part numbers the list shows, once the progress dialog no longer blocks the screen. */
    private fun shown(search: Activity): List<String>? {
        // Null means not ready yet, whether the progress dialog is up or no adapter is set; an
        // empty list is a distinct, finished result.
        if (busy(search)) return null
        val list = search.findViewById<ListView>(R.id.listResult)
        val adapter = list.adapter ?: return null
        return (0 until adapter.count).map {
            adapter.getView(it, null, list).findViewById<TextView>(R.id.txtItemName).text.toString()
        }
    }

    private fun type(search: Activity, text: String) = search.findViewById<EditText>(R.id.txtCode).setText(text)

    @Test
    fun typingOrSearchListsTheMatchesAndTappingOneOpensItAndLogsTheSearch() {
        val search = open()
        val both = listOf("Part Number :WM-1001-090", "Part Number :WM-1001-125")
        type(search, "wm-1001")
        waitFor { shown(search) == both }
        val list = search.findViewById<ListView>(R.id.listResult)
        // Clearing the adapter first means the second wait can only pass once the search button
        // has set a new one, not on the rows that typing produced.
        list.adapter = null
        search.findViewById<Button>(R.id.btnSearchProduct).performClick()
        waitFor { shown(search) == both }

        // Row 1 is the second match, so the tap below must pass that code on and log it as the
        // search.
        assertEquals("WM-1001-125", (list.getItemAtPosition(1) as JSONObject).getString("productcode"))
        val before = backend.analytics.size
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val next = waitForStart(search)
        assertEquals(WhatmanProductList::class.java.name, next.component!!.className)
        assertEquals("WM-1001-125", next.getStringExtra("code"))
        waitFor {
            backend.analytics.drop(before).any {
                it["screen"] == "whatman" && it["subscreen"] == "productsearch" && it["type"] == "search" &&
                    it["search"] == "WM-1001-125"
            }
        }
    }

    @Test
    fun noMatchOrARefusalEmptiesTheListAndARefusedSearchToastsTheServersMessage() {
        val search = open()
        type(search, "WM-1442")
        waitFor { shown(search)?.size == 1 }
        type(search, "ZZ-0000")
        waitFor { shown(search) == emptyList<String>() }
        type(search, "WM-1442")
        waitFor { shown(search)?.size == 1 }
        type(search, "")
        waitFor { shown(search) == emptyList<String>() }
        search.findViewById<Button>(R.id.btnSearchProduct).performClick()
        assertEquals("Enter a part number or product name", waitForToast())
        waitFor { shown(search) != null }
    }
}
