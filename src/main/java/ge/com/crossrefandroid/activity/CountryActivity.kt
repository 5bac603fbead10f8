/*
 * Fetches the country list from the REST service, shows it in a list, and hands the tapped country
 * back to the calling screen. onCreate shows the progress bar and starts the countries request.
 * Its callback hides the bar, takes the "Country" text from each entry of the "data" array and
 * binds those strings to a CustomListAdapter. A tap returns the string in the "value" extra with
 * result code 11, while onClick closes with result code 21 and no value.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.CustomListAdapter
import ge.com.crossrefandroid.model.netwrok.RestApiService

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CountryActivity: BaseActivity() {
    /**
     * Set in onCreate before the request starts, so the non-null assertions in the callback hold
     * as long as the layout has a view with id list.
     */
    var listView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_type)

        this.findViewById<TextView>(R.id.txtTitle).setText("Select Country")
        listView = findViewById(R.id.list)

        showProgressBar()
        RestApiService().countries() { response ->
            hideProgressBar()
            try {
                // A null response only logs a message, leaving the list empty and the screen open.
                if (response != null) {
                    val status = response.getInt("status")
                    if (status == 200) {
                        val data: JSONArray = response.getJSONArray("data")
                        val items: MutableList<String> = ArrayList(data.length())
                        for (i in 0 until data.length()) {
                            if (data.getJSONObject(i).has("Country")) {
                                val item = data.getJSONObject(i).getString("Country")
                                // Entries without a "Country" key, or whose value is "null" or
                                // "-", are skipped, so positions in items can differ from indexes
                                // in data; for example, three entries with the middle one "-" give
                                // a two-item list.
                                if (item != null && item != "null" && item != "-") {
                                    items.add(item)
                                }
                            }
                        }
                        val customAdapter: CustomListAdapter = CustomListAdapter(
                            this@CountryActivity,
                            R.layout.dropdownlayout, items
                        )
                        listView!!.adapter = customAdapter
                        listView!!.onItemClickListener =
                            AdapterView.OnItemClickListener { parent, view, position, id ->
                                val value: String = items.get(position)
                                val intent: Intent = Intent()
                                intent.putExtra("value", value)
                                // 11 is a result code rather than a request code, and the caller
                                // checks resultCode to pick up the country.
                                setResult(11, intent)
                                finish()
                            }
                    } else {
                        Toast.makeText(
                            applicationContext,
                            response.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Log.d(
                        "Vendor",
                        "Please try again"
                    )
                }
            } catch (e: JSONException) {
                // A missing status or data key, or a non-object entry, lands here before the
                // adapter is set, so no list is shown.
                e.printStackTrace()
            }
        }
    }

    fun onClick(view: View?) {
        setResult(21, Intent())
        finish()
    }
}
