/*
 * Looks up sales representatives for a country and zip code passed in by the launching screen, and
 * lays out each one as a small table built in code. onCreate sends both intent extras to
 * searchReps. On status 200 the "data" array goes to processData; otherwise the server message is
 * shown as a toast. processData clears lytContent and adds one vertical block per record, with
 * four label/value rows read from fixed keys. onClick just finishes the screen.
 */
package ge.com.crossrefandroid.activity

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.netwrok.RestApiService

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RepListActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rep_list)

        showProgressBar()
        // A missing extra is sent as the text "null", because toString on a null String? returns
        // "null".
        RestApiService().searchReps(mapOf("country" to intent.getStringExtra("country").toString(),
            "zip" to intent.getStringExtra("zip").toString()))
        { json ->
            hideProgressBar()
            try {
                if (json != null) {
                    val status: Int = json.getInt("status")
                    if (status == 200) {
                        val result = json.getJSONArray("data")
                        // processData reads every key with getString, so a record missing one of
                        // the four keys throws JSONException into the catch below. Any blocks
                        // added before that record stay on screen.
                        processData(result)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            json.getString("message"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Log.d(
                        "Network",
                        "Please try again"
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    fun onClick(view: View) {

        this.finish()
    }

    private fun processData(data: JSONArray) {
        val lytContent = findViewById<LinearLayout>(R.id.lytContent)
        // Clearing first keeps a repeated call from stacking a second copy of the list under the
        // first.
        lytContent.removeAllViews()

        val keyValues = arrayOf(
            "Sales_Representative", "Sales_Role", "Email", "Phone"
        )

        for (index in 0 until data.length()) {
            val lytParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Margins and padding here are raw pixels; 10 px separates one representative's block
            // from the next.
            lytParams.bottomMargin = 10
            val json: JSONObject = data.getJSONObject(index)

            val lytMain = LinearLayout(applicationContext)
            lytMain.setLayoutParams(lytParams)
            lytMain.orientation = LinearLayout.VERTICAL
            lytContent.addView(lytMain)

            // rows alternate between white and the view color, starting with white
            var shouldApplyColor = true
            // The bound 4 must match the size of keyValues, or the lookup below runs past the
            // array or drops keys.
            for (i in 0 until 4) {
                // Flipping before use makes the first row white, so Sales_Representative and Email
                // rows are white, and Sales_Role and Phone rows get appViewColor.
                shouldApplyColor = shouldApplyColor.not()
                val key = keyValues[i]
                val value = json.getString(key)

                val paramsMain: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Leaves a 1 px gap under each row inside the block.
                paramsMain.bottomMargin = 1
                val lytItem = LinearLayout(applicationContext)
                lytItem.setLayoutParams(paramsMain)
                lytItem.orientation = LinearLayout.HORIZONTAL
                lytItem.setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        if (shouldApplyColor) R.color.appViewColor else android.R.color.white
                    )
                )
                lytMain.addView(lytItem)

                val paramsLeft: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                paramsLeft.width = 0
                // tvLeft and tvRight share these params, so each gets weight 0.5 of the width left
                // after the 1 px divider, which splits the row into two equal columns.
                paramsLeft.weight = 0.5f
                paramsLeft.leftMargin =
                    1

                //left title
                val tvLeft = TextView(applicationContext)
                tvLeft.setLayoutParams(paramsLeft)
                tvLeft.setPadding(20, 30, 20, 30)
                // Turns the key into its label; for example, "Sales_Role" becomes "Sales Role".
                tvLeft.text = key.replace("_", " ")
                tvLeft.textSize = 15F
                lytItem.addView(tvLeft)
                tvLeft.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.appTitleColor
                    )
                )

                val paramsMid: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                // A 1 px wide view at full row height, filled with appBorderColor, draws the line
                // between the label and value columns.
                paramsMid.width = 1

                //borderView
                val viewMid = LinearLayout(applicationContext)
                viewMid.setLayoutParams(paramsMid)
                viewMid.orientation = LinearLayout.HORIZONTAL
                viewMid.setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.appBorderColor
                    )
                )
                lytItem.addView(viewMid)

                //right value
                val tvRight = TextView(applicationContext)
                tvRight.setLayoutParams(paramsLeft)
                tvRight.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.appTitleColor
                    )
                )
                tvRight.setPadding(20, 30, 20, 30)
                tvRight.text = value
                tvRight.textSize = 16F
                lytItem.addView(tvRight)
                // Uses the same colour choice as its row, so the value cell carries the row's
                // stripe.
                tvRight.setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        if (shouldApplyColor) R.color.appViewColor else android.R.color.white
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Divides by densityDpi / 160 (DENSITY_DEFAULT) and truncates toward zero; at 320 dpi the
         * factor is 2.0, so 45 px gives 22.
         */
        fun convertPixelsToDp(px: Float, context: Context): Int {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return (px / (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toInt()
        }
    }
}
