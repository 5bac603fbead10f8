/*
 * Signs a user in with the typed email and password through RestApiService.loginUser. On a 200
 * status it copies the returned user fields into shared preferences and the SessionDetail
 * singleton, logs the login through DataHelper, then calls checkSession. checkSession opens
 * AppChooseActivity and finishes this screen whatever the server answers. onClick also branches on
 * the clicked view's id to open the forgot-password or sign-up screens.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService

import java.util.HashMap

import org.json.JSONObject

class LoginActivity: BaseActivity() {
    /**
     * Each getter calls findViewById on every access instead of caching, so these must only be
     * read after setContentView has run in onCreate.
     */
    private val txtEmail get() = findViewById<EditText>(R.id.txtEmail)
    private val txtPassword get() = findViewById<EditText>(R.id.txtPassword)
    private val btnLogin get() = findViewById<Button>(R.id.btnLogin)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    fun onClick(view: View){
        if(view.id == R.id.btnLogin){
            // Text is not trimmed, so a single space counts as non-empty and passes this check.
            if(txtEmail.text.toString().length > 0 && txtPassword.text.toString().length > 0){
                var params = HashMap<String, String>()
                params["email"] = this.txtEmail.text.toString()
                params["password"] = this.txtPassword.text.toString()
                // The button and fields stay disabled while the request is pending, which blocks a
                // second submit. The callback re-enables them before it looks at the result, so
                // every response path leaves the form usable again.
                btnLogin.isEnabled = false
                txtEmail.isEnabled = false
                txtPassword.isEnabled = false
                showProgressBar()
                RestApiService().loginUser(params, { result: JSONObject? ->
                    btnLogin.isEnabled = true
                    txtEmail.isEnabled = true
                    txtPassword.isEnabled = true
                    hideProgressBar()
                    if (result != null) {
                        // The response must carry "status", and on 200 also a data.user object
                        // with every key read below; the org.json getters throw if any key is
                        // missing.
                        if (result.getInt("status") == 200) {
                            val user = result.getJSONObject("data").getJSONObject("user")
                            this.saveSharedPrefs("uid", user.getString("id").toString())
                            this.saveSharedPrefs("email", user.getString("email").toString())
                            this.saveSharedPrefs("fname", user.getString("fname").toString())
                            this.saveSharedPrefs("lname", user.getString("lname").toString())
                            this.saveSharedPrefs("cname", user.getString("company").toString())
                            this.saveSharedPrefs("country", user.getString("country").toString())
                            this.saveSharedPrefs("utype", user.getString("type").toString())
                            // The password is read from the field when the callback runs rather
                            // than from params; the field was disabled in the meantime, so the
                            // text is the one that was sent.
                            this.saveSharedPrefs("upass", txtPassword.text.toString())
                            // domained is reset to false here; only a successful checkSession
                            // reply can set it to true.
                            SessionDetail.getInstance().domained = false
                            SessionDetail.getInstance().region = user.getString("country").toString()
                            SessionDetail.getInstance().uid = user.getString("id").toString()
                            SessionDetail.getInstance().email = user.getString("email").toString()
                            SessionDetail.getInstance().utype = user.getString("type").toString()
                            DataHelper.getInstance().addLog(mapOf(
                                    "screen" to "login",
                                    "result" to "success",
                                    "type" to "login",
                                    "search" to SessionDetail.getInstance().email))
                            checkSession()

                        } else {
                            // A non-200 status shows the server's own message and keeps the user
                            // on this screen.
                            Toast.makeText(applicationContext, result.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    }
                    else{
                        // A null result is only logged, so the user sees the form re-enabled with
                        // no message.
                        Log.d("Login", "Please try again")
                    }
                })

            }
            else{
                Toast.makeText(applicationContext, "Username or Password cannot be empty", Toast.LENGTH_SHORT).show()
            }

        }
        else if(view.id == R.id.btnForgot){
            var intent = Intent(this, ForgotPassActivity::class.java)
            startActivity(intent)
        }
        else if(view.id == R.id.btnSignup){
            var intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            // Only sign-up finishes this activity, so going back from RegisterActivity does not
            // return here, while ForgotPassActivity does return here.
            finish()
        }
    }

    /**
     * Both branches start AppChooseActivity and finish. A failed or non-200 check only leaves
     * SessionDetail.domained at the false set during login.
     */
    fun checkSession(){
        RestApiService().checkSession({ result: JSONObject? ->
            if (result != null && result.getInt("status") == 200) {
                var domained = false
                // "cross" is optional; when it is absent, domained stays false.
                if(result.getJSONObject("data").has("cross"))
                    domained = result.getJSONObject("data").getBoolean("cross")
                // For a Boolean, the string comparison matches the value itself, so this stores
                // the "cross" flag, or false.
                SessionDetail.getInstance().domained = domained || domained.toString() == "true"
                var intent = Intent(this, AppChooseActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                var intent = Intent(this, AppChooseActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }
}
