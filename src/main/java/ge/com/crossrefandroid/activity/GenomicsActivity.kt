/*
 * Shows a title overlay that fades out, then fetches the genomics rows from RestApiService and
 * builds one button for each distinct lcode. The rows are stored in
 * DataHelper.instance.arrFullData. onClickGeno scans that array again when a button is tapped. It
 * keeps that lcode's rows with distinct mcodes, opens PrimaryGenomicsActivity for several or
 * SecondaryGenomicsActivity for one, and logs the visit through DataHelper.addLog. Buttons exist
 * only after the fetch has filled arrFullData, so onClickGeno always reads the rows they came
 * from.
 */
package ge.com.crossrefandroid.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lorvetor.srivari.common.activity.BaseActivity
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.netwrok.RestApiService
import org.json.JSONException
import org.json.JSONObject

class GenomicsActivity : BaseActivity() {
    /**
     * Both getters call findViewById on every access, so they only work after setContentView has
     * run.
     */
    private val overlay get() = findViewById<View>(R.id.overlay)
    private val lytGenoHolder get() = findViewById<LinearLayout>(R.id.lytGenoHolder)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geno);
        overlay.findViewById<TextView>(R.id.txtMainTitle).text = "Genomics and Diagnostics Application Library"
        overlay.findViewById<ImageView>(R.id.imgCenter).setImageResource(R.drawable.ic_geno)
        // The overlay stays fully visible for 1000 ms, fades to transparent over 500 ms, and is
        // then set to GONE so the invisible view no longer sits over the screen.
        overlay.animate()
            .alpha(0.0f)
            .setStartDelay(1000)
            .setDuration(500)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    overlay.visibility = View.GONE
                }
            })
        showProgressBar()
        var restApi = RestApiService()
        restApi.getGenomicsList {
            // The progress bar is hidden first in the callback, whatever the response turns out to
            // be.
            hideProgressBar()
            try {
            if (it != null) {
                // Success is judged by the status field in the JSON body. Any other value shows
                // the body's message as a toast.
                if (it.getInt("status") == 200) {

                    // This replaces the shared array. onClickGeno filters this same array later.
                    DataHelper.instance.arrFullData = it.getJSONObject("data").getJSONArray("rows")
                    var arrTitle: MutableList<String> = mutableListOf()
                    var arrUsed:MutableList<String> = mutableListOf()
                    for (c in 0..DataHelper.instance.arrFullData.length() - 1) {
                        var items = DataHelper.instance.arrFullData.getJSONObject(c)
                        // arrUsed holds codes already seen, so each lcode gives one button in
                        // first-seen order. Rows without an lcode are skipped.
                        if (items.has("lcode") && items.getString("lcode") != null) {
                            if(arrUsed.contains(items.getString("lcode"))) continue
                            arrTitle.add(items.getString("lcode"))
                            arrUsed.add(items.getString("lcode"))
                        }
                    }

                    var inflator = LayoutInflater.from(applicationContext);

                    // One button per distinct lcode
                    for (title in arrTitle) {
                        val btn: Button
                        // The button is inflated against the holder without being attached, so it
                        // takes the holder's layout params and is attached once by addView.
                        btn = inflator.inflate(
                            R.layout.mainbutton,
                            lytGenoHolder,
                            false
                        ) as Button
                        btn.text = title
                        // The button itself is passed on, because onClickGeno filters rows by its
                        // text.
                        btn.setOnClickListener { onClickGeno(btn) }
                        lytGenoHolder.addView(btn)
                    }
                } else {
                    Toast.makeText(applicationContext, it.getString("message"), Toast.LENGTH_SHORT).show()
                }
            }else{
                Log.d("Network","Please try again")
            }
            }catch (e:JSONException){
            e.printStackTrace()
            Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onClick(v: View) {
        if (v.id == R.id.btnSample) {

        } else if (v.id == R.id.btnBack) {
            finish()
        }
    }

    /**
     * Opens the primary list when the tapped lcode has more than one distinct mcode, and the
     * secondary screen when it has exactly one.
     */
    fun onClickGeno(v: View) {
        (v as Button).isEnabled = false;

        // title is the button's CharSequence. It is compared to each row's lcode through toString.
        var title = v.getText()
        var arrList = arrayListOf<JSONObject>()
        var arrUsed:MutableList<String> = mutableListOf()
        for (c in 0..DataHelper.instance.arrFullData.length() - 1) {
            var items = DataHelper.instance.arrFullData.getJSONObject(c)
            if (items.has("lcode") && items.getString("lcode") == title.toString()) {
                // Only the first row for each mcode is kept, so arrList.size counts distinct
                // mcodes. For example, rows (A,m1), (A,m1), (A,m2) give a size of 2 and open the
                // primary list.
                if(arrUsed.contains(items.getString("mcode"))) continue
                arrList.add(items)
                arrUsed.add(items.getString("mcode"))
            }
        }

        v.setEnabled(true);

        // With no mcodes nothing opens, but the visit is still logged below.
        if (arrList.size > 1) {
            v.setEnabled(true);
            val intent = Intent(this, PrimaryGenomicsActivity::class.java)
            // The primary screen receives only the lcode text as its title.
            intent.putExtra("title", title)
            startActivity(intent)
        } else if (arrList.size == 1) {
            v.setEnabled(true);

            var items = arrList[0];
            val intent = Intent(this, SecondaryGenomicsActivity::class.java)
            intent.putExtra("mcode", items.getString("mcode"))
            // The lcode extra is the tapped row's lcode.
            intent.putExtra("lcode", items.getString("lcode"))
            startActivity(intent)
        }

        // The result field is the count of distinct mcodes and the search field is the lcode. The
        // subscreen is "primary" whichever screen was opened.
        var data= mapOf("screen" to "genomics","result" to arrList.size.toString(),"search" to title.toString(),"subscreen" to "primary","type" to "opened")
        DataHelper.instance.addLog(data);
    }
}
