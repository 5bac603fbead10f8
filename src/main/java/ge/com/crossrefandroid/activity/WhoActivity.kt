/*
 * Collects a country and a postal code, then opens the representative list for them. onClick
 * routes by view id. Back finishes the screen, the vendor button starts CountryActivity for a
 * result, and search checks both inputs before starting RepListActivity with "country" and "zip"
 * extras. onActivityResult stores a returned country in SessionDetail and writes it onto the
 * vendor button, whose label then doubles as the chosen value.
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
import ge.com.crossrefandroid.model.SessionDetail

class WhoActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_who)
    }

    fun onClick(view: View) {
        if (view.getId() == R.id.btnBack) {
            this.finish()
        } else if (view.getId() == R.id.btnVendor) {
            val intent: Intent = Intent(this, CountryActivity::class.java)
            startActivityForResult(intent, 11)
        } else if (view.getId() == R.id.btnSearch) {
            val txtCode: EditText = findViewById(R.id.txtCode)
            // While the button still reads "Select Vendor", no country has been picked, so search
            // is refused.
            if (txtCode.text.toString().isEmpty() || findViewById<Button>(R.id.btnVendor).getText()
                    .toString().contentEquals("Select Vendor")
            ) {
                Toast.makeText(
                    applicationContext,
                    "City or postal code cannot be empty!",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            val intent = Intent(this, RepListActivity::class.java)
            intent.putExtra("country", findViewById<Button>(R.id.btnVendor).getText().toString())
            intent.putExtra("zip", txtCode.text.toString())
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Branches on the result code set by the child screen; CountryActivity's close code 21
        // matches neither branch, so the button keeps its text.
        if (resultCode == 11) {
            SessionDetail.getInstance().vendor = data!!.getStringExtra("value")
            findViewById<Button>(R.id.btnVendor).text = SessionDetail.getInstance().vendor
        } else if (resultCode == 10) {
            val curr: String = findViewById<EditText>(R.id.txtPhoneList).getText().toString()
            // Appends with a comma: a field holding "A" plus a returned "B" becomes "A,B", while
            // an empty field takes "B" alone.
            val result = if (curr.length == 0) data!!.getStringExtra("value")
                .toString() else curr + "," + data!!.getStringExtra("value")
            findViewById<EditText>(R.id.txtPhoneList).setText(result)
        }
    }
}
