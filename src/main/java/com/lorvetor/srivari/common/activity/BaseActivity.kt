/*
 * Gives subclass activities shared helpers: a private preferences file named "ge" with one cached
 * editor, a progress dialog that also blocks touches on the window, alert and confirm dialogs,
 * keyboard control, and a date picker. The date picker writes dates in the same "dd,MMM yyyy"
 * format that getDateDiffCurrent parses. onCreate must run before any helper is used, because it
 * sets the lateinit preferences, editor, builder and progress dialog. saveUseData writes login
 * fields both to preferences and to the SessionDetail singleton.
 */
package com.lorvetor.srivari.common.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.SessionDetail
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

open class BaseActivity : AppCompatActivity() {

    lateinit var pref: SharedPreferences
    /**
     * Created once in onCreate and reused for every write. Each write helper calls commit, which
     * writes synchronously, so the change is stored by the time the helper returns.
     */
    private lateinit var editor: SharedPreferences.Editor
    /**
     * Shared with createProgressDialog. Settings placed on this builder stay on it, so a later
     * dialog built from it would inherit the non-cancelable flag and the progress view.
     */
    private lateinit var builder: AlertDialog.Builder
    private lateinit var progressDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This line must come before the editor line, which edits this file. Private mode limits
        // access to this app.
        this.pref = getSharedPreferences("ge", MODE_PRIVATE)
        this.editor = this.pref.edit()
        this.builder = AlertDialog.Builder(this)
        // createProgressDialog reads builder, so builder has to be assigned on the line above
        // first.
        this.progressDialog = this.createProgressDialog()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    /**
     * Subclasses can override this to change what follows the default back handling. The base
     * version closes the activity.
     */
    open fun  back() {
        finish()
    }

