/*
 * Searches products by code. Every text change in the field, and the search button, sends the
 * current text to RestApiService.getWhatman. A 200 reply's data object goes to onTaskCompleted,
 * which fills the list from its rows array with AutoListAdapter and opens WhatmanProductList with
 * the productcode of the tapped row. Each keystroke starts its own request, and every callback
 * replaces the adapter, so the list shows whichever reply is handled last.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.AutoListAdapter
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.netwrok.RestApiService

import org.json.JSONException
import org.json.JSONObject

class ProductSearch: BaseActivity() {
    private val txtCode get() = findViewById<EditText>(R.id.txtCode)
    private val listResult get() = findViewById<ListView>(R.id.listResult)

    /**
     * The rows are copied into arrayList, and the click listener captures that same list, so a
     * tapped position maps to the row the adapter shows.
     */
    fun onTaskCompleted(jobj : JSONObject?) {
        try {
            // Callers pass the result of getJSONObject, which is never null. A missing "rows" key
            // throws JSONException, which the catch below turns into an empty list.
            val arr = jobj!!.getJSONArray("rows")
            val arrayList = ArrayList<JSONObject>(arr.length())
           for (i in 0 until arr.length()) {
               arrayList.add(arr.getJSONObject(i))
            }
            var arrAdapter = AutoListAdapter(this, R.layout.dropdownlayout, arrayList)
            listResult.adapter = arrAdapter

            // The listener is replaced each time results arrive, so it always refers to the latest
            // rows.
            listResult.onItemClickListener = object : AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val obj = arrayList[position]
                    var code = obj.getString("productcode")
                    val intent = Intent(this@ProductSearch, WhatmanProductList::class.java)
                    intent.putExtra("code", code)
                    startActivity(intent)
                    // The search is logged with the tapped product code after the product screen
                    // has been started.
                    DataHelper.getInstance().addLog(mapOf(
                            "search" to code.toString(),
                            "screen" to "whatman",
                            "subscreen" to "productsearch",
                            "type" to "search"))
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Malformed data clears the list instead of leaving stale rows visible.
            listResult.adapter = AutoListAdapter(this, R.layout.dropdownlayout, ArrayList(0))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_search)
        title = "Search By Product"
        txtCode.addTextChangedListener(object : TextWatcher {
            // Each call shows the progress bar and sends one request, and each reply hides it.
            // Typing "abc" fires three requests, for "a", "ab" and "abc".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                showProgressBar()
                RestApiService().getWhatman(txtCode.text.toString(), { result: JSONObject? ->
                    hideProgressBar()
                    try {
                        if (result != null) {
                            if (result.getInt("status") == 200) {
                                onTaskCompleted(result.getJSONObject("data"))
                            } else {
                                // While typing, a non-200 reply silently empties the list; the
                                // button path below shows the server message instead.
                                val arrayList = ArrayList<JSONObject>(0)
                                val arrAdapter = AutoListAdapter(this@ProductSearch, R.layout.dropdownlayout, arrayList)
                                listResult.adapter = arrAdapter
                            }
                        } else {
                            // A null result leaves the current list unchanged and is only logged.
                            Log.d("Network", "Please try again")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                })
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    fun onClick(view: View){
        if(view.id == R.id.btnBack){
            finish()
        }
        else if (view.id ==  R.id.btnSearchProduct) {
            showProgressBar()
            // Same request as the text watcher, but triggered explicitly; it sends the current
            // text even when the field is empty.
            RestApiService().getWhatman(txtCode.text.toString(), { result: JSONObject? ->
                hideProgressBar()
                try {
                    if (result != null) {
                        if (result.getInt("status") == 200) {
                            onTaskCompleted(result.getJSONObject("data"))
                        } else {
                            // A non-200 reply keeps the existing list and shows the server's
                            // message.
                            Toast.makeText(applicationContext, result.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Log.d("Network", "Please try again")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            })
        }
    }
}
