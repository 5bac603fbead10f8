/*
 * Lets the user pick a vendor from a list fetched over the network and hands the choice back to
 * the calling screen as an activity result. onCreate shows a progress bar and asks RestApiService
 * for vendors. The callback hides the bar, reads the "data" array, drops entries based on the
 * signed-in user's e-mail from SessionDetail, and binds the remaining names to a
 * CustomListAdapter. A row tap returns result code 11 with the name, and onClick cancels with code
 * 21.
 */
package ge.com.crossrefandroid.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.CustomListAdapter
import ge.com.crossrefandroid.model.SessionDetail
import ge.com.crossrefandroid.model.netwrok.RestApiService

import java.util.Locale

import org.json.JSONException

            class VendorActivity : BaseActivity() {
                /**
                 * Nullable until onCreate assigns it; the network callback dereferences it with
                 * !!, so that assignment must come before the request is made.
                 */
                var listView: ListView? = null
                override fun onCreate(savedInstanceState: Bundle?) {
                    super.onCreate(savedInstanceState)
                    setContentView(R.layout.activity_user_type)
                    findViewById<TextView>(R.id.txtTitle).text = "Select Vendor"
                    listView = findViewById(R.id.list)
                    // Stays visible until the getVendors callback runs, whatever the outcome,
                    // because hideProgressBar is its first statement.
                    showProgressBar()
                    RestApiService().getVendors { response ->
                        hideProgressBar()
                        try {
                            // A null response only writes a debug log line, so the list stays
                            // empty and no message is shown.
                            if (response != null) {
                                if (response.getInt("status") == 200) {
                                    val data = response.getJSONArray("data")
                                    // Sized to the array length as an upper bound; filtered
                                    // entries leave it shorter.
                                    var strings = ArrayList<String>(data.length())
                                    // For an empty array, 0..-1 is an empty range, so the loop
                                    // body never runs and an empty adapter is bound.
                                    for (index in 0..data.length() - 1) {
                                        // Objects without a "vendor" key are skipped silently
                                        // instead of throwing from getString.
                                        if (data.getJSONObject(index).has("vendor")) {
                                            var vendorName = data.getJSONObject(index).getString("vendor")
                                            // Some vendors are hidden depending on the signed-in user's e-mail
                                            if (SessionDetail.getInstance().email.lowercase(Locale.getDefault()).contains("vwr")) {
                                                // The e-mail is lowercased but the vendor name is
                                                // not, so this match is case-sensitive: with the
                                                // e-mail lowercased to contain the marker, a name
                                                // containing the listed text in lower case is
                                                // dropped, while the same text with a capital first
                                                // letter is kept.
                                                if (vendorName.contains("pall")) {
                                                    continue
                                                }
                                            }
                                            if (SessionDetail.getInstance().email.lowercase(Locale.getDefault()).contains("fisher")) {
                                                // Any one of the listed substrings is enough to drop
                                                // the vendor for this e-mail group, and `continue`
                                                // moves to the next array index.
                                                if (vendorName.contains("millipore") || vendorName.contains("life") || vendorName.contains("lonza") || vendorName.contains("promega") || vendorName.contains("sartorius") || vendorName.contains("pierce") || vendorName.contains("mediatech")) {
                                                    continue
                                                }
                                            }
                                            // The JSON value can be the literal text "null", which
                                            // getString returns as a four-letter string, so it is
                                            // compared as text here.
                                            if (vendorName != null && vendorName != "null") {
                                                strings.add(vendorName)
                                            }
                                        }
                                    }
                                    val adapter = CustomListAdapter(this, R.layout.dropdownlayout, strings)
                                    listView!!.adapter = adapter
                                    // The tapped position indexes `strings`, the same list the
                                    // adapter was built from, so position n maps to the n-th kept
                                    // vendor.
                                    listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                                        val value = strings.get(position)
                                        val returnIntent = Intent()
                                        returnIntent.putExtra("value", value)
                                        // Result code 11 means a vendor was chosen, and the name
                                        // travels in the "value" extra.
                                        setResult(11, returnIntent)
                                        finish()
                                    }
                                } else {
                                    // Any status other than 200 shows the server's "message"; if
                                    // that key is missing, getString throws and the catch below
                                    // handles it.
                                    Toast.makeText(
                                        applicationContext,
                                        response.getString("message"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Log.d("Vendor", "Please try again")
                            }
                        } catch (e: JSONException) {
                            // A malformed response is only printed, so the screen stays on an
                            // empty list with the progress bar already hidden.
                            e.printStackTrace()
                        }
                    }
                }

                /**
                 * Returns result code 21 with an empty Intent, so the caller can tell this apart
                 * from a selection, which uses 11.
                 */
                fun onClick(v: View?) {
                    setResult(21, Intent())
                    finish()
                }
            }
