/*
 * Fills a ListView through GenoListAdapter from one of two DataHelper lists, chosen by the boolean
 * "search" extra. Opening the screen logs the row count. Selecting a row logs its title and opens
 * GenoProductListDetail with the row's position and the same search flag.
 */
package ge.com.crossrefandroid.activity

import android.os.Bundle
import android.view.View
import com.lorvetor.srivari.common.activity.BaseActivity
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.GenoListAdapter
import org.json.JSONArray
import org.json.JSONObject
import android.content.Intent
import android.widget.ListView

class GenomicsListActivity : BaseActivity() {
    private val lstGeno get() = findViewById<ListView>(R.id.lstGeno)
    /**
     * This list backs the adapter and is what onItemSelect indexes by position.
     */
    val listdata: ArrayList<JSONObject> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_geno)

            var items = JSONArray()
            // Either list must contain a "rows" array, or getJSONArray throws.
            if (intent.getBooleanExtra("search", false)) {
                items = DataHelper.instance.arrSearchGenoList.getJSONArray("rows")
            } else {
                items = DataHelper.instance.arrGenoList.getJSONArray("rows")
            }
            // The list is cleared before refilling, so rows are not doubled if it is filled again.
            listdata.clear()
            if (items != null) {
                for (i in 0..items!!.length() - 1) {
                    listdata.add(items.getJSONObject(i))
                }
            }
            var listAdapter = GenoListAdapter(listdata, this)
            lstGeno.setAdapter(listAdapter)
            listAdapter.notifyDataSetChanged()


        var data= mapOf("screen" to "genomics","result" to listdata.size.toString(),"subscreen" to "articles","search" to "articles","type" to "opened")
        DataHelper.instance.addLog(data);


    }

    fun onItemSelect(position: Int) {

        // position indexes listdata directly. A row without a title throws JSONException.
        val title = listdata[position].getString("title")
        var data= mapOf("screen" to "genomics","result" to title,"subscreen" to "viewed","search" to "viewed","type" to "click")
        DataHelper.instance.addLog(data);


        val intent = Intent(this, GenoProductListDetail::class.java)
        // Only the position and the list it indexes are passed on, not the row itself.
        intent.putExtra("index", position)
        // The same search flag is forwarded, so the receiver can tell which list the index refers
        // to.
        intent.putExtra("search", getIntent().getBooleanExtra("search", false))
        startActivity(intent)
    }

    fun onClick(v: View) {
        if (v.id == R.id.btnBack) {
            finish()
        }
    }
}
