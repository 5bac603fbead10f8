/*
 * Shows the cross reference result held in DataHelper's JSON as a row of header tabs: a fixed
 * Competitor tab for key "0" and one numbered tab for each counted alternative. updateView draws
 * each tab into lytContentData. While onCreate builds the tabs, it also calls updateView with a
 * label for every tab, which draws that tab and appends its rows as HTML to htmlText. The finished
 * htmlText therefore holds all tabs side by side, and email() attaches it. Product code values
 * shown by any render are joined into DataHelper's resultData, which updateLog then sends with the
 * search. isSwapColor and btnSelected are shared across renders and clicks, and
 * checkForDistributorCode decides for each column whether the current session may see it.
 */
package ge.com.crossrefandroid.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import org.json.JSONException

class ProductListActivity : BaseActivity() {
    /**
     * Filled from the launching intent's extra in onCreate and used as the search text in
     * updateLog.
     */
    var strPartNumber = ""
    /**
     * Export document built up during onCreate; onCreate assigns the same header again before
     * appending, so the document always begins with it.
     */
    var htmlText =
        "<html><head><style>h5{margin: 0 !important;padding: 12px !important;font-family: sans-serif;font-size: 14;}</style></head><body style=\"margin:40px\"><h4>Please find the Contoso alternative of your cross reference search below</h4><br><br>"
    /**
     * Stripe toggle flipped after every drawn row. updateView never resets it, so the stripe phase
     * carries on from the previous render, and it also picks the background of each HTML row.
     */
    var isSwapColor = true
    /**
     * Header button currently highlighted with appColor. The click handlers recolor it to
     * appTitleColor before replacing it, so only one header button shows the selected color.
     */
    var btnSelected: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        // DataHelper must already hold the parsed result; a null here throws before any view is
        // built.
        val jsonObjectData = DataHelper.getInstance().jsonObjectData!!
        htmlText =
            "<html><head><style>h5{margin: 0 !important;padding: 12px !important;font-family: sans-serif;font-size: 14;}</style></head><body style=\"margin:40px\"><h4>Please find the Contoso alternative of your cross reference search below</h4><br><br>"
        val lytHeader = findViewById<LinearLayout>(R.id.lytHeader)
        // Create competitor button
        val btnCompetitor = Button(this)
        btnCompetitor.text = "Competitor"
        btnCompetitor.isAllCaps = false
        btnCompetitor.setBackgroundColor(
            ContextCompat.getColor(
                applicationContext,
                android.R.color.transparent
            )
        )
        btnCompetitor.setTextColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.appTitleColor
            )
        )
        // The button is added before its layoutParams are read, because addView supplies the
        // default LinearLayout.LayoutParams that the cast on the next line relies on; before
        // adding, layoutParams is null.
        lytHeader.addView(btnCompetitor)
        var params = btnCompetitor.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        // Every header button gets weight 1/(length+1), and weights are relative, so the buttons
        // split the header evenly. With length 5, each button gets 1/6 whatever the number of
        // buttons.
        params.weight = (1.0 / (jsonObjectData.length() + 1)).toFloat()
        btnCompetitor.layoutParams = params
        // Redraws tab 0 without a label, so no HTML is appended, then moves the highlight from the
        // previous button to this one.
        btnCompetitor.setOnClickListener { view: View ->
            updateView(0, "")
            btnSelected!!.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.appTitleColor
                )
            )
            btnSelected = view as Button
            btnSelected!!.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.appColor
                )
            )
        }
        // Competitor starts selected, which also makes btnSelected non-null before any click
        // handler can run.
        btnSelected = btnCompetitor
        btnSelected!!.setTextColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.appColor
            )
        )
        // The launching intent must carry a partnumber string; without it the !! throws.
        strPartNumber = intent.extras?.getString("partnumber")!!
        // Opens the wide wrapper div. Each tab then adds a floated 364px column with its heading
        // and rows, and the wrapper is closed after the loops.
        htmlText = "$htmlText<div style=\"float:none;width:1556px;\">"
        htmlText = htmlText + "<div style=\"float:left;width:364px;margin:10px\">"
        htmlText = "$htmlText<h2>Competitor</h2>"
        // Draws tab 0 and, because a label is passed, appends its rows to htmlText inside the
        // column div opened above.
        updateView(0, "Competitor")
        htmlText = "$htmlText</div>"
        // Counts entries with no vendor whose product code is empty or says there is no direct
        // alternative; each counted entry removes one tab from the loop below.
        var nonAlternativeCount = 0
        var index = 0
        // Keys "0" to length-1 are read as arrays. A key that is missing or not an array throws
        // JSONException, which is printed, and the index still advances because the increment sits
        // outside the try.
        while (index < jsonObjectData.length()) {
            try {
                // Use the index of the data array to get the nth element
                val dataArray = jsonObjectData.getJSONArray("" + index)
                // Get the first object in the data array
                val dataObject = dataArray.getJSONObject(0)
                // Access the "Vendor" and "Cytiva Product Code" fields from the data object
                val vendor = if (dataObject.isNull("Vendor")) "" else dataObject.getString(
                    "Vendor"
                )
                val productCode =
                    if (dataObject.isNull("Cytiva Product Code")) "" else dataObject.getString(
                        "Cytiva Product Code"
                    )
                // Only vendor-less entries are counted; an entry with a vendor never adds to the
                // count, whatever its product code.
                if (vendor!!.isEmpty()) {
                    if (productCode!!.isNotEmpty()) {
                        if (productCode.lowercase(Locale.getDefault()).contains("no direct alternative")) {
                            // count entries with no direct alternative
                            nonAlternativeCount = nonAlternativeCount + 1
                        }
                    } else {
                        // an empty product code also means no alternative
                        nonAlternativeCount = nonAlternativeCount + 1
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            index++
        }

        // Makes length - 2 - nonAlternativeCount tabs. With 6 keys and 1 counted entry, the loop
        // makes tabs 1 to 3; a result of zero or less makes none.
        for (i in 0 until jsonObjectData.length() - 2 - nonAlternativeCount) {
            htmlText = "$htmlText<div style=\"float:left;width:364px;margin:10px\">"
            val button = Button(this)
            button.text = "Northwind Alt  " + (i + 1)
            // The tag holds the data key number this tab renders. The click handler reads it back,
            // so the tag and the key must match.
            button.tag = i + 1
            button.setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    android.R.color.transparent
                )
            )
            button.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.appTitleColor
                )
            )
            htmlText = "$htmlText<h2>Northwind Alt ${i + 1}</h2>"
            // Renders this tab with a label, adding its rows to htmlText. This also replaces
            // whatever was on screen, which the tab 0 render after the loop puts back.
            updateView(button.tag as Int, "Northwind Alt  ${i + 1}")
            htmlText = "$htmlText</div>"
            button.isAllCaps = false
            lytHeader.addView(button)
            params = button.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            // Same weight as the Competitor button, so all header buttons keep equal widths.
            params.weight = (1.0 / (jsonObjectData.length() + 1)).toFloat()
            button.layoutParams = params
            // Reads the tab number from the tag instead of capturing i, and passes an empty label
            // so a click only redraws the screen.
            button.setOnClickListener { view: View ->
                val tab = view.tag as Int
                updateView(tab, "")
                btnSelected!!.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.appTitleColor
                    )
                )
                btnSelected = view as Button
                btnSelected!!.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.appColor
                    )
                )
            }
        }
        // Each updateView call above clears lytContentData and renders its own tab. Once any
        // alternative was rendered, this puts tab 0 back on screen, once, so it matches the
        // Competitor button, which stays selected.
        if (lytHeader.childCount > 1) updateView(0, "")
        // Closes the wrapper div and then the document. htmlText is complete only after this,
        // which email() depends on.
        htmlText = "$htmlText</div>"
        htmlText = "$htmlText</body></html>"
        // Runs after every render above, so resultData already holds the product codes those
        // renders appended.
        updateLog(strPartNumber)
    }


    /**
     * Logs a sales search entry. The search field is the part number and DataHelper's vendor
     * joined by -||-, so part ABC and vendor X give ABC-||-X, and result is whatever resultData
     * holds at this point. The LinkedHashMap keeps the keys in insertion order.
     */
    protected fun updateLog(strPartNumber: String) {
        val result: String =
            DataHelper.getInstance().resultData
        val search = strPartNumber + "-||-" + DataHelper.getInstance().vendor
        val parms: MutableMap<String, String> = LinkedHashMap()
        parms["screen"] = "sales"
        parms["result"] = result
        parms["subscreen"] = "salessearch"
        parms["type"] = "search"
        parms["search"] = search
        DataHelper.getInstance().addLog(parms)
    }

    /**
     * Clears lytContentData and draws one row per entry of the column list whose type equals
     * intIndex as text. It skips the Vendor column, empty values and columns that
     * checkForDistributorCode rejects. The values come from the first object of the array under
     * key intIndex. A non-empty name also appends each drawn row to htmlText. A JSON error is
     * printed and leaves the rows drawn so far in place.
     */
    private fun updateView(intIndex: Int, name: String) {
        val jsonObjectData = DataHelper.getInstance().jsonObjectData
        try {
            // Each entry of the column list carries a name and a type, and the type selects the
            // tab it belongs to, so one list serves every tab.
            val jsonObjectColumn = jsonObjectData!!.getJSONArray("column")
            val dataArray = jsonObjectData.getJSONArray("" + intIndex)
            val jsonObject = dataArray.getJSONObject(0)
            val mainLayout = findViewById<LinearLayout>(R.id.lytContentData)
            mainLayout.removeAllViews()
            for (i in 0 until jsonObjectColumn.length()) {
                val currObject = jsonObjectColumn.getJSONObject(i)
                val strKey = currObject.getString("name")
                val strType = currObject.getString("type")
                // A missing key or a JSON null gives an empty string, which the empty check below
                // hides.
                val strValue = if (jsonObject.isNull(strKey)) "" else jsonObject.getString(strKey)
                // Type is compared as text, so a column typed 1 belongs to tab 1 only.
                if (strType.contentEquals("" + intIndex)) {
                    // Skip the vendor column
                    if (!strKey.contentEquals("Vendor")) {
                        if (strValue!!.isNotEmpty()) {
                            // Check distributor code
                            if (checkForDistributorCode(strKey)) {
                                // The row spans the full width, and bottomMargin 1 leaves a 1px
                                // gap between rows.
                                val rowParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                rowParams.bottomMargin = 1
                                val lytChild = LinearLayout(applicationContext)
                                lytChild.layoutParams = rowParams
                                lytChild.orientation = LinearLayout.HORIZONTAL
                                lytChild.setBackgroundColor(
                                    ContextCompat.getColor(
                                        applicationContext,
                                        if (isSwapColor) R.color.appViewColor else android.R.color.white
                                    )
                                )
                                // Each row is a horizontal layout that is added before its
                                // children, and it holds the title, the border and the value.
                                mainLayout.addView(lytChild)

                                // Add title column
                                val titleParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                // Width 0 with weight 1/2 lets the title share the leftover row
                                // width equally with the value column, after the 1px border takes
                                // its fixed width.
                                titleParams.width = 0
                                titleParams.weight = 1f / 2f
                                titleParams.leftMargin = 1
                                val txtTitle = TextView(applicationContext)
                                txtTitle.layoutParams = titleParams
                                txtTitle.setBackgroundColor(
                                    ContextCompat.getColor(
                                        applicationContext,
                                        if (isSwapColor) R.color.appViewColor else android.R.color.white
                                    )
                                )
                                txtTitle.setPadding(20, 30, 20, 30)
                                txtTitle.text = strKey
                                txtTitle.textSize = 15f
                                lytChild.addView(txtTitle)
                                txtTitle.setTextColor(
                                    ContextCompat.getColor(
                                        applicationContext,
                                        R.color.appTitleColor
                                    )
                                )


                                // Add border column
                                val paramsBorder = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                                // A 1px wide, full height strip in appBorderColor that separates
                                // the title from the value.
                                paramsBorder.width = 1
                                val vewBorder = LinearLayout(applicationContext)
                                vewBorder.layoutParams = paramsBorder
                                vewBorder.orientation = LinearLayout.HORIZONTAL
                                vewBorder.setBackgroundColor(
                                    ContextCompat.getColor(
                                        applicationContext,
                                        R.color.appBorderColor
                                    )
                                )
                                lytChild.addView(vewBorder)


                                // Save the product code
                                if (strKey.lowercase(Locale.getDefault()).contains("cytiva product code")) {
                                    // The first code is stored as is, and later codes are joined
                                    // with commas: "A" then "B" gives "A,B". Every render that
                                    // shows such a row appends, including the final tab 0
                                    // render in onCreate and the renders from tab clicks.
                                    if (DataHelper.getInstance().resultData === "") {
                                        DataHelper.getInstance().resultData = strValue
                                    } else {
                                        DataHelper.getInstance().resultData = DataHelper.getInstance()
                                            .resultData + "," + strValue
                                    }
                                }

                                // Description and differences
                                if (strKey.lowercase(Locale.getDefault()).contains("description")
                                    || strKey.lowercase(Locale.getDefault()).contains("differences")
                                ) {
                                    // Description column
                                    val paramsColumn = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                    paramsColumn.width = 0
                                    paramsColumn.weight = 1f / 2f
                                    paramsColumn.leftMargin = 1
                                    val btnColumn = Button(this)
                                    btnColumn.ellipsize = TextUtils.TruncateAt.END
                                    btnColumn.maxLines = 1
                                    // Ellipsizing affects display only. The click reads the
                                    // button's text, which still holds the whole value, so the
                                    // detail screen gets the full text.
                                    btnColumn.setSingleLine()
                                    btnColumn.text = strValue
                                    btnColumn.textSize = 15f
                                    btnColumn.isAllCaps = false
                                    btnColumn.setPadding(20, 30, 20, 30)
                                    // Tag 1 marks a description and 2 a differences value, and the
                                    // click handler turns it back into the detail screen's title.
                                    // A key containing both words counts as a description.
                                    btnColumn.tag =
                                        if (strKey.lowercase(Locale.getDefault()).contains("description")) 1 else 2
                                    btnColumn.layoutParams = paramsColumn
                                    btnColumn.setBackgroundColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            android.R.color.transparent
                                        )
                                    )
                                    btnColumn.setTextColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            R.color.appTitleColor
                                        )
                                    )
                                    lytChild.addView(btnColumn)
                                    btnColumn.setOnClickListener { view: View ->
                                        val intent =
                                            Intent(this, DetailActivity::class.java)
                                        intent.putExtra(
                                            "text",
                                            (view as Button).text.toString()
                                        )
                                        val tag = view.tag.toString()
                                        intent.putExtra(
                                            "title",
                                            if (tag.contentEquals("1")) "Product Description" else "Main Differences"
                                        )
                                        startActivity(intent)
                                    }
                                } else if (strKey.lowercase(Locale.getDefault()).contains("link")
                                    || strKey.lowercase(Locale.getDefault()).contains("website")
                                ) {
                                    // Link column
                                    val paramsColumn = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                    paramsColumn.width = 0
                                    paramsColumn.weight = 1f / 2f
                                    paramsColumn.leftMargin = 1
                                    val btnColumn = Button(this)
                                    btnColumn.ellipsize = TextUtils.TruncateAt.END
                                    btnColumn.maxLines = 1
                                    btnColumn.setSingleLine()
                                    btnColumn.text = strValue
                                    btnColumn.textSize = 15f
                                    btnColumn.isAllCaps = false
                                    btnColumn.setPadding(20, 30, 20, 30)
                                    btnColumn.layoutParams = paramsColumn
                                    btnColumn.setBackgroundColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            android.R.color.transparent
                                        )
                                    )
                                    btnColumn.setTextColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            R.color.appTitleColor
                                        )
                                    )
                                    lytChild.addView(btnColumn)
                                    // The displayed value itself is parsed as the URI to open.
                                    btnColumn.setOnClickListener { view: View ->
                                        val myIntent = Intent(
                                            Intent.ACTION_VIEW, Uri.parse(
                                                (view as Button).text.toString()
                                            )
                                        )
                                        // If no installed app handles the URI, a toast says so.
                                        try {
                                            startActivity(myIntent)
                                        } catch (e: ActivityNotFoundException) {
                                            Toast.makeText(applicationContext, "No app can open this link", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                } else {
                                    // Value column
                                    val paramsValue = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                    paramsValue.width = 0
                                    paramsValue.weight = 1f / 2f
                                    paramsValue.leftMargin = 1
                                    // Plain values use a TextView with a slightly larger text size
                                    // and take the row's stripe color.
                                    val txtValue = TextView(applicationContext)
                                    txtValue.layoutParams = paramsValue
                                    txtValue.setTextColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            R.color.appTitleColor
                                        )
                                    )
                                    txtValue.setPadding(20, 30, 20, 30)
                                    txtValue.text = strValue
                                    txtValue.textSize = 16f
                                    lytChild.addView(txtValue)
                                    txtValue.setBackgroundColor(
                                        ContextCompat.getColor(
                                            applicationContext,
                                            if (isSwapColor) R.color.appViewColor else android.R.color.white
                                        )
                                    )
                                }
                                // Only renders given a label add HTML. The onCreate passes supply
                                // labels, while clicks and the closing tab 0 render pass an empty
                                // one.
                                if (name !== "") {
                                    htmlText =
                                        "$htmlText<div style=\"float:none;width:364px;background-color:"
                                    // The HTML row follows the same stripe state as the screen
                                    // row, with a fixed hex color for each of the two phases.
                                    htmlText =
                                        "$htmlText${if (isSwapColor) "#F7F7F7" else "#FFFFFF"}"
                                    htmlText =
                                        "$htmlText;overflow: auto;border-style: solid;border-width: 1px;border-color: #C4C4C4\">"
                                    htmlText = "$htmlText<div style=\"float:left;width:180px\">"
                                    // Key and value are HTML-escaped, so characters such as < or &
                                    // in the data show as text in the exported file.
                                    htmlText =
                                        htmlText + "<h5 style=" + "\"margin-left:5px;\"" + ">" + TextUtils.htmlEncode(strKey) + "</h5>"
                                    htmlText = htmlText + "</div>"
                                    htmlText = htmlText + "<div style=\"float:left;width:180px\">"
                                    htmlText =
                                        htmlText + "<h5 style=" + "\"font-weight: 100 !important;\"" + ">" + TextUtils.htmlEncode(strValue) + "</h5>"
                                    htmlText = "$htmlText</div>"
                                    htmlText = "$htmlText</div>"
                                }

                                // Change background color
                                isSwapColor = !isSwapColor
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Logs the export click, then opens an email chooser addressed to the saved email preference,
     * with the second preference as CC. htmlText is attached as data.html in the app's external
     * files directory, and each export overwrites that file. If writing fails, the error is
     * printed and the chooser still opens, without the attachment.
     */
    private fun email() {
        val parms: MutableMap<String, String> = LinkedHashMap()
        parms["screen"] = "sales"
        parms["subscreen"] = "email"
        parms["type"] = "click"
        DataHelper.getInstance().addLog(parms)
        val prefs = application.getSharedPreferences("ge", MODE_PRIVATE)
        // Missing preferences fall back to empty strings, which leaves the recipient or the CC
        // empty.
        val crossRefTo = prefs.getString("email", "")
        val crossRefCC = prefs.getString("sfdc", "")
        val emailIntent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", crossRefTo, null)
        )
        emailIntent.putExtra(Intent.EXTRA_CC, arrayOf(crossRefCC))
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            "Northwind CrossRefrence App Data"
        )
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hi, please find your attached Contoso Cross Reference App"
        )

        val externalFilesDir = getExternalFilesDir(null)
        val filename = "data.html"
        val myExternalFile = File(externalFilesDir, filename)
        try {
            val payload = htmlText.toByteArray()
            // use closes the stream even when write throws; the exception is then caught below.
            FileOutputStream(myExternalFile).use { os -> os.write(payload) }
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myExternalFile))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        startActivity(Intent.createChooser(emailIntent, "email"))
    }

    fun onTaskCompleted(result: Any, type: String) {}
    /**
     * Dispatches the header buttons by id. Every branch except back logs a sales click entry with
     * its own subscreen before acting, and ids not listed do nothing.
     */
    fun onClick(view: View) {
        if (view.id == R.id.btnBack) {
            finish()
        } else if (view.id == R.id.btnFeedBack) {
            val parms: MutableMap<String, String> = LinkedHashMap()
            parms["screen"] = "sales"
            parms["subscreen"] = "feedback"
            parms["type"] = "click"
            DataHelper.getInstance().addLog(parms)
            val emailIntent = Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@contoso.example", null)
            )
            startActivity(Intent.createChooser(emailIntent, "email"))
        } else if (view.id == R.id.btnReq) {
            val parms: MutableMap<String, String> = LinkedHashMap()
            parms["screen"] = "sales"
            parms["subscreen"] = "requestsample"
            parms["type"] = "click"
            DataHelper.getInstance().addLog(parms)
            val i = Intent(this@ProductListActivity, RequestActivity::class.java)
            startActivity(i)
        } else if (view.id == R.id.btnSelector) {
            val parms: MutableMap<String, String> = LinkedHashMap()
            parms["screen"] = "sales"
            parms["subscreen"] = "selector"
            parms["type"] = "click"
            DataHelper.getInstance().addLog(parms)
            val i = Intent(this@ProductListActivity, SelectorActivity::class.java)
            startActivity(i)
        } else if (view.id == R.id.btnExport) {
            email()
        }
    }

    /**
     * Returns whether the column called name is shown to the current session. Columns without any
     * distributor marker are shown, apart from the distributor code check inside. A distributor
     * column is shown only when the session email points to that distributor and the session
     * region matches the region code in the name. For example, a name with the first distributor's
     * marker and US, region USA and a matching email give true; the same column with region Europe
     * stays false.
     */
    private fun checkForDistributorCode(name: String?): Boolean {
        var filter = false
        val region = SessionDetail.getInstance().region
        // Matches the session email against the first distributor's two markers
        // case-insensitively; the later email checks are case-sensitive.
        val chkVWRDist =
            SessionDetail.getInstance().email.lowercase(Locale.getDefault())
                .contains("vwr") || SessionDetail.getInstance().email.lowercase(Locale.getDefault())
                .contains("avantorsciences")

        // No distributor in the name: no filter, except for distributor codes
        if (!name!!.lowercase(Locale.getDefault())
                .contains("vwr") && !name.lowercase(Locale.getDefault())
                .contains("avantorsciences") && !name.lowercase(Locale.getDefault())
                .contains("fisher") && !name.lowercase(Locale.getDefault()).contains("non vwr")
        ) {
            filter = true

            // Distributor code
            if (name.lowercase(Locale.getDefault())
                    .contains("ge-dist")
            ) {
                if (!SessionDetail.getInstance().email.contains("ge")) {
                    filter = false
                } else if (!name.lowercase(Locale.getDefault())
                        .contains("ge-dist")
                ) {
                    filter = false
                }
            }
            return filter
        }

        // Filter with region and email
        if (chkVWRDist) {
            // Region codes are matched case-sensitively against the original name: US for USA, CAN
            // for Canada and EU for Europe. Each block can only set filter to true, so any single
            // match shows the column.
            if (name.lowercase(Locale.getDefault())
                    .contains("vwr") && region == "USA" && name.contains("US")
            ) {
                filter = true
            }
        }
        if (chkVWRDist) {
            if (name.lowercase(Locale.getDefault())
                    .contains("vwr") && region == "Canada" && name.contains("CAN")
            ) {
                filter = true
            }
        }
        if (chkVWRDist) {
            if (name.lowercase(Locale.getDefault())
                    .contains("vwr") && region == "Europe" && name.contains("EU")
            ) {
                filter = true
            }
        }
        // The second distributor accepts USCAN for either USA or Canada, and EMEA for Europe.
        val chkFisherDist =
            SessionDetail.getInstance().email.contains("fisher")
        if (chkFisherDist) {
            if (name.lowercase(Locale.getDefault())
                    .contains("fisher") && (region == "USA" || region == "Canada") && name.contains(
                    "USCAN"
                )
            ) {
                filter = true
            }
        }
        if (chkFisherDist) {
            if (name.lowercase(Locale.getDefault())
                    .contains("fisher") && region == "Europe" && name.contains("EMEA")
            ) {
                filter = true
            }
        }

        // Neither distributor: show the non vwr codes
        if (!chkFisherDist && !SessionDetail.getInstance().email.contains("vwr")) {
            // Shown only when the email contains neither distributor's marker, checked
            // case-sensitively here.
            if (name.lowercase(Locale.getDefault())
                    .contains("non vwr")
            ) {
                filter = true
            }
        }
        // At this point the result stays false unless one of the distributor blocks above matched.
        return filter
    }

    companion object {
        /**
         * Divides the pixels by densityDpi/160 and truncates, so 300 px at 480 dpi gives 300 / 3 =
         * 100.
         */
        fun convertPixelsToDp(px: Float, context: Context): Int {
            val resources = context.resources
            return (px / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        }
    }
}