    fun saveSharedPrefs(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    fun getSharedPrefs(key: String): String? {
        // Returns an empty string, not null, for a key that was never saved.
        return pref.getString(key, "")
    }


    /**
     * Removes every key in the "ge" file, not only the keys this class writes.
     */
    fun clearSharedPref() {
        editor.clear()
        editor.commit()
    }

    /**
     * The back key and outside taps cannot close this dialog, so only hideProgressBar dismisses
     * it.
     */
    fun createProgressDialog() : AlertDialog {
        this.builder.setCancelable(false)
        this.builder.setView(R.layout.layout_progress_bar)
        return this.builder.create()
    }

    /**
     * While the dialog is shown, FLAG_NOT_TOUCHABLE makes the activity window ignore touches until
     * hideProgressBar clears the flag.
     */
    fun showProgressBar(view: View? = null) {
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.show()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun hideProgressBar(view: View? = null) {
        progressDialog.dismiss()
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Messages that are empty, whitespace only, or the literal text "null" show no toast.
     */
    fun showToast(message: String) {
        if(message == "" || message == "null") {
            return
        }
        if(!message.isBlank()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun networkNotAvailable() {
        Toast.makeText(this, "Network Not Available!", Toast.LENGTH_SHORT).show()
    }

    /**
     * onOk may be null. The Ok button needs no handler because clicking it dismisses the dialog,
     * and the dismiss listener then runs the callback.
     */
    fun showAlert(tite: String, message: String, onOk: (() -> Unit)?)  {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(tite)
        builder.setMessage(message)

        builder.setPositiveButton("Ok") { dialog, which ->
        }

        // Run the callback however the dialog is closed
        builder.setOnDismissListener {
            onOk?.invoke()
        }

        builder.create().show()
    }

    /**
     * Only the two buttons carry handlers, so neither callback runs if the dialog closes another
     * way, such as with the back key.
     */
    fun showConfrimAlert(tite: String, message: String, onOk: () -> Unit, onNo: () -> Unit)  {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(tite)
        builder.setMessage(message)

        builder.setPositiveButton("Yes"){dialog,which ->
            onOk()
        }

        // Display a negative button on alert dialog
        builder.setNegativeButton("No"){dialog,which ->
            onNo()
        }


        builder.create().show()
    }


    fun statusBarColor(context: Context, color: Int) {
        // color is a resource id resolved through context, not a packed ARGB value.
        window.statusBarColor = ContextCompat.getColor(context,color)
    }

    fun showKeyBoard(editText: EditText) {
        // Focus is requested first so that currentFocus is this field, and its window token is
        // used for the keyboard.
        editText.requestFocus()
        val view = this.currentFocus
        if (view != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.SHOW_FORCED, 0
            )
        }
    }

    /**
     * Does nothing when no view has focus.
     */
    fun hideKeyBoard() {
        val view = this.currentFocus
        if (view != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }
    }

        /**
         * The picker opens on today's date, and setMaxDate prevents choosing a future day.
         */
        fun showDatePicker(editMessage: EditText, completionHandler: (String) -> Unit) {
            val cal: Calendar = Calendar.getInstance()
            val year: Int = cal.get(Calendar.YEAR)

            val month: Int = cal.get(Calendar.MONTH)

            val day: Int = cal.get(Calendar.DAY_OF_MONTH)

            val dob = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    // Display selected date in the EditText; the picker's month is zero-based
                    var inSDF = SimpleDateFormat("yyyy-MM-dd")
                    // For example, monthOfYear 2 and dayOfMonth 5 build "<year>-3-5", which is
                    // then reformatted as "05,Mar <year>".
                    val dateString = "$year-${monthOfYear + 1}-$dayOfMonth"
                    val date: Date = inSDF.parse(dateString)

                    val outSDF = SimpleDateFormat("dd,MMM yyyy", Locale.US)
                    val formattedDateStr: String = outSDF.format(date)

                    editMessage.setText(formattedDateStr)
                    // The handler gets the same formatted text shown in the field, which
                    // getDateDiffCurrent can parse.
                    completionHandler(editMessage.text.toString())
                }, year, month, day
            )

            dob.getDatePicker().setMaxDate(Date().time)

            dob.show()
        }

    @Throws(ParseException::class)
    fun getDateDiffCurrent(strDate: String): Long {
        val strDateFormat = "dd,MMM yyyy"
        val simpleDateFormat = SimpleDateFormat(strDateFormat, Locale.US)
        val futureDate: Date = simpleDateFormat.parse(strDate)
        val currentDate = Date()
        val diff: Long = currentDate.time - futureDate.time
        val totalSecs = diff / 1000
        val totalMins = totalSecs / 60
        val totalhrs = totalMins / 60
        return totalhrs / 24
    }

    @Throws(JSONException::class)
    fun saveUseData(jsonObject: JSONObject) {
        saveSharedPrefs("uid", jsonObject.getJSONObject("data").getString("uid").toString())
        saveSharedPrefs("email", jsonObject.getJSONObject("data").getString("email").toString())
        saveSharedPrefs("fname", jsonObject.getJSONObject("data").getString("fname").toString())
        saveSharedPrefs("lname", jsonObject.getJSONObject("data").getString("lname").toString())
        saveSharedPrefs("cname", jsonObject.getJSONObject("data").getString("cname").toString())
        saveSharedPrefs("country", jsonObject.getJSONObject("data").getString("country").toString())
        saveSharedPrefs("utype", jsonObject.getJSONObject("data").getString("utype").toString())
        saveSharedPrefs("sfdc", jsonObject.getJSONObject("data").getString("sfdc").toString())

        // Only four fields are copied into the session singleton, and country is stored there as
        // region.
        SessionDetail.getInstance().utype = jsonObject.getJSONObject("data").getString("utype").toString()
        SessionDetail.getInstance().region = jsonObject.getJSONObject("data").getString("country").toString()
        SessionDetail.getInstance().uid = jsonObject.getJSONObject("data").getString("uid").toString()
        SessionDetail.getInstance().email = jsonObject.getJSONObject("data").getString("email").toString()


    }

}
