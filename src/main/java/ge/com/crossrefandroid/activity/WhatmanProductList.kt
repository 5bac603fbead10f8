/*
 * Shows the detail of one Whatman product as a two-column table and can export the same table as
 * an HTML e-mail attachment. onCreate fetches the detail for the "code" extra through
 * RestApiService and passes the "data" object to onTaskCompleted. That method builds native rows
 * in lytContent and, in the same loop, builds htmlText and records url from the "producturl"
 * column. onClick then uses the shared fields: export writes htmlText to a file and shares it, and
 * tapping the product-code row opens url. Both do anything useful only after onTaskCompleted has
 * filled them.
 */
package ge.com.crossrefandroid.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.netwrok.RestApiService

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WhatmanProductList : AppCompatActivity(), View.OnClickListener {
    /**
     * Filled by onTaskCompleted and read by email(); before the response arrives it is empty, so
     * an early export writes an empty file.
     */
    var htmlText: String = ""
    /**
     * Stays "" until a "producturl" column appears, and onClick ignores product-code taps while it
     * is empty.
     */
    var url: String = ""

    /**
     * Only the first object in "rows" is displayed. The "columns" array drives which fields
     * appear, in what order and under what label, matched by each column's "code" key.
     */
    fun onTaskCompleted(jsonObject: JSONObject) {
        val lytContent: LinearLayout =
            findViewById<LinearLayout>(R.id.lytContent)
        // Clears any rows from an earlier call before the new table is built.
        lytContent.removeAllViews()
        try {
            val productData: JSONArray = jsonObject.getJSONArray("rows")
            val columnsData: JSONArray = jsonObject.getJSONArray("columns")
            // With no rows, htmlText is not reset, so the closing tags at the end are appended to
            // whatever it already held.
            if (productData.length() > 0) {
                val obj: JSONObject = productData.getJSONObject(0)
                findViewById<TextView>(R.id.txtTitleHeader).setText(
                    obj.getString(
                        "productname"
                    )
                )
                htmlText =
                    "<html><head><style>h5{margin: 0 !important;padding: 12px !important;font-family: sans-serif;font-size: 14;}</style></head><body style=\"margin:40px\"><h4>Please find the whatman search data below</h4><br><br>"
                htmlText =
                    htmlText + "<h4>" + TextUtils.htmlEncode((findViewById<TextView>(R.id.txtTitleHeader)).getText().toString()) + "</h4><br><div>"
                // Alternates the row background colour
                var flag: Boolean = true
                // Iterates in column order. obj.get throws JSONException for a column code missing
                // from the row, which ends the loop early; the closing tags after the catch are
                // still appended.
                for (i in 0 until columnsData.length()) {
                    val code: String = columnsData.getJSONObject(i).getString("code")
                    val name: String = columnsData.getJSONObject(i).getString("name")
                    if (code == "producturl") {
                        // Read even though this column is excluded from the table below.
                        url = obj.getString(code)
                    }
                    // Skips the title and URL columns, which are shown elsewhere, and any field
                    // whose value is JSON null or the text "null".
                    if (!(code == "productname") && !(code == "producturl") && obj.get(code) != null && obj.get(
                            code
                        ) != "null" && obj.getString(code) != "null"
                    ) {
                        val data: String = obj.getString(code)
                        // Flipped before the row is drawn, so the first shown row has flag false
                        // (white, #FFFFFF) and the second has flag true (appViewColor, #F7F7F7),
                        // alternating from there.
                        flag = !flag
                        val rowParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // The 1 px bottom gap lets the container background show through as a line
                        // between rows.
                        rowParams.bottomMargin = 1
                        val lytRow: LinearLayout = LinearLayout(applicationContext)
                        lytRow.setLayoutParams(rowParams)
                        lytRow.orientation = LinearLayout.HORIZONTAL
                        lytRow.setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                if (flag) R.color.appViewColor else android.R.color.white
                            )
                        )
                        lytContent.addView(lytRow)
                        if (code == "productcode") {
                            // Only the product-code row is clickable, and the "productcode" tag is
                            // how onClick recognises it.
                            lytRow.setOnClickListener(this)
                            lytRow.setTag("productcode")
                        }
                        val cellParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Width 0 with weight 0.5 splits the row evenly, and the same params
                        // object is reused for the value cell, so name and value each get half the
                        // width left after the border.
                        cellParams.width = 0
                        cellParams.weight = 0.5f
                        cellParams.leftMargin = 1
                        val txtName: TextView = TextView(applicationContext)
                        txtName.setLayoutParams(cellParams)
                        txtName.setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                if (flag) R.color.appViewColor else android.R.color.white
                            )
                        )
                        txtName.setPadding(10, 20, 10, 20)
                        txtName.setText(name)
                        txtName.setTextSize(16f)
                        lytRow.addView(txtName)
                        txtName.setTextColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.appTitleColor
                            )
                        )
                        // A 1 px wide, full-height strip between the two cells acts as the
                        // vertical divider.
                        val borderParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        borderParams.width = 1
                        val viewBorder: LinearLayout = LinearLayout(applicationContext)
                        viewBorder.setLayoutParams(borderParams)
                        viewBorder.orientation = LinearLayout.HORIZONTAL
                        viewBorder.setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.appBorderColor
                            )
                        )
                        lytRow.addView(viewBorder)
                        val txtValue: TextView = TextView(applicationContext)
                        txtValue.setLayoutParams(cellParams)
                        txtValue.setTextColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.appTitleColor
                            )
                        )
                        txtValue.setPadding(10, 20, 10, 20)
                        txtValue.setText(data)
                        txtValue.setTextSize(18f)
                        lytRow.addView(txtValue)
                        txtValue.setBackgroundColor(
                            ContextCompat.getColor(
                                applicationContext,
                                if (flag) R.color.appViewColor else android.R.color.white
                            )
                        )
                        // Mirrors the native row as a 364 px bordered block with two 180 px
                        // floated cells, and its background repeats the flag choice in fixed hex
                        // colours.
                        htmlText = htmlText + "<div style=\"float:none;width:364px;background-color:"
                        htmlText = htmlText + (if (flag) "#F7F7F7" else "#FFFFFF")
                        htmlText =
                            htmlText + ";overflow: auto;border-style: solid;border-width: 1px;border-color: #C4C4C4\"><div style=\"float:left;width:180px\"><h5 style=\"margin-left:5px;\">"
                        htmlText = htmlText + TextUtils.htmlEncode(name)
                        htmlText = htmlText + "</h5></div>"
                        htmlText =
                            htmlText + "<div style=\"float:left;width:180px\"><h5 style=\"font-weight: 100 !important;\">"
                        htmlText = htmlText + TextUtils.htmlEncode(data)
                        htmlText = htmlText + "</h5></div></div>"
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Runs after the try, even when parsing failed, so htmlText always ends with these closing
        // tags.
        htmlText = htmlText + "</div>"
        htmlText = htmlText + "</body></html>"
    }

    /**
     * Writes htmlText to "data.html" in the app's external files directory, overwriting any
     * earlier export. It then offers it through a share chooser, addressed to the e-mail saved in
     * the "ge" preferences.
     */
    private fun email() {
        val pref = application.getSharedPreferences("ge", MODE_PRIVATE)
        // Falls back to an empty string when no e-mail was saved, giving a single blank recipient.
        val email = pref.getString("email", "")
        val root = getExternalFilesDir(null)
        val textFile = File(root, "data.html")
        try {
            // `use` closes the stream even if the write throws; the text is encoded with Kotlin's
            // default UTF-8.
            FileOutputStream(textFile).use { os -> os.write(htmlText.toByteArray()) }
            if (textFile.exists()) {
                // The authority is the package name plus ".fileprovider"; FileProvider throws
                // IllegalArgumentException unless a provider with that authority is declared and
                // its paths cover this directory.
                val contentUri = FileProvider.getUriForFile(
                    applicationContext,
                    application.applicationContext.packageName.toString() + ".fileprovider", textFile
                )
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Whatman Product Search Data")
                intent.putExtra(Intent.EXTRA_TEXT, "Hi, please find your attached Whatman Product Search Data")

                // The content URI goes in EXTRA_STREAM so the receiving mail app can read the
                // file.
                intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                intent.type = "text/html"
                startActivity(Intent.createChooser(intent, "Whatman Product Search Data"))

            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        if (v.getId() == R.id.btnBack) {
            finish()
        } else if (v.getId() == R.id.btnExport) {
            val logData = mapOf(
                "screen" to "whatman",
                "subscreen" to "email",
                "type" to "click")
            DataHelper.getInstance().addLog(logData)
            email()
        } else if (v.getId() == R.id.btnReq) {
            val logData = mapOf(
                "screen" to "whatman",
                "subscreen" to "email",
                "type" to "click")
            DataHelper.getInstance().addLog(logData)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://info.filtration.example/whatman-product-inquiries.html"))
            startActivity(intent)

        } else if ((v.getId() == 2131296656) || v.getTag() == "productcode") {
            // Does nothing while no "producturl" column has been seen.
            if (url != "") {
                val logData = mapOf(
                    "screen" to "whatman",
                    "subscreen" to "link",
                    "type" to "click")
                DataHelper.getInstance().addLog(logData)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "No app can open this link", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whatman_product_list)
        // Kotlin's toString on a null String? yields "null", so a missing "code" extra sends that
        // text as the product code.
        val productcode: String = getIntent().getStringExtra("code").toString()
        RestApiService().getWhatmanDetail(productcode) { response ->
            try {
                if (response != null) {
                    // Only status 200 builds the table; any other status shows the server's
                    // "message" and leaves lytContent empty.
                    if (response.getInt("status") == 200) {
                        val data: JSONObject = response.getJSONObject("data")
                        onTaskCompleted(data)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            response.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Log.d("Network", "Please try again")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
