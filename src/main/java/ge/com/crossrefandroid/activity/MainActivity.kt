/*
 * Takes a vendor and a part number, asks RestApiService for cross-references, and on a reply whose
 * status is 200 puts its data object and the vendor in DataHelper and opens ProductListActivity
 * with the part number as an extra. Any other status is toasted with the reply's message. The
 * vendor comes back from VendorActivity through onActivityResult, which stores it in SessionDetail
 * and writes it onto the vendor button. The search reads the vendor back from that button's label,
 * so the label is the state both paths share, and it must hold a picked vendor before a search is
 * sent.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService

import org.json.JSONException

/**
 * Cross-reference search: a vendor picked in VendorActivity and a part number. A found part opens
 * ProductListActivity on the reply stored in DataHelper.
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    fun onClick(view: View) {
        if (view.id == R.id.btnBack) {
            finish()
        } else if (view.id == R.id.btnVendor) {
            // Only the result code is checked on return, so the picker must finish with result
            // code 11 for its value to be taken.
            startActivityForResult(Intent(this, VendorActivity::class.java), 11)
        } else if (view.id == R.id.btnSearch) {
            val vendor = findViewById<Button>(R.id.btnVendor).text.toString()
            val partnumber = findViewById<EditText>(R.id.txtCode).text.toString()
            // The button keeps its label until a vendor is picked, as in WhoActivity.
            if (partnumber.isEmpty() || vendor.contentEquals("Select Vendor")) {
                Toast.makeText(applicationContext, "Vendor or part number cannot be empty!", Toast.LENGTH_SHORT).show()
                return
            }
            showProgressBar()
            RestApiService().getCrossRef(vendor, partnumber) { response ->
                hideProgressBar()
                try {
                    if (response.getInt("status") == 200) {
                        DataHelper.instance.jsonObjectData = response.getJSONObject("data")
                        DataHelper.instance.vendor = vendor
                        DataHelper.instance.resultData = ""
                        val intent = Intent(this, ProductListActivity::class.java)
                        intent.putExtra("partnumber", partnumber)
                        startActivity(intent)
                    } else {
                        Toast.makeText(applicationContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    // A reply lacking status, data or message ends here and is only logged: no
                    // toast appears and no new screen opens.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 11) {
            SessionDetail.getInstance().vendor = data!!.getStringExtra("value")
            // The label now shows the picked vendor, which is what the search reads back and
            // compares with the placeholder text.
            findViewById<Button>(R.id.btnVendor).text = SessionDetail.getInstance().vendor
        }
    }
}
