/*
 * Presents the sales resources menu. A title overlay fades out after start-up, and the
 * cross-reference search button shows only when SessionDetail marks the session as domained.
 * onClick opens the search screen, the sample-request screen or the external order-status page. It
 * logs the search and order-status taps through DataHelper as screen, subscreen and type entries.
 */
package ge.com.crossrefandroid.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvetor.srivari.common.activity.BaseActivity
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail
import android.os.Bundle
import kotlin.collections.mapOf

class SalesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sales_choose)

        val overlay = findViewById<ConstraintLayout>(R.id.overlay)
        overlay.findViewById<TextView>(R.id.txtMainTitle).text = "Sales \n Resources"
        overlay.findViewById<ImageView>(R.id.imgCenter).setImageResource(R.drawable.ic_sales)
        // After a 1000 ms delay the overlay fades to transparent over 500 ms; setting it to GONE
        // afterwards takes it out of the layout so it no longer sits over the buttons.
        overlay.animate().alpha(0f).setStartDelay(1000).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                overlay.visibility = View.GONE
            }
        })


        val isDomained = SessionDetail.getInstance().domained;

        if(isDomained)
        {
            findViewById<Button>(R.id.btnXref).visibility = View.VISIBLE

        }
        else
        {
            // INVISIBLE keeps the button's space in the layout, so the remaining buttons do not
            // shift.
            findViewById<Button>(R.id.btnXref).visibility = View.INVISIBLE

        }

    }

    fun onClick(v: View) {

        if (v.id == R.id.btnXref) {
            startActivity(Intent(this, MainActivity::class.java))

            // The log entry is added after the search screen starts; only this tap and the
            // order-status tap are logged.
            var log = mapOf("screen" to "sales", "subscreen" to "salessearch", "type" to "click")
            DataHelper.getInstance().addLog(log)
        } else if (v.id == R.id.btnSample) {

            startActivity(Intent(this, ReportSalesActivity::class.java))

        } else if (v.id == R.id.btnStatus) {

            var log = mapOf("screen" to "sales", "subscreen" to "orderstatus", "type" to "click")
            DataHelper.getInstance().addLog(log)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://orderstatus.vendor.example/"))
            startActivity(intent)
        } else if (v.id == R.id.btnBack)
            finish()


    }


}
