/*
 * Profile screen. It shows the stored user details read-only, lets the user switch to editing,
 * pick a region, user type or picture, and save changes to the server. One button toggles by its
 * own label: Edit enables the fields, while Save locks them again and posts them with the stored
 * uid through RestApiService. Region and user type come back from picker activities, and a chosen
 * picture is cached as profile.png and uploaded. Both server replies pass through onTaskCompleted,
 * which writes the saved values to shared prefs when status is 0. Logout clears the prefs and
 * returns to login.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService

import java.io.File

import org.json.JSONException
import org.json.JSONObject

class EditProfileActivity : BaseActivity() {
    var progressBar: ProgressBar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eidt)
        // Every field and picker starts disabled until Edit is pressed. The email field is never
        // enabled again by any branch.
        findViewById<EditText>(R.id.txtFName).setEnabled(false)
        findViewById<EditText>(R.id.txtLName).setEnabled(false)
        findViewById<EditText>(R.id.txtCName).setEnabled(false)
        findViewById<TextView>(R.id.txtBEmail).setEnabled(false)
        findViewById<EditText>(R.id.txtSFDC).setEnabled(false)
        findViewById<Button>(R.id.btnRegion).setEnabled(false)
        findViewById<Button>(R.id.btnUtype).setEnabled(false)
        findViewById<ImageButton>(R.id.btnEidtImage).setEnabled(false)
        // Maps the stored numeric utype to its label: 1 gives Distributor, 2 gives Cytiva, and any
        // other value gives Customer. Save maps these labels back to codes.
        val user_type: String
        if (getSharedPrefs("utype").toString().contentEquals("1")) user_type =
            "Distributor" else if (getSharedPrefs("utype").toString()
                .contentEquals("2")
        ) user_type = "Cytiva" else user_type = "Customer"
        // Filled from shared prefs under the same keys that a successful profile save writes,
        // except email, which is only shown.
        findViewById<EditText>(R.id.txtFName).setText(getSharedPrefs("fname"))
        findViewById<EditText>(R.id.txtLName).setText(getSharedPrefs("lname"))
        findViewById<EditText>(R.id.txtCName).setText(getSharedPrefs("cname"))
        findViewById<TextView>(R.id.txtBEmail).setText(getSharedPrefs("email"))
        findViewById<EditText>(R.id.txtSFDC).setText(getSharedPrefs("sfdc"))
        findViewById<Button>(R.id.btnRegion).setText(getSharedPrefs("country"))
        findViewById<Button>(R.id.btnUtype).setText(user_type)
    }

    fun onClick(view: View) {
        if (view.id == R.id.btnLogout) {
            clearSharedPref()
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TOP removes only activities above an existing LoginActivity in this task. If
            // there is none, a new one is pushed on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else if (view.id == R.id.btnRegion) {
            val i1 = Intent(this, CountryActivity::class.java)
            startActivityForResult(i1, 11)
        } else if (view.id == R.id.btnUtype) {
            val i2 = Intent(this, UserTypeActivity::class.java)
            startActivityForResult(i2, 10)
        } else if (view.id == R.id.btnBack) {
            finish()
        } else if (view.id == R.id.btnEditSave) {
            // The button's label holds the mode. Edit means the screen is read-only, and any other
            // label means editing, so a press while editing saves.
            val str: String = findViewById<Button>(R.id.btnEditSave).getText().toString()
            if (str.contentEquals("Edit")) {
                findViewById<EditText>(R.id.txtFName).setEnabled(true)
                findViewById<EditText>(R.id.txtLName).setEnabled(true)
                findViewById<EditText>(R.id.txtCName).setEnabled(true)
                findViewById<EditText>(R.id.txtSFDC).setEnabled(true)
                findViewById<Button>(R.id.btnRegion).setEnabled(true)
                findViewById<Button>(R.id.btnUtype).setEnabled(true)
                findViewById<ImageButton>(R.id.btnEidtImage).setEnabled(true)
                findViewById<Button>(R.id.btnEditSave).setText("Save")
            } else {
                // Fields are locked and the label reset before the request goes out. The screen
                // returns to read-only even when the save then fails.
                findViewById<EditText>(R.id.txtFName).setEnabled(false)
                findViewById<EditText>(R.id.txtLName).setEnabled(false)
                findViewById<EditText>(R.id.txtCName).setEnabled(false)
                findViewById<EditText>(R.id.txtSFDC).setEnabled(false)
                findViewById<Button>(R.id.btnRegion).setEnabled(false)
                findViewById<Button>(R.id.btnUtype).setEnabled(false)
                findViewById<ImageButton>(R.id.btnEidtImage).setEnabled(false)
                findViewById<Button>(R.id.btnEditSave).setText("Edit")

                // Label to code, the reverse of onCreate. Distributor gives 1, Cytiva gives 2, and
                // any other label, such as Customer, gives 3.
                val utype: String
                if (findViewById<Button>(R.id.btnUtype).getText().toString()
                        .contentEquals("Distributor")
                ) utype =
                    "1" else if (findViewById<Button>(R.id.btnUtype).getText().toString()
                        .contentEquals("Cytiva")
                ) utype = "2" else utype = "3"

                // Values are sent as the plain text of the fields and buttons. The email is left
                // out.
                val params = HashMap<String, String>()
                params.put("fname", findViewById<EditText>(R.id.txtFName).getText().toString())
                params.put("lname", findViewById<EditText>(R.id.txtLName).getText().toString())
                params.put("cname", findViewById<EditText>(R.id.txtCName).getText().toString())
                params.put("sfdc", findViewById<EditText>(R.id.txtSFDC).getText().toString())
                params.put("country", findViewById<Button>(R.id.btnRegion).getText().toString())
                params.put("utype", utype)
                // A missing uid key gives an empty string.
                val uid = pref.getString("uid", "")!!
                params.put("uid", uid)
                // The progress bar stays up until the callback runs; the reply is then handled as
                // the profile case.
                showProgressBar()
                RestApiService().updateUser(params) { result ->
                    hideProgressBar()
                    onTaskCompleted(result, "profile")
                }
            }
        } else if (view.id == R.id.btnChangePass) {
            val intent = Intent(this,ChangePassActivity::class.java)
            startActivity(intent)
        }else if (view.id == R.id.btnEidtImage) {
            // Opens a chooser for any image type; the picked image comes back under request 13.
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 13)
        }
    }

    /**
     * The pickers are told apart by resultCode, not requestCode; the picture (request 13) by both.
     * The chosen value is read from the value extra. The !! throws if the picker returns no
     * Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 11) {
            val region = data!!.getStringExtra("value")
            // The pick goes into the SessionDetail singleton and onto the button. Prefs change
            // only after a later successful save.
            SessionDetail.getInstance().region = region
            findViewById<Button>(R.id.btnRegion).text = region
        } else if (resultCode == 10) {
            val utype = data!!.getStringExtra("value")
            SessionDetail.getInstance().utype = utype
            findViewById<Button>(R.id.btnUtype).text = utype
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK && data?.data != null) {
            // The picked picture is shown, saved as profile.png and sent with the user's uid.
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
            findViewById<ImageButton>(R.id.btnEidtImage).setImageBitmap(bitmap)
            // The upload reads profile.png from cacheDir, so this relies on SaveImage writing the
            // file there before the request starts.
            DataHelper.instance.SaveImage(applicationContext, bitmap, "profile.png")
            showProgressBar()
            // The !! throws if getSharedPrefs returns null for uid.
            RestApiService().updateUserImage(File(cacheDir, "profile.png"), getSharedPrefs("uid")!!) { result ->
                hideProgressBar()
                onTaskCompleted(result, "upload")
            }
        }
    }

    /**
     * Handles server replies by type. Profile success is a status string of 0, and upload replies
     * only show msg. Any other type treats status 0 as success, shows msg, starts LoginActivity
     * and closes this screen.
     */
    fun onTaskCompleted(result: Any, type: String) {
        try {
            if (type == "profile") {
                val json = JSONObject(result.toString())
                val status = json.getString("status")
                if (status.contentEquals("0")) {
                    // Prefs are written from the current field and button text, not from the sent
                    // params. onCreate shows these values on the next visit.
                    saveSharedPrefs("fname", findViewById<EditText>(R.id.txtFName).text.toString())
                    saveSharedPrefs("lname", findViewById<EditText>(R.id.txtLName).text.toString())
                    saveSharedPrefs("cname", findViewById<EditText>(R.id.txtCName).text.toString())
                    saveSharedPrefs(
                        "country",
                        findViewById<Button>(R.id.btnRegion).getText().toString()
                    )
                    // The same codes as sent: 1 for Distributor, 2 for the company label, 3 for any other.
                    saveSharedPrefs("utype", if (findViewById<Button>(R.id.btnUtype).getText().toString()
                                .contentEquals("Distributor")
                        ) "1" else if (findViewById<Button>(R.id.btnUtype).getText().toString()
                                .contentEquals("Cytiva")) "2" else "3"
                    )
                    saveSharedPrefs("sfdc", findViewById<EditText>(R.id.txtSFDC).text.toString())
                    // On success the toast shows the data field; on failure it shows msg.
                    Toast.makeText(applicationContext, json.getString("data"), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    Toast.makeText(applicationContext, json.getString("msg"), Toast.LENGTH_SHORT)
                        .show()
                }
            } else if (type == "upload") {
                val json = JSONObject(result.toString())
                // Upload replies show msg only. Status is not checked and nothing is saved.
                Toast.makeText(applicationContext, json.getString("msg"), Toast.LENGTH_SHORT).show()
            } else {
                val json = JSONObject(result.toString())
                val status = json.getString("status")
                if (status.contentEquals("0")) {
                    Toast.makeText(applicationContext, json.getString("msg"), Toast.LENGTH_SHORT)
                        .show()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                } else {
                    findViewById<Button>(R.id.btnLogin).setEnabled(true)
                    Toast.makeText(applicationContext, json.getString("msg"), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } catch (e: JSONException) {
            // A reply that is not JSON or lacks a read key ends here, and the parser's message is
            // shown in a toast. Prefs already written before the failing read are kept.
            e.printStackTrace()
            Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }


}
