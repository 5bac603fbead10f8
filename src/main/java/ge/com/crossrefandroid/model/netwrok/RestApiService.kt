/*
 * Wraps each server endpoint of the RestApi service in a method that enqueues an asynchronous
 * Retrofit call and reports the outcome as one org.json JSONObject through an onResult callback.
 * Every method gets the ServiceBuilder singleton, builds the RestApi proxy from it and enqueues
 * the call, so it returns at once and onResult fires later on Retrofit's callback thread. A 2xx
 * reply has its Gson JsonObject body turned back into text and parsed into a JSONObject. HTTP
 * errors and transport failures go through sendError, which builds a small status and message
 * object instead. The only shared state written here is authToken on ServiceBuilder, which
 * loginUser sets from the Set-Cookie header of a successful login.
 */
package ge.com.crossrefandroid.model.netwrok

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap

/**
 * Holds no fields of its own: every method goes back to ServiceBuilder for the service, so any
 * number of instances behave the same and share whatever ServiceBuilder holds.
 */
class RestApiService {


    /**
     * Transport failures and replies with a status other than 2xx are reported through the same
     * callback as server replies. They arrive as a JSONObject carrying the throwable's message, or
     * the HTTP code and reason, so a caller sees one result type for every path.
     */
    fun sendError(error: String?, onResult: (JSONObject) -> Unit) {
        // A new object is built on each call, so every failure result handed to onResult is
        // separate and a caller may change it without affecting other results. A 404 with reason
        // Not Found ends up as {"status":202,"message":"404 Not Found"}.
        val jsonObject = JSONObject()
        // 202 is the only status value this class sets itself. Every failure path produces it,
        // so changing it changes what every failure result looks like.
        jsonObject.put("status", 202)
        // A null error, for example a Throwable whose localizedMessage is null, falls back to the
        // fixed text, so message is always a non-null string. A reply with an empty reason phrase
        // gives "404 " with a trailing space, because the callers join code and reason with a
        // space.
        jsonObject.put("message", error ?: "Please try again")
        // onResult runs on the thread that called sendError, which for the callbacks below is the
        // thread Retrofit delivers callbacks on, not necessarily the thread that started the
        // request.
        onResult(jsonObject)
    }

    /**
     *  In this function we make a call to Server to Login User. If operation is successful then we
     *  store the Auth cookie in our ServiceBuilder.
     */


