/*
 * Shows the distinct entries of DataHelper.arrFullData whose lcode equals the title passed in the
 * intent, keeping only the first entry for each mcode, through GenoPrimaryListAdapter. Selecting
 * an entry opens SecondaryGenomicsActivity with that mcode and the title as lcode. The search
 * button sends the typed code to searchGenoList. onTaskCompleted stores the parsed reply in
 * DataHelper and opens GenomicsListActivity only when it has rows.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.GenoPrimaryListAdapter
import ge.com.crossrefandroid.model.netwrok.RestApiService

import java.util.HashMap

import org.json.JSONObject

class PrimaryGenomicsActivity: BaseActivity() {
    private val txtTitle get() = findViewById<TextView>(R.id.txtTitle)
    private val lstPrimary get() = findViewById<ListView>(R.id.lstPrimary)
    private val txtCode get() = findViewById<EditText>(R.id.txtCode)

    /**
     * The selection listener indexes this list by position, so it must keep the same order as the
     * adapter built from it.
     */
    var arrList: ArrayList<JSONObject> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_primary_geno)
        txtTitle.text = intent.getStringExtra("title")
        var title = txtTitle.text
        val arrUsed = mutableListOf<String>()
        // When arrFullData is null, the list stays empty and the screen shows no rows.
        if(DataHelper.getInstance().arrFullData != null) {

            arrList = arrayListOf()
            DataHelper.getInstance().arrFullData.let {
                // For an empty array the range 0..-1 is empty, so the loop body never runs.
                for(i in 0..(it.length() - 1)){
                    var nObj = it.getJSONObject(i)
                    if(nObj.has("lcode")){
                        var ccode = nObj.getString("lcode")
                        // Example: with title "A", entries (A,1), (A,1), (A,2) as (lcode,mcode)
                        // yield two rows, for mcode 1 and 2. Any entry whose lcode matches must
                        // also carry mcode, or getString throws.
                        if(ccode.contentEquals(title) && !arrUsed.contains(nObj.getString("mcode")))
                        {
                            arrList.add(nObj)
                            arrUsed.add(nObj.getString("mcode"))
                        }
                    }
                }
            }
        }
        var adapter = GenoPrimaryListAdapter(arrList, this)
        lstPrimary.adapter = adapter

        lstPrimary.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                onItemSelect(arrList.get(position))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })

    }

    fun onItemSelect(jsonObject: JSONObject){
        var intent = Intent(this, SecondaryGenomicsActivity::class.java)
        intent.putExtra("mcode", jsonObject.getString("mcode"))
        // lcode is the title text, which is the same value used as the filter above.
        intent.putExtra("lcode", txtTitle.text.toString())
        startActivity(intent)
    }

    fun onClick(view: View){
        if(view.id ==  R.id.btnBack){
            finish()
        }
        else if(view.id ==  R.id.btnSearch){
            showProgressBar()
            var params = HashMap<String, String>()
            params["search"] = txtCode.text.toString()
            RestApiService().searchGenoList(params) { result -> onTaskCompleted(result, "search") }
        }
    }

    public fun onTaskCompleted(result: Any?, type: String?) {
        // The search field is cleared before parsing, whatever the outcome.
        txtCode.setText("")
        try {
            hideProgressBar()
            // A null result becomes the string "null", which JSONObject rejects; that lands in the
            // catch and shows "No Data Found".
            val jsonObject = JSONObject(result.toString())
            // The reply is kept on DataHelper; the intent below carries only the search flag, not
            // the data.
            DataHelper.getInstance().arrSearchGenoList = jsonObject
            // This local arrList shadows the property and refers to the search reply, not the
            // primary list.
            val arrList =
                    DataHelper.getInstance().arrSearchGenoList
            // A reply missing "rows", or with an empty rows array, counts as no data.
            if (arrList != null && arrList.has("rows") && arrList.getJSONArray("rows").length() > 0) {
                val intent = Intent(this, GenomicsListActivity::class.java)
                intent.putExtra("search", true)
                startActivity(intent)
            } else {
                showToast("No Data Found")
            }
        } catch (e: Exception) {
            showToast("No Data Found")
        }
    }

}
