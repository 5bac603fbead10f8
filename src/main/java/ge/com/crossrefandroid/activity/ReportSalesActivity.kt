/*
 * Shows a screen titled "Request a sample" whose two product buttons each open a fixed web page
 * through an ACTION_VIEW intent, handled by whichever app the system picks, and whose back button
 * closes the screen.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.lorvetor.srivari.common.activity.BaseActivity
import ge.com.crossrefandroid.R

class ReportSalesActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_choose)
        title = "Request a sample"
    }
    /**
     * Bound from the layout; ids other than the three checked are ignored.
     */
    fun onClick(v: View) {

        if (v.id == R.id.btnXref) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://support.vendor.example/products/sup_products.asp?prod_id=96953"))
            startActivity(intent)
        } else if (v.id == R.id.btnWhatman) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/products/sup_products.asp?prod_id=195666"))
            startActivity(intent)
        }else if (v.id == R.id.btnBack) {
            finish()
        }
    }

}
