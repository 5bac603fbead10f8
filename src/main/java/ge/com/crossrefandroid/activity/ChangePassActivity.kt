/*
 * Password change screen. It checks that the new password and its confirmation match, then sends
 * the stored old password and the new one through RestApiService. The old password is read from
 * shared prefs under upass. On a 200 status the new one is written back there, so the next change
 * starts from it. A progress bar covers the request, and the server's message is shown in a toast.
 */
package ge.com.crossrefandroid.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.netwrok.RestApiService

import org.json.JSONException
import org.json.JSONObject

class ChangePassActivity: BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changepass)
    }

    /**
     * Shows the server message from a reply and closes the screen only on status 200. A missing or
     * wrongly typed field is caught, and its stack trace is only printed.
     */
    fun onTaskCompleted(jsonObject: JSONObject){
        try{
            if(jsonObject.getInt("status") == 200) {
                Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                finish()
            }else{
                Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }
    }
    fun onClick(view: View){
        if(view.id == R.id.btnBack){
            finish()
        }
        else{
            val txtPassword : EditText = findViewById<EditText>(R.id.txtPassword)
            val pass = txtPassword.text.toString()
            // Both fields must be non-empty and equal, or nothing is sent.
            if(pass.length != 0){
                val cPassword : EditText = findViewById<EditText>(R.id.txtCPass)
                val cPass = cPassword.text.toString()
                // An empty confirmation returns silently, with no toast and no request.
                if(cPass.length == 0){
                    return
                }
                if(cPass != pass){
                    Toast.makeText(applicationContext, "Passwords do not match", Toast.LENGTH_SHORT).show()
                    return
                }
                val params = HashMap<String, String>()
                params["opass"] = getSharedPrefs("upass") as String
                // The field is read again here, which gives the same text as pass.
                params["cpass"] =findViewById<EditText>(R.id.txtPassword).text.toString()

                showProgressBar()
                // The callback gets null when no JSON reply arrives; then only a debug line is
                // logged. The screen stays open after either outcome.
                RestApiService().updatePassword(params, { response: JSONObject? ->
                    hideProgressBar()
                    if(response != null){
                        if(response.getInt("status") == 200) {
                            // Stores the new password only after the server accepts it, so a
                            // failed request keeps the old one for the next try.
                            saveSharedPrefs("upass", params["cpass"]!!)
                            Toast.makeText(applicationContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(applicationContext, response.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    }
                    else
                        Log.d("Analytics", "Analytics Logging Failed")
                })
            }
        }
    }
}