    fun loginUser(userData: HashMap<String, String>, onResult: (JSONObject) -> Unit) {
        // The request is only enqueued here; the method returns before any reply, and the outcome
        // arrives later through onResponse or onFailure below. userData is handed to
        // RestApi.loginUser unchanged, so its keys must match what that interface method sends.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).loginUser(userData).enqueue(
            object : Callback<JsonObject> {
                // onResponse runs for every HTTP reply, whatever its status; only a missing reply
                // or an unreadable body goes to onFailure. That is why the isSuccessful check
                // below is needed.
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "loginResponse: $call")
                    // The Response string form carries protocol, code, reason and URL, which is
                    // what lets a non-2xx reply be traced in the log before sendError hides it
                    // behind status 202.
                    Log.e("TAG", "loginResponse: ${response.toString()}")
                    // A 2xx response hands its body to onResult. Any other status is logged above
                    // and reaches onResult through sendError.
                    if (response.isSuccessful) {
                        // OkHttp's header lookup returns a single value (the last one for that
                        // name), so if the server sets several cookies, only one is kept. A
                        // successful reply without Set-Cookie leaves any earlier authToken in
                        // place rather than clearing it.
                        val headers = response?.headers()?.get("Set-Cookie")
                        headers?.let {
                            // Keeps only the name=value pair before the first semicolon and drops
                            // the cookie attributes. For example "sid=x1; Path=/; HttpOnly" is
                            // stored as "sid=x1", and a header with no semicolon is stored whole.
                            ServiceBuilder.getInstance().authToken =
                                it.split(";".toRegex()).toTypedArray()[0]
                        }
                        Log.e("TAG", "loginBody: ${response.body()}")
                        // The token is stored before onResult runs, so a caller that starts
                        // another request from inside onResult already finds the new authToken set
                        // on ServiceBuilder. The Gson JsonObject is written out as text and parsed
                        // again, giving the caller an org.json object rather than a Gson one.
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                // Reached when no usable reply was obtained: a connection or timeout error, a
                // cancelled call, or a body that could not be converted to a JsonObject.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "loginResponse: $call")
                    Log.e("TAG", "loginResponse: ", t)
                    // No cookie is touched on failure, so a token from an earlier login stays in
                    // place; only the throwable's message reaches the caller, not its type.
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    /**
     *  In this function we make a call to Server to check if the session is Valid.
     */


    fun checkSession(onResult: (JSONObject) -> Unit) {
        // Sends no data of its own and, unlike loginUser, neither reads nor writes authToken here;
        // whether the session counts as valid is left to the caller reading the returned body.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).sessionCheck().enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "sessionCheckResponse: $call")
                    Log.e("TAG", "sessionCheckResponse: ${response.toString()}")
                    // Same rule as login: only a successful response's body is forwarded, and the
                    // server's own body decides whether the session counts as valid.
                    if (response.isSuccessful) {
                        Log.e("TAG", "sessionCheckResponseBody: ${response.body()}")
                        // The caller gets either the server's own body or the status 202 failure
                        // object, so it has to tell those two shapes apart before reading session
                        // fields.
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                // A failed network call here says nothing about the session itself; the caller
                // only receives the throwable's message under status 202.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "sessionCheckResponse: $call")
                    Log.e("TAG", "sessionCheckResponse: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    /**
     *  In this function we make a call to Server to Register user.
     */


    fun registerUser(userData: HashMap<String, String>, onResult: (JSONObject) -> Unit) {
        // userData goes to RestApi.registerUser unchanged. Unlike loginUser, a successful
        // registration stores no cookie, so authToken is only set by a separate loginUser call.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).registerUser(userData)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "registerUserResponse: $call")
                    Log.e("TAG", "registerUserResponse: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "registerUserBody: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                // Registration failures and login failures produce the same status 202 shape, so
                // the message text is the only thing that tells them apart.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "registerUserResponse: $call")
                    Log.e("TAG", "registerUserResponse: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
            )
    }

    /**
     *  In this function we make a call to Server to request a password reset email.
     */


    fun resetEmailRequest(
        emailData: HashMap<String, String>,
        onResult: (JSONObject) -> Unit
    ) {
        // emailData is forwarded unchanged; a 2xx reply is passed on whatever it says about the
        // email, so the caller must read the body's fields to know the outcome.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).resetEmailRequest(emailData)
            .enqueue(
                object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        Log.e("TAG", "resetEmailRequest: $call")
                        Log.e("TAG", "resetEmailRequest: ${response.toString()}")
                        if (response.isSuccessful) {
                            Log.e("TAG", "resetEmailRequestBody: ${response.body()}")
                            onResult(JSONObject(Gson().toJson(response.body())))
                        } else sendError("${response.code()} ${response.message()}", onResult)
                    }

                    // A failure here means the request may or may not have reached the server
                    // before the error; nothing in this class retries it.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.d("TAG", "resetEmailRequest: $call")
                        Log.e("TAG", "resetEmailRequest: ", t)
                        sendError(t.localizedMessage, onResult)
                    }
                }
            )
    }

    /**
     *  In this function we make a call to Server to change user Password.
     */

    fun updatePassword(passData: HashMap<String, String>, onResult: (JSONObject) -> Unit) {

        // passData goes to RestApi.updatePassword as is, and authToken is neither read nor changed
        // here even though the password changes.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).updatePassword(passData)
            .enqueue(
                object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("TAG", "updatePassword: $call")
                        Log.e("TAG", "updatePassword: ${response.toString()}")
                        if (response.isSuccessful) {
                            Log.e("TAG", "updatePassword Body: ${response.body()}")
                            onResult(JSONObject(Gson().toJson(response.body())))
                        } else sendError("${response.code()} ${response.message()}", onResult)
                    }

                    // Same failure path as the other calls: the throwable is logged with its stack
                    // trace, and onResult gets only its message.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.d("TAG", "updatePassword: $call")
                        Log.e("TAG", "updatePassword: ", t)
                        sendError(t.localizedMessage, onResult)
                    }
                }
            )
    }

