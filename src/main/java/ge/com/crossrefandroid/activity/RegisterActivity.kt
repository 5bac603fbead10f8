/*
 * Collects a new account's details, sends them to the registration service, and moves the user to
 * the login screen on success. onClick dispatches by view id. The region and user-type buttons
 * launch picker screens with request codes 11 and 10, and the image button opens a content chooser
 * with code 13. Sign-up validates the form and then calls RestApiService.registerUser.
 * onActivityResult writes the picked region and user type into the SessionDetail singleton and
 * onto the button labels, and sign-up later reads and checks those labels. The sign-up button
 * stays disabled while a request runs and is re-enabled by whichever handler receives the reply.
 */
package ge.com.crossrefandroid.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.lorvetor.srivari.common.activity.BaseActivity
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.DataHelper
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : BaseActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
    }

    /**
     * Click handler bound from the layout; views whose id is not checked here do nothing.
     */
    fun onClick(v: View) {

        if (v.id == R.id.btnLogin) {

            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing removes this form from the back stack, so pressing back on the login
            // screen does not return here.
            finish()

        } else if (v.id == R.id.btnRegion) {

            val intent = Intent(this, CountryActivity::class.java)
            startActivityForResult(intent, 11)

        } else if (v.id == R.id.btnUtype) {

            val intent = Intent(this, UserTypeActivity::class.java)
            startActivityForResult(intent, 10)


        } else if (v.id == R.id.btnSignUp) {

            val textRegion = findViewById<Button>(R.id.btnRegion)
            // Logs the current region label as the log tag.
            Log.d(textRegion.text.toString(),"s")
            // The picker buttons keep their placeholder labels until a choice comes back, so any
            // label still containing "Region" or "User Type" counts as unset, and so does any
            // empty text field; either case shows the toast and sends nothing.
            if (findViewById<Button>(R.id.btnRegion).text.toString().contains("Region")
                    || findViewById<Button>(R.id.btnUtype).text.toString().contains("User Type") ||
                    findViewById<EditText>(R.id.txtFName).text.toString().isEmpty() ||
                    findViewById<EditText>(R.id.txtLName).text.toString().isEmpty() ||
                    findViewById<EditText>(R.id.txtCName).text.toString().isEmpty() ||
                    findViewById<EditText>(R.id.txtBEmail).text.toString().isEmpty() ||
                    findViewById<EditText>(R.id.txtPassword).text.toString().isEmpty()) {

                Toast.makeText(applicationContext, "Please entry all fields", Toast.LENGTH_SHORT).show()

            } else {
                //call webservice
                findViewById<Button>(R.id.btnSignUp).isEnabled = false

                // Maps the user-type label to the code the service expects: "Distributor" gives
                // "1", "Cytiva" gives "2", and any other label gives "3".
                var utype = ""
                if (findViewById<Button>(R.id.btnUtype).text == "Distributor") {
                    utype = "1"
                } else if (findViewById<Button>(R.id.btnUtype).text == "Cytiva") {
                    utype = "2"
                } else
                    utype = "3"


                 // Both "sfdc" and "email" carry the business email field, and "country" is the
                 // region button's label, so the picker's value is what gets sent.
                 var params = hashMapOf(
                        "fname" to findViewById<EditText>(R.id.txtFName).text.toString(),
                        "lname" to findViewById<EditText>(R.id.txtLName).text.toString(),
                        "cname" to findViewById<EditText>(R.id.txtCName).text.toString(),
                        "sfdc" to findViewById<EditText>(R.id.txtBEmail).text.toString(),
                        "email" to findViewById<EditText>(R.id.txtBEmail).text.toString(),
                        "country" to findViewById<Button>(R.id.btnRegion).text.toString(),
                        "utype" to utype ,
                        "upass" to findViewById<EditText>(R.id.txtPassword).text.toString()
                )

                // The sign-up button was disabled just above so repeated taps cannot send
                // duplicate requests while this one is pending; the callback re-enables it first,
                // whatever the outcome.
                showProgressBar()
                val client = RestApiService()

                client.registerUser(params) { response ->
                    //Handle result
                    hideProgressBar()
                    findViewById<Button>(R.id.btnSignUp).isEnabled = true
                    if (response != null) {

                        // Success means a numeric "status" of 200 in the response body; any other
                        // status shows the server's "message" as a short toast and keeps the form
                        // open.
                        val success = response.getInt("status") == 200

                        if (success) {

                            // The trailing block handed to showAlert opens the login screen and
                            // closes this one.
                            showAlert(
                                "Success",
                                response.getString("message")
                            )
                            {
                                startActivity(Intent(this, LoginActivity::class.java))

                                finish()
                            }



                        } else {
                            Toast.makeText(
                                applicationContext,
                                response.getString("message"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    } else {
                        // A null response is only logged, and the filled form stays on screen so
                        // the user can tap sign up again.
                        Log.d("Register", "Please try again")
                    }
                }

            }


        } else if (v.id == R.id.btnEidtImage) {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            // Request code 13 routes the chosen image to the matching branch in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),13)
        }



    }


    /**
     * The region and user-type branches are chosen by result codes 11 and 10, while the image
     * branch needs both request code 13 and RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == 11) {
            val value = data!!.getStringExtra("value")
            // The value is kept both in the SessionDetail singleton and as the button label, which
            // sign-up validates and sends.
            SessionDetail.getInstance().region = value
            findViewById<Button>(R.id.btnRegion).text = value
        } else if (resultCode == 10) {
            val value = data!!.getStringExtra("value")
            SessionDetail.getInstance().utype = value
            findViewById<Button>(R.id.btnUtype).text = value
        }else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {

                val filePath = data.getData()

                try {

                    // The unframed image is shown and saved as profile.png before the framed
                    // circular copy replaces it on the button.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, filePath)
                    findViewById<ImageButton>(R.id.btnEidtImage).setImageBitmap(bitmap)
                    DataHelper.getInstance().SaveImage(applicationContext, bitmap, "profile.png")

                    val paint = Paint()
                    val w = bitmap.width
                    val h = bitmap.height


                    // The square canvas is 50 px larger than the shorter side. For a 400x300
                    // image, side is 350 and the image is drawn at (-25, 25), so 25 px is cropped
                    // on the left and right and 25 px of white shows above and below.
                    val side = Math.min(h,w) +50
                    val output = Bitmap.createBitmap(side,
                            side,
                            Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(output)

                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(bitmap, (side - w) / 2F, (side - h) / 2F, null)
                    paint.style = Paint.Style.STROKE
                    // A 50 px stroke centred on a circle of radius side/2 leaves 25 px inside the
                    // canvas, drawing a white ring at the edge. The 10 px light grey stroke on the
                    // same circle then shows as a 5 px grey border.
                    paint.strokeWidth = 25F * 2
                    paint.color = Color.WHITE
                    canvas.drawCircle(canvas.getWidth() / 2F, canvas.getHeight() / 2F, canvas.getWidth() / 2F, paint)
                    paint.color = Color.LTGRAY
                    paint.strokeWidth = 10F
                    canvas.drawCircle(canvas.getWidth() / 2F, canvas.getHeight() / 2F, canvas.getWidth() / 2F, paint)
                    val drawable = RoundedBitmapDrawableFactory.create(resources, output)
                    // isCircular clips the drawable to a circle whose diameter is the square's
                    // side, hiding the corners outside the rings.
                    drawable.isCircular = true
                    drawable.setAntiAlias(true)
                    findViewById<ImageButton>(R.id.btnEidtImage)
                            .setImageDrawable(drawable)


                } catch (e: IOException) {
                    // Log the exception
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Handles a raw JSON reply in which status "0" means success and the text sits under "msg";
     * the registerUser callback instead uses a numeric 200 and "message".
     */
    fun onTaskCompleted(result: Any, type: String) {


        hideProgressBar()
        findViewById<Button>(R.id.btnSignUp).isEnabled = true

        try {
            val reader = JSONObject(result.toString())

            if (reader.getString("status").contentEquals("0")) {

                Toast.makeText(applicationContext, reader.getString("msg"), Toast.LENGTH_SHORT).show()

                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            } else {

                findViewById<Button>(R.id.btnSignUp).isEnabled = true
                Toast.makeText(applicationContext, reader.getString("msg"), Toast.LENGTH_SHORT).show()


            }

        } catch (ex: JSONException) {

            // A reply that is not JSON or lacks "status" or "msg" ends here: the error text is
            // shown as a toast and the screen stays open.
            ex.printStackTrace()
            Toast.makeText(applicationContext, ex.localizedMessage, Toast.LENGTH_SHORT).show()
        }

    }

}
