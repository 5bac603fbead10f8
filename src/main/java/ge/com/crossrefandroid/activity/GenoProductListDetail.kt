/*
 * Shows one product row from a JSON table held by DataHelper as a two-column list of column names
 * and values, and builds an HTML page of the same rows for export. onCreate passes the index extra
 * to onTaskCompleted, which adds one horizontal row per column to lytContent and appends the same
 * pair to htmlText. Description, differences, link and website values become buttons that open
 * DetailActivity or another app. The export button writes htmlText to a file and shares it by
 * email, so it relies on onCreate having built htmlText first.
 */
package ge.com.crossrefandroid.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONException

class GenoProductListDetail : AppCompatActivity(), View.OnClickListener {
    /**
     * These views are looked up on each access and only resolve after setContentView.
     */
    private val txtTitleHeader get() = findViewById<TextView>(R.id.txtTitleHeader)
    private val lytContent get() = findViewById<LinearLayout>(R.id.lytContent)
    /**
     * HTML copy of the shown rows. onTaskCompleted starts it with header markup and closes it
     * after the loop, and email() reads it.
     */
    var htmlText = ""
    var url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geno_product)
        // Without an index extra, the first row is shown.
        onTaskCompleted(intent.getIntExtra("index", 0))
    }

    fun onTaskCompleted(index: Int) {
        try {
            // The search extra chooses between the search results and the full list. Both must
            // hold a columns array describing the fields and a rows array of objects keyed by each
            // column's code.
            val list = if (intent.getBooleanExtra("search", false)) DataHelper.getInstance().arrSearchGenoList else DataHelper.getInstance().arrGenoList
            val columns = list.getJSONArray("columns")
            val rows = list.getJSONArray("rows")
            // An index outside rows throws here, before the header is written. htmlText then ends
            // up holding only the closing tags appended after the catch.
            val jsonObject = rows.getJSONObject(index)
            txtTitleHeader.text = jsonObject.getString("title")
            htmlText = "<html><head><style>h5{margin: 0 !important;padding: 12px !important;font-family: sans-serif;font-size: 14;}</style></head><body style=\"margin:40px\">"
            htmlText += "<h4>Please find the acme search data below</h4><br><br>"
            // The title is HTML-escaped, as is every column name and value below, so text such as
            // < or & appears literally in the exported page.
            htmlText += "<h4>" + TextUtils.htmlEncode(txtTitleHeader.text.toString()) + "</h4><br><div>"
            lytContent.removeAllViews()
            // Rows alternate between the view colour and white
            var isColor = true
            // With three columns, isColor runs true, false, true. The rows get appViewColor,
            // white, appViewColor on screen and #F7F7F7, #FFFFFF, #F7F7F7 in the HTML.
            for (i in 0 until columns.length()) {
                val json = columns.getJSONObject(i)
                val key = json.getString("code")
                val title = json.getString("name")
                val textLayoutParams: LinearLayout.LayoutParams
                // A row missing a column's code throws here and ends the loop. Rows already added
                // stay on screen, and htmlText is still closed after the catch.
                val value = jsonObject.getString(key)
                var layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The 1px bottom margin leaves a thin gap between rows.
                layoutParams.bottomMargin = 1
                val cloneLayout = LinearLayout(applicationContext)
                cloneLayout.layoutParams = layoutParams
                cloneLayout.orientation = LinearLayout.HORIZONTAL
                cloneLayout.setBackgroundColor(
                    ContextCompat.getColor(applicationContext, if (!isColor) android.R.color.white else
                        R.color.appViewColor)
                )
                lytContent.addView(cloneLayout)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The plain value TextView in the last branch reuses this same params object. The
                // name and the value therefore both get width 0, weight 0.5 and a 1px left margin,
                // which splits the row in half.
                textLayoutParams = layoutParams
                layoutParams.width = 0
                layoutParams.weight = 0.5f
                layoutParams.leftMargin = 1
                var textView = TextView(applicationContext)
                textView.layoutParams = layoutParams
                textView.setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        if (!isColor) android.R.color.white else R.color.appViewColor
                    )
                )
                textView.setPadding(20, 30, 20, 30)
                textView.text = title
                textView.textSize = 15f
                cloneLayout.addView(textView)
                textView.setTextColor(ContextCompat.getColor(applicationContext, R.color.appTitleColor))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // A 1px wide, full-height strip in the border colour separates the name from the
                // value.
                layoutParams.width = 1
                val view = LinearLayout(applicationContext)
                view.layoutParams = layoutParams
                view.orientation = LinearLayout.HORIZONTAL
                view.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.appBorderColor))
                cloneLayout.addView(view)
                // Product codes are appended to DataHelper's shared resultData as a
                // comma-separated list, e.g. A, then A,B. Nothing in this screen clears it, so
                // every build of this screen adds its code again.
                if (title.toLowerCase().contains("ge product code")) {
                    if (DataHelper.getInstance().resultData === "") {
                        DataHelper.getInstance().resultData = value
                    } else {
                        DataHelper.getInstance().resultData = DataHelper.getInstance().resultData + "," + value
                    }
                }
                // Long text fields show as a single ellipsized button line, and tapping opens
                // DetailActivity with the full value.
                if (title.toLowerCase().contains("description") || title.toLowerCase()
                        .contains("differences")
                ) {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.width = 0
                    layoutParams.weight = 0.5f
                    layoutParams.leftMargin = 1
                    val button = Button(this)
                    button.ellipsize = TextUtils.TruncateAt.END
                    button.maxLines = 1
                    button.setSingleLine()
                    button.text = value
                    button.textSize = 15f
                    button.isAllCaps = false
                    button.setPadding(20, 30, 20, 30)
                    // The tag records which field the button holds: 1 for a description, 2 for
                    // differences. The click handler compares its string form to pick the
                    // DetailActivity title.
                    button.tag = if (title.toLowerCase().contains("description")) 1 else 2
                    button.layoutParams = layoutParams
                    button.setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
                    button.setTextColor(ContextCompat.getColor(applicationContext, R.color.appTitleColor))
                    cloneLayout.addView(button)
                    button.setOnClickListener { v ->
                        val intent = Intent(this@GenoProductListDetail, DetailActivity::class.java)
                        intent.putExtra("text", (v as Button).text.toString())
                        val tag = v.tag.toString()
                        intent.putExtra(
                            "title",
                            if (tag.contentEquals("1")) "Product Description" else "Main Differences"
                        )
                        startActivity(intent)
                    }
                } else if (title.toLowerCase().contains("link") || title.toLowerCase().contains("website")) {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.width = 0
                    layoutParams.weight = 0.5f
                    layoutParams.leftMargin = 1
                    val button = Button(this)
                    button.ellipsize = TextUtils.TruncateAt.END
                    button.maxLines = 1
                    button.setSingleLine()
                    button.text = value
                    button.textSize = 15f
                    button.isAllCaps = false
                    button.setPadding(20, 30, 20, 30)
                    button.layoutParams = layoutParams
                    button.setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
                    button.setTextColor(ContextCompat.getColor(applicationContext, R.color.appTitleColor))
                    cloneLayout.addView(button)
                    button.setOnClickListener { v ->
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse((v as Button).text.toString()))
                        // If no installed app can handle the URI, startActivity throws
                        // ActivityNotFoundException, and the user sees a toast.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(applicationContext, "No app can open this link", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    textView = TextView(applicationContext)
                    textView.layoutParams = textLayoutParams
                    textView.setTextColor(ContextCompat.getColor(applicationContext, R.color.appTitleColor))
                    textView.setPadding(20, 30, 20, 30)
                    textView.text = value
                    textView.textSize = 16f
                    cloneLayout.addView(textView)
                    textView.setBackgroundColor(ContextCompat.getColor(applicationContext, if (!isColor) android.R.color.white else
                        R.color.appViewColor))
                }
                // Each pair becomes a 364px bordered block with two 180px floated halves, matching
                // the on-screen row and its colour.
                htmlText += "<div style=\"float:none;width:364px;background-color:"
                htmlText += if (isColor) "#F7F7F7" else "#FFFFFF"
                htmlText += ";overflow: auto;border-style: solid;border-width: 1px;border-color: #C4C4C4\">"
                htmlText += "<div style=\"float:left;width:180px\">"
                htmlText += "<h5 style=\"margin-left:5px;\">"
                htmlText += TextUtils.htmlEncode(title)
                htmlText += "</h5>"
                htmlText += "</div>"
                htmlText += "<div style=\"float:left;width:180px\">"
                htmlText += "<h5 style=\"font-weight: 100 !important;\">"
                htmlText += TextUtils.htmlEncode(value)
                htmlText += "</h5>"
                htmlText += "</div>"
                htmlText += "</div>"
                // isColor flips only after both the view and the HTML have used it, so the two
                // share one colour per row.
                isColor = !isColor
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Closing tags are appended even after a JSONException, so email() always writes a closed
        // document.
        htmlText += "</div>"
        htmlText += "</body></html>"
    }

    /**
     * Writes htmlText to data.html in the app's external files directory. It then offers the file
     * through a chooser as an HTML attachment, addressed to the email saved in the ge preferences,
     * or to an empty address if none is saved.
     */
    private fun email() {
        val prefs = application.getSharedPreferences("ge", Context.MODE_PRIVATE)
        val email = prefs.getString("email", "")
        val filepath = getExternalFilesDir(null)
        val file = File(filepath, "data.html")
        try {
            // use closes the stream even when the write fails, and each export overwrites the
            // previous file.
            FileOutputStream(file).use { fOut -> fOut.write(htmlText.toByteArray()) }
            if (file.exists()) {
                // The authority is the package name plus .fileprovider. FileProvider throws
                // IllegalArgumentException if no provider with that authority covers this
                // directory.
                val content = FileProvider.getUriForFile(applicationContext, application.getApplicationContext().getPackageName().toString() + ".fileprovider", file)
                val emailIntent = Intent(Intent.ACTION_SEND)
                // EXTRA_EMAIL expects an array of addresses, hence the one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Genomics and Diagnostics Application Library")
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi, please find your attached Genomics and Diagnostics Application Library data")
                emailIntent.putExtra(Intent.EXTRA_STREAM, content)
                emailIntent.setType("text/html")
                startActivity(Intent.createChooser(emailIntent, "Genomics and Diagnostics Application Library Data"))
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Buttons are told apart by view id; the product-code case also matches on the view's tag.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.btnBack) {
            finish()
        } else if (view.id == R.id.btnExport) {
            // The click is logged before email() runs, so the log entry is kept even if writing
            // the file fails.
            val log = mapOf("screen" to "genomics", "subscreen" to "email", "type" to "click")
            DataHelper.getInstance().addLog(log)
            email()
        } else if (view.id == R.id.btnReq) {
            val uri: Uri = Uri.parse("http://landing.example/sample-request.html?utm_source=cross-ref&utm_medium=app&utm_campaign=cross-ref-app")
            val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            val log = mapOf("screen" to "genomics", "subscreen" to "requestsample", "type" to "click")
            DataHelper.getInstance().addLog(log)
        } else if (view.id == 2131296656 || view.tag == "productcode") {
            // Does nothing while url is empty.
            if (url == "") return
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            val log = mapOf("screen" to "genomics", "subscreen" to "link", "type" to "click")
            DataHelper.getInstance().addLog(log)
        }
    }
}