    /**
     *  In this function we make a call to Server for Adding Analytics.
     */

    fun addAnalytics(
        analyticsData: HashMap<String, String>,
        onResult: (JSONObject) -> Unit
    ) {
        // The result still goes to onResult like every other call, so a caller that does not need
        // it can pass an empty lambda; a failure is only logged and reported, nothing else is
        // affected.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).addAnalytics(analyticsData)
            .enqueue(
                object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        Log.e("TAG", "analyticsResponse: $call")
                        Log.e("TAG", "analyticsResponse: ${response.toString()}")
                        if (response.isSuccessful) {
                            Log.e("TAG", "analyticsBody: ${response.body()}")
                            onResult(JSONObject(Gson().toJson(response.body())))
                        } else sendError("${response.code()} ${response.message()}", onResult)
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.d("TAG", "analyticsResponse: $call")
                        Log.e("TAG", "analyticsResponse: ", t)
                        sendError(t.localizedMessage, onResult)
                    }
                }
            )
    }

    // Get all of the Regions
    fun getRegions(onResult: (JSONObject) -> Unit) {
        // Takes no parameters, so any filtering of regions has to happen on the returned object.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getRegions().enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "regionsResponse: $call")
                    Log.e("TAG", "regionsResponse: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "regionsBody: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                // Log.d is used for the call line and Log.e for the stack trace, so the trace
                // shows at error level while the call line needs debug level.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "regionsResponse: $call")
                    Log.e("TAG", "regionsResponse: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get all of the Vendors
    fun getVendors(onResult: (JSONObject) -> Unit) {
        // Takes no parameters; the vendor list arrives as one JSONObject built from the whole
        // reply body.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getVendors().enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "vendorResponse: $call")
                    Log.e("TAG", "vendorResponse: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "vendorBody: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                    // A 400 status is logged in addition to the common handling, which has already
                    // reported it to onResult through sendError.
                    if (response.code() == 400) {
                        // string() consumes the error body, so it can be read only once per
                        // response. toString() on the nullable result turns a missing body into
                        // the text null, so the log call is never passed a null message.
                        Log.v("Error code 400", response.errorBody()?.string().toString())
                    }

                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "vendorResponse: $call")
                    Log.e("TAG", "vendorResponse: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get the cross references for the given vendor and part number
    fun getCrossRef(vendor: String, partnumber: String, onResult: (JSONObject) -> Unit) {
        // vendor and partnumber are passed to RestApi.getCrossRef in that order; since both are
        // strings, swapping them at a call site still compiles and only shows up in the results.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getCrossRef(vendor, partnumber).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "getCrossRefResponse: $call")
                    Log.e("TAG", "getCrossRefResponse: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "getCrossRefBody: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "getCrossRefsResponse: $call")
                    Log.e("TAG", "getCrossRefsResponse: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get the Whatman cross references for the given part number
    fun getWhatman(partnumber: String, onResult: (JSONObject) -> Unit) {
        // Needs only a part number, unlike getCrossRef, which also takes a vendor.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getWhatman(partnumber).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "getWhatmanResponse: $call")
                    Log.e("TAG", "getWhatmanResponse: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "getWhatmanBody: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "getWhatmanResponse: $call")
                    Log.e("TAG", "getWhatmanResponse: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get extra details for the given Whatman part number
    fun getWhatmanDetail(partnumber: String, onResult: (JSONObject) -> Unit) {
        // Runs separately from getWhatman, so if both are started together the two results can
        // arrive in either order.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getWhatmanDetail(partnumber).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "getWhatmanDetail Response: $call")
                    Log.e("TAG", "getWhatmanDetail Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "getWhatmanDetail Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "getWhatmanDetail Response: $call")
                    Log.e("TAG", "getWhatmanDetail Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get the list of genomics applications
    fun getGenomicsList(onResult: (JSONObject) -> Unit) {
        // No parameters; to narrow the list, searchGenomics takes a columns string instead.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getGenomicsList().enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "getGenomicsList Response: $call")
                    Log.e("TAG", "getGenomicsList Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "getGenomicsList Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "getGenomicsList Response: $call")
                    Log.e("TAG", "getGenomicsList Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Search the genomics applications
    fun searchGenomics(columns: String, onResult: (JSONObject) -> Unit) {
        // columns is one string passed to RestApi.searchGenomics as is; how it is encoded in the
        // request is decided by that interface, and an empty string is still sent.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).searchGenomics(columns).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "searchGenomics Response: $call")
                    Log.e("TAG", "searchGenomics Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "searchGenomics Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "searchGenomics Response: $call")
                    Log.e("TAG", "searchGenomics Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get all of the Training Resources results for the provided query
    fun getTrainingResources(@FieldMap params: Map<String, String>, onResult: (JSONObject) -> Unit) {
        // params goes straight to RestApi.getTrainingResources; an empty map still results in a
        // request and a callback.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getTrainingResources(params).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "getTrainingResources Response: $call")
                    Log.e("TAG", "getTrainingResources Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "getTrainingResources Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "getTrainingResources Response: $call")
                    Log.e("TAG", "getTrainingResources Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get all of the Countries
    fun countries(onResult: (JSONObject) -> Unit) {
        // A reply whose top level is a JSON array rather than an object cannot be converted for
        // Callback<JsonObject> and ends in onFailure, not onResponse.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).countries().enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "countries Response: $call")
                    Log.e("TAG", "countries Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "countries Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "countries Response: $call")
                    Log.e("TAG", "countries Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get the training resource groups
    fun getTrainingGroup(onResult: (JSONObject) -> Unit) {
        // Log lines are tagged getTrainingGroup Response, which is what separates them from
        // getTrainingResources under the shared TAG.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getTrainingGroup().enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "getTrainingGroup Response: $call")
                    Log.e("TAG", "getTrainingGroup Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "getTrainingGroup Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "getTrainingGroup Response: $call")
                    Log.e("TAG", "getTrainingGroup Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get current promotions
    fun getCurrentPromotions(@FieldMap params: Map<String, String>, onResult: (JSONObject) -> Unit) {
        // Each call is a new request, so two quick calls can complete out of order; the caller
        // cannot assume the last onResult belongs to the last params.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).getCurrentPromotions(params).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "getCurrentPromotions Response: $call")
                    Log.e("TAG", "getCurrentPromotions Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "getCurrentPromotions Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "getCurrentPromotions Response: $call")
                    Log.e("TAG", "getCurrentPromotions Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Get search result for distributor product search
    fun searchDistributorProducts(@FieldMap params: Map<String, String>, onResult: (JSONObject) -> Unit) {
        // Keys in params reach RestApi.searchDistributorProducts without any check here, so
        // missing search fields only show up in the server's reply.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).searchDistributorProducts(params).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "searchDistributorProducts Response: $call")
                    Log.e("TAG", "searchDistributorProducts Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "searchDistributorProducts Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "searchDistributorProducts Response: $call")
                    Log.e("TAG", "searchDistributorProducts Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Search sales reps
    fun searchReps(@FieldMap params: Map<String, String>, onResult: (JSONObject) -> Unit) {
        // Same pattern as the other search calls: params are forwarded unchanged, and only a 2xx
        // response's body reaches onResult.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).searchReps(params).enqueue(
            object : Callback<JsonObject> {
                // If the server answers a search with no matches using a 2xx status, that reaches
                // onResult as a normal body, not through sendError.
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "searchReps Response: $call")
                    Log.e("TAG", "searchReps Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", " searchReps Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "searchReps Response: $call")
                    Log.e("TAG", "searchReps Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // Add a distributor sample
    fun addDistributorSample(@Body params: HashMap<String, String>, onResult: (JSONObject) -> Unit) {
        // params is forwarded to RestApi.addDistributorSample unchanged. Calling this again after
        // a failure sends the sample again, since nothing here records whether the first request
        // reached the server.
        ServiceBuilder.getInstance().buildService(RestApi::class.java).addDistributorSample(params).enqueue(
            object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("TAG", "addDistributorSample Response: $call")
                    Log.e("TAG", "addDistributorSample Response: ${response.toString()}")
                    if (response.isSuccessful) {
                        Log.e("TAG", "addDistributorSample Body: ${response.body()}")
                        onResult(JSONObject(Gson().toJson(response.body())))
                    } else sendError("${response.code()} ${response.message()}", onResult)
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("TAG", "addDistributorSample Response: $call")
                    Log.e("TAG", "addDistributorSample Response: ", t)
                    sendError(t.localizedMessage, onResult)
                }
            }
        )
    }

    // The legacy calls: their 2xx replies reach onResult as they come, to be read by status "0"
    fun updateUser(params: HashMap<String, String>, onResult: (JSONObject) -> Unit) {
        // Uses legacyCallback instead of an inline object; the name string given here is the only
        // thing that identifies this call in the log.
        ServiceBuilder.instance.buildService(RestApi::class.java).updateUser(params).enqueue(legacyCallback("updateUser", onResult))
    }

    fun updateUserImage(image: File, uid: String, onResult: (JSONObject) -> Unit) {
        // Wraps the file as a multipart part named image, with the file's own name as filename and
        // image/jpeg as type whatever its real format. OkHttp reads the file when it writes the
        // request, so the file must still exist after this method returns, until the call
        // completes.
        val part = MultipartBody.Part.createFormData("image", image.name, RequestBody.create(MediaType.parse("image/jpeg"), image))
        // uid travels as a separate text/plain part next to the image; the part names used on the
        // wire come from RestApi.updateUserImage.
        ServiceBuilder.instance.buildService(RestApi::class.java)
            .updateUserImage(part, RequestBody.create(MediaType.parse("text/plain"), uid))
            .enqueue(legacyCallback("updateUserImage", onResult))
    }

    /**
     * Unlike searchGenomics, this takes a map and goes through legacyCallback, so its log has no
     * call line and no body line.
     */
    fun searchGenoList(params: HashMap<String, String>, onResult: (JSONObject) -> Unit) {
        ServiceBuilder.instance.buildService(RestApi::class.java).searchGenoList(params).enqueue(legacyCallback("searchGenoList", onResult))
    }

    /**
     * Builds a new Callback for each request that captures only name and onResult, so a result can
     * never be delivered to another caller's onResult.
     */
    private fun legacyCallback(name: String, onResult: (JSONObject) -> Unit) = object : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            Log.e("TAG", "$name Response: ${response.toString()}")
            if (response.isSuccessful) {
                // Success means a status from 200 to 299: a 201 is passed on as a normal body,
                // while a 302 that OkHttp did not follow goes to sendError.
                onResult(JSONObject(Gson().toJson(response.body())))
            } else sendError("${response.code()} ${response.message()}", onResult)
        }

        // Transport and conversion failures end here, logged under the call's name, then reach
        // onResult in the same status 202 form the inline callbacks produce.
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Log.e("TAG", "$name Response: ", t)
            sendError(t.localizedMessage, onResult)
        }
    }
}
