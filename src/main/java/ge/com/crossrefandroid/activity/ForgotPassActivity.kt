/*
 * Requests a password reset for the typed email address. onCreate inflates the layout. onClick
 * either closes the screen or handles the reset button: it checks the field, locks the inputs,
 * shows the progress indicator and sends the address to RestApiService. The callback hides the
 * indicator, shows the server message when status is 200 and unlocks the inputs.
 */
package ge.com.crossrefandroid.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.netwrok.RestApiService

import java.util.HashMap

import org.json.JSONException

class ForgotPassActivity : BaseActivity() {
    /**
     * These views are looked up on each access, so they only resolve after setContentView has run
     * in onCreate.
     */
    private val txtEmail get() = findViewById<EditText>(R.id.txtEmail)
    private val btnReset get() = findViewById<Button>(R.id.btnReset)
    private val btnLogin get() = findViewById<Button>(R.id.btnLogin)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)
    }

    fun onClick(view: View) {
        if (view.id == R.id.btnBack) {
            finish()
        } else if (view.id == R.id.btnReset) {
            val email = txtEmail.text.toString()
            // Only a completely empty field is rejected; a field holding only spaces passes this
            // check and is sent.
            if (email.contentEquals("")) {
                Toast.makeText(applicationContext, "Email cannot be empty", Toast.LENGTH_SHORT).show()
                return
            }
            val dict: HashMap<String, String> = HashMap()
            dict["email"] = txtEmail.text.toString()
            // The inputs stay disabled until the callback receives a non-null response, so no
            // second request can be started from this screen while one is pending.
            btnReset.isEnabled = false
            btnLogin.isEnabled = false
            txtEmail.isEnabled = false
            showProgressBar()
            RestApiService().resetEmailRequest(dict) { obj ->
                hideProgressBar()
                if (obj != null) {
                    try {
                        if (obj.getInt("status") == 200) {
                            Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                    btnReset.isEnabled = true
                    btnLogin.isEnabled = true
                    txtEmail.isEnabled = true
                }
            }
        }
    }
}
