/*
 * Shows an overlay titled Hyclone that fades out after one second. It then handles two buttons.
 * The sample button logs a click and opens an external web page in a viewer app, and the back
 * button closes the screen.
 */
package ge.com.crossrefandroid.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvetor.srivari.common.activity.BaseActivity
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper

class HiCloneActivity : BaseActivity() {
    private val overlay get() = findViewById<View>(R.id.overlay)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hiclone);
        overlay.findViewById<TextView>(R.id.txtMainTitle).text = "Hyclone"
        overlay.findViewById<ImageView>(R.id.imgCenter).setImageResource(R.drawable.ic_hyclone)
        // The timing matches the genomics screen: a 1000 ms delay, a 500 ms fade, then the overlay
        // is set to GONE so it no longer covers the buttons.
        overlay.animate()
            .alpha(0.0f)
            .setStartDelay(1000)
            .setDuration(500)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    overlay.visibility = View.GONE
                }
            })
    }

    fun onClick(v: View) {
        if (v.id == R.id.btnSample) {
            // The click is logged before the intent is launched, so it is recorded even if no app
            // can open the page.
            var data =
                mapOf("screen" to "hyclone", "subscreen" to "requestsample", "type" to "click")
            DataHelper.instance.addLog(data);

            // This is an implicit ACTION_VIEW intent, so the system picks an installed app able to
            // show the web address.
            var intent =  Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("https://www.vendor.example/en/us/solutions/bioprocessing/products-and-solutions/upstream-bioprocessing/cell-culture-solutions?extcmp=CY20083-GL-appo-path-app#request-a-product-sample"))
            startActivity(intent);
        } else if (v.id == R.id.btnBack) {
            finish()
        }
    }
}
