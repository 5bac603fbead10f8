/*
 * Shows the topics of one "mcode" group passed in the launching intent and lets the user build a
 * shared topic selection held in DataHelper.instance. It then counts how many rows of a genomics
 * search mark each topic. onCreate sets the title and the button label, builds the topic list with
 * updateIData, then runs updateData. updateData joins the selected codes, calls
 * RestApiService.searchGenomics and writes a per-topic "count" into the JSONObjects the list
 * adapter shows. DataHelper.instance.arrGenoList keeps the last search result, and both the
 * article-count label and the Show button depend on it.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.GenoSecondaryListAdapter
import ge.com.crossrefandroid.model.netwrok.RestApiService

import org.json.JSONObject

class SecondaryGenomicsActivity : BaseActivity() {


    /**
     * Topics of the current group in list order; updateData writes each entry's "count" in place
     * and then builds a new adapter over this list.
     */
    var arrList = arrayListOf<JSONObject>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_secondary_geno)

        val txtName = findViewById<TextView>(R.id.txtName)
        // The group code becomes the title text, and updateIData reads it back from the TextView,
        // so the title doubles as the filter key.
        val sName = intent.getStringExtra("mcode")
        txtName.text = sName

        // This runs before the list is built, so the label reads "Select topics" unless DataHelper
        // still holds rows and a selection from earlier.
        setProductCount()
        updateIData()
        updateData()
    }
    /**
     * Rebuilds arrList from the full data, keeping items whose "mcode" equals the title, and keeps
     * only the first item for each "name". Example: items in group M named A, A, B give [A, B]. It
     * then logs the opening and installs a fresh adapter.
     */
    fun updateIData() {
        val txtName = findViewById<TextView>(R.id.txtName)
        val name =  txtName.text

        arrList = arrayListOf<JSONObject>()
        val itemList = mutableListOf<String>()
        val arrOfData = DataHelper.instance.arrFullData

        for (i in 0 until arrOfData.length()) {
            val item = arrOfData.getJSONObject(i)
            if(item.has("mcode")) {
                val md = item.getString("mcode")
                // contentEquals compares the String with the TextView's CharSequence character by
                // character, so the text need not be a String.
                if(md.contentEquals(name)) {
                    val key = item.getString("name")
                    if (itemList.contains(key) == false) {
                        // Removes any count left by an earlier search, so numbers appear only once
                        // updateData fills them in.
                        item.remove("count")
                        arrList.add(item)
                        itemList.add(key)
                    }
                }

            }
        }

        val log = mapOf("screen" to "genomics",
            "result" to arrOfData.length().toString(),
            "subscreen" to "secondary",
            "type" to "opened",
            "search" to name.toString())

        DataHelper.instance.addLog(log)

        val adapter = GenoSecondaryListAdapter(arrList, this)
        val listView = findViewById<ListView>(R.id.lstOnOff)
        listView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Adds or removes one topic, keyed by its "code". arrSelectedIndex holds the codes and
     * arrSelectedItems holds the matching objects at the same positions, so both lists change
     * together. Adding a code already present or removing an absent one changes nothing.
     */
    fun selectionCellResponse(jsonObject: JSONObject, action: String) {
        val code = jsonObject.getString("code")
        if (action == "add" && DataHelper.instance.arrSelectedIndex.contains(code) == false) {
            DataHelper.instance.arrSelectedIndex.add(code)
            DataHelper.instance.arrSelectedItems.add(jsonObject)
        } else if (action == "remove" && DataHelper.instance.arrSelectedIndex.contains(code)) {
            // One index serves both lists, which is correct only while they stay aligned position
            // for position.
            val index = DataHelper.instance.arrSelectedIndex.indexOf(code)
            if (index > -1) {
                DataHelper.instance.arrSelectedIndex.removeAt(index)
                DataHelper.instance.arrSelectedItems.removeAt(index)
            }
        }
        // An emptied selection leaves the screen as Clear does; updateData sends nothing for it.
        if (DataHelper.instance.arrSelectedIndex.isEmpty()) { setProductCount(); updateIData() }
        updateData()
    }
    /**
     * Clears the stored result first, so the label and the Show button see no rows until a new
     * response arrives. It then joins the selected codes with commas; for example, "A1" and "B2"
     * give "A1,B2".
     */
    fun updateData() {
        DataHelper.instance.arrGenoList = JSONObject()

        var codes = ""

        for(obj in DataHelper.instance.arrSelectedItems) {
            if(codes != "") {
                codes = codes + ","
            }
            codes = codes + obj.getString("code")
        }
        // With no selection it sends no request, shows no progress bar and leaves the counts
        // untouched.
        if (codes == "") return
        showProgressBar()
        val service = RestApiService()
        // A null response is only logged. Any other status sets every count and the label to 0,
        // and status 200 stores "data" and computes the counts.
        service.searchGenomics(codes) { response ->
            hideProgressBar()
            if (response != null) {
                if (response.getInt("status") == 200) {

                    try {
                        val data = response.getJSONObject("data")
                        // The result is stored before its rows are read, so the Show button can
                        // open the results even if counting fails later.
                        DataHelper.instance.arrGenoList = data
                        if (data.has("rows")) {
                            val values = data.getJSONArray("rows")

                            // Count the rows that mark this topic's code with "X"
                            for (obj in arrList) {
                                if (obj.has("code")) {
                                    val code = obj.getString("code")
                                    obj.put("count", 1)
                                    var count = 0
                                    // Counts rows whose value under the topic's code is "X" or
                                    // "x". For example, rows {A1:"X"}, {A1:"x"} and {A1:""} give
                                    // topic A1 a count of 2.
                                    for (i in 0 until values.length()) {
                                        val item = values.getJSONObject(i)
                                        if (item.has(code)) {
                                            if (item.getString(code) == "X" || item.getString(code) == "x") {
                                                count += 1
                                            }
                                        }
                                    }
                                    obj.put("count", count)
                                }
                            }

                        }

                                    // The logged "result" is the number of selected codes, not the
                                    // number of rows.
                                    val log = mapOf("screen" to "genomics",
                                        "result" to DataHelper.instance.arrSelectedIndex.size.toString(),
                                        "subscreen" to "filter",
                                        "type" to "search",
                                        "search" to "onoff")

                                    DataHelper.instance.addLog(log)

                        val adapter = GenoSecondaryListAdapter(arrList, this)
                        val listView = findViewById<ListView>(R.id.lstOnOff)
                        listView.adapter = adapter
                        adapter.notifyDataSetChanged()
                    } catch (ex: Exception) {
                        // Any exception while reading the response sets every count to 0 and still
                        // rebuilds the list.
                        Log.d("dd", ex.localizedMessage)
                        for (obj in arrList) {
                            val code = obj.getString("code")
                            obj.put("count", 0)
                        }

                        val adapter = GenoSecondaryListAdapter(arrList, this)
                        val listView = findViewById<ListView>(R.id.lstOnOff)
                        listView.adapter = adapter
                        adapter.notifyDataSetChanged()
                        Log.d("dd", ex.localizedMessage)
                    }
                    // After success or a caught failure, the label is recomputed from whatever
                    // arrGenoList now holds.
                    setProductCount()
                } else {

                    for (obj in arrList) {
                        val code = obj.getString("code")
                        obj.put("count", 0)

                    }

                    val adapter = GenoSecondaryListAdapter(arrList, this)
                    val listView = findViewById<ListView>(R.id.lstOnOff)
                    listView.adapter = adapter
                    adapter.notifyDataSetChanged()
                    val btnProd = findViewById<Button>(R.id.btnAvaiable)
                    btnProd.setText("0 articles available")
                }
            } else {
                Log.d("Geno", "Please try again")
            }
        }
    }

    /**
     * Show does nothing without a selection or without stored "rows". Clear replaces both
     * selection lists with empty ones, so the label falls back to "Select topics" and updateIData
     * strips the counts.
     */
    fun onClick(view: View) {
        if(view.id == R.id.btnBack) {
            finish()
        } else if(view.id == R.id.btnShow) {
            if(DataHelper.instance.arrSelectedIndex.size <= 0) return
            if(DataHelper.instance.arrGenoList != null && DataHelper.instance.arrGenoList.has("rows")){
                val intent = Intent(this, GenomicsListActivity::class.java)
                startActivity(intent)
            }
        } else if(view.id == R.id.btnClear) {
            DataHelper.instance.arrSelectedIndex = arrayListOf()
            DataHelper.instance.arrSelectedItems = arrayListOf()
            setProductCount()
            updateIData()

        }
    }



    /**
     * The label shows the row count of the last search only when rows exist and at least one topic
     * is selected. For example, 12 rows give "12 articles available".
     */
    fun setProductCount() {
        var count = ""
        if(DataHelper.instance.arrGenoList.has("rows") && DataHelper.instance.arrSelectedItems.size > 0) {
            val arrRow =  DataHelper.instance.arrGenoList.getJSONArray("rows")
            count = arrRow.length().toString()  + " articles available"


            val btnProd = findViewById<Button>(R.id.btnAvaiable)
            btnProd.setText(count)
        } else {
            val btnProd = findViewById<Button>(R.id.btnAvaiable)
            btnProd.setText("Select topics")
        }
    }
}
