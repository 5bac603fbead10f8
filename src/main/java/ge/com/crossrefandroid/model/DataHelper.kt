/*
 * Keeps app-wide shared state in one lazily created instance: parsed JSON result lists, grouped
 * rows, selections and search data sit in mutable public fields that callers read and write
 * directly. The companion also builds the server endpoint strings from baseURL. The instance
 * writes bitmaps as JPEG files into the app cache and sends analytics entries through
 * RestApiService, where each result is only logged.
 */
package ge.com.crossrefandroid.model

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import ge.com.crossrefandroid.model.netwrok.RestApiService
import java.io.File
import java.io.FileOutputStream
import org.json.JSONArray
import org.json.JSONObject

class DataHelper private constructor() {
    lateinit var jsonObjectData : JSONObject
    var arrGe : ArrayList<ArrayList<JSONObject>> = arrayListOf()
    var arrAlt : ArrayList<ArrayList<JSONObject>> = arrayListOf()
    var resultData = ""
    var vendor = ""
    var arrFullData : JSONArray = JSONArray()
    var arrResultData : List<JSONObject> = arrayListOf()
    var arrSelectedIndex : MutableList<String> = arrayListOf()
    var arrSelectedItems : MutableList<JSONObject> = arrayListOf()
    var arrGenoList : JSONObject = JSONObject()
    var arrSearchGenoList : JSONObject = JSONObject()
    companion object {
        private var _instance : DataHelper? = null

        @JvmStatic
        val instance : DataHelper
            get() {
                // Built on first access; every later access gets the same object back.
                if (_instance == null) {
                    _instance = DataHelper()
                }
                return _instance!!
            }

        // The form the Kotlin callers use; the JVM name keeps it apart from the property's getter.
        @JvmName("instanceOf")
        fun getInstance() = instance

        var baseURL = "https://backend.example/admin/public/api/v2/"

        // These strings are joined once when the companion is initialized, so assigning a new
        // baseURL later leaves every URL below pointing at the old base.
        var loginURL = this.baseURL + "loginverify"
        var registerURL = this.baseURL + "registerUser.php"
        var resetURL = this.baseURL + "reset.php"
        var updateUserURL = this.baseURL + "updateUser.php"
        var forgotPassURL = this.baseURL + "forgot.php"
        var updateImageURL = this.baseURL + "updateUserImage.php"
        var addLogURL = this.baseURL + "addLog.php"

        var getGenoColumnsListSec = this.baseURL + "getGenoColumnsListSec.php"
        var searchgeno = this.baseURL + "searchgenolist.php"
        var searchgenocolumn = this.baseURL + "searchgeno.php"
    }

    fun SaveImage(context: Context, finalBitmap: Bitmap, filename : String?) {

        val cacheDir = context.cacheDir
        // The file goes directly into the app cache directory under the given name.
        val file = File(cacheDir, filename);
        try {

            // Deleting first and then creating a new file replaces an older image with the same
            // name instead of writing over its contents.
            if (file.exists())
                file.delete()
            file.createNewFile();
            FileOutputStream(file).use { out ->
                // JPEG at quality 90 of 100. Failures are only printed, so callers cannot tell
                // whether the file was written; the stream is closed either way.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush();
            }

        } catch (e: Exception) {
            e.printStackTrace();
        }


    }

    public fun addLog(objData : Map<String, String>) {
        // Every field is always sent: missing keys become an empty string and a missing duration
        // becomes "0". Keys outside these seven are dropped.
        var modelObj : HashMap<String, String> = HashMap()
        modelObj.put("screen", objData["screen"]?: "")
        modelObj.put("subscreen", objData["subscreen"]?: "")
        modelObj.put("type", objData["type"]?: "")
        modelObj.put("duration", objData["duration"]?: "0")
        modelObj.put("search", objData["search"]?: "")
        modelObj.put("result", objData["result"]?: "")
        modelObj.put("link", objData["link"]?: "")
        // A new service is made for each entry, and the callback gets either a JSONObject or null.
        var apiService = RestApiService()
        apiService.addAnalytics(modelObj) {
            // Only a response whose "status" is 200 is logged as success. A null response and any
            // other status are logged as failure.
            if (it != null) {
                var statusCode = it.getInt("status")
                if (statusCode == 200) {
                    Log.d("Analytics", "Analytics Logging Success")
                } else {
                    Log.d("Analytics", "Analytics Logging Failed")
                }
            } else {
                Log.d("Analytics", "Analytics Logging Failed")
            }

        }

    }

}
