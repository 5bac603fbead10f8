/*
 * Launch screen that decides where the app goes next. With a stored uid it logs in again using the
 * stored email and password, fills SessionDetail from the returned user, and then calls
 * checkSession, which opens AppChooseActivity. A null or non-200 login response opens
 * LoginActivity instead. Without a stored uid it waits 2000 ms and opens LoginActivity. Every path
 * finishes the splash screen after starting the next activity.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService
import ge.com.crossrefandroid.model.netwrok.ServiceBuilder

class SplashScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialised with the application context before jump makes any request.
        ServiceBuilder.instance.init(applicationContext)
        setContentView(R.layout.activity_splash_screen)

        jump()
    }

    fun jump() {

        val uid = getSharedPrefs("uid")
        if(uid !== "") {
            val params = HashMap<String, String>()
            // The stored credentials are sent again as the login parameters.
            params["email"] = getSharedPrefs("email")!!
            params["password"] = getSharedPrefs("upass")!!

            val service = RestApiService()
            service.loginUser(params) { response ->
                if ( response != null) {

                    if (response.getInt("status") == 200) {
                        Log.d("Login", response.toString())

                        // The user fields are read from the "user" object nested inside "data".
                        val data = response.getJSONObject("data").getJSONObject("user")

                        SessionDetail.getInstance().domained = data.has("cross")
                        SessionDetail.getInstance().region = data.getString("country").toString()
                        SessionDetail.getInstance().uid = data.getString("id").toString()
                        SessionDetail.getInstance().email = data.getString("email").toString()
                        SessionDetail.getInstance().utype = data.getString("type").toString()

                        saveSharedPrefs("upass", getSharedPrefs("upass")!!)

                        val log = mapOf("screen" to "login", "result" to "success", "type" to "login", "search" to SessionDetail.getInstance().email)
                        DataHelper.instance.addLog(log)

                        // domained is reset here, so its final value comes only from checkSession.
                        SessionDetail.getInstance().domained = false

                        // The session check runs only after a successful login.
                        checkSession()



                    } else {
                        val intent =  Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                } else {
                    val intent =  Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

        } else {

            // The delay keeps the splash screen visible for 2 seconds before the login screen
            // opens.
            Handler().postDelayed({
                val intent =  Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }, 2000)



        }

    }

    /**
     * Every outcome opens AppChooseActivity. Only a 200 response updates domained, taking it from
     * "cross" in "data" and treating a missing key as false.
     */
    fun checkSession() {
        val service = RestApiService()
        service.checkSession { response ->
            if (response != null) {

                if(response.getInt("status") == 200) {
                    val data = response.getJSONObject("data")
                    val isDomain = if(data.has("cross")) data.getBoolean("cross") else false
                    SessionDetail.getInstance().domained = isDomain || isDomain.toString() == "true"

                    val intent = Intent(this, AppChooseActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this, AppChooseActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            } else {
                val intent = Intent(this, AppChooseActivity::class.java)
                startActivity(intent)
                finish()

            }
        }
    }
}
