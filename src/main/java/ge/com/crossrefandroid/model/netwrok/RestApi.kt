/*
 * Declares the backend endpoints for Retrofit. Each method returns an unexecuted Call<JsonObject>,
 * which the caller must execute or enqueue, and whose reply is parsed by the Gson converter that
 * ServiceBuilder installs. Paths are relative to the base URL set in ServiceBuilder.init. A @Body
 * HashMap is serialized as a JSON object, and @QueryMap entries become query parameters. Built
 * through ServiceBuilder.buildService, every call goes through the cookie interceptors, so the
 * session cookies travel with each request.
 */
package ge.com.crossrefandroid.model.netwrok

import com.google.gson.JsonObject

import retrofit2.Call
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit builds the implementation from this interface at runtime, so a method's behaviour comes
 * entirely from its annotations and parameter types.
 */
public interface RestApi {
    // Login Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("loginverify")
    fun loginUser(@Body userData:HashMap<String, String>): Call<JsonObject>

    // SearchReps Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("reps")
    fun searchReps(@QueryMap params:Map<String, String>): Call<JsonObject>

    // RegisterUser Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("registeruser")
    fun registerUser(@Body userData:HashMap<String, String>): Call<JsonObject>

    // addDistributorSample Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("distributorsample")
    fun addDistributorSample(@Body sampleData:HashMap<String, String>): Call<JsonObject>

    // addAnalytics Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("analytics")
    fun addAnalytics(@Body analyticsData:HashMap<String, String>): Call<JsonObject>

    // resetEmailRequest Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("reset/email")
    fun resetEmailRequest(@Body emailData:HashMap<String, String>): Call<JsonObject>

    // updatePassword Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @POST("reset")
    fun updatePassword(@Body passData:HashMap<String, String>): Call<JsonObject>

    // countries Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("countries")
    fun countries(): Call<JsonObject>

    // vendors Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("vendors")
    fun getVendors(): Call<JsonObject>

    // regions Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("regions")
    fun getRegions(): Call<JsonObject>

    // crossref Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("crossref")
    fun getCrossRef(@Query("vendor") vendor:String, @Query("partnumber") partnumber:String): Call<JsonObject>

    // whatman Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("whatman")
    fun getWhatman(@Query("partnumber") vendor:String): Call<JsonObject>

    /**
     * The query key comes from the annotation, not from the Kotlin parameter name, so
     * getWhatmanDetail("X1") requests whatman/detail?partnumber=X1.
     */
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("whatman/detail")
    fun getWhatmanDetail(@Query("partnumber") vendor:String): Call<JsonObject>

    // searchDistributorProducts Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("distributorproducts")
    fun searchDistributorProducts(@QueryMap params:Map<String, String>): Call<JsonObject>

    // getCurrentPromotions Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("currentpromotions")
    fun getCurrentPromotions(@QueryMap params:Map<String, String>): Call<JsonObject>

    // getTrainingGroup Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("traininggroup")
    fun getTrainingGroup(): Call<JsonObject>

    // getTrainingResources Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("trainingresources")
    fun getTrainingResources(@QueryMap params:Map<String, String>): Call<JsonObject>

    // Search Genomics Api Call
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("genomics/search")
    fun searchGenomics(@Query("columns") columns: String): Call<JsonObject>

    /**
     * This call takes no parameters, so the reply depends only on the path and the cookies the
     * interceptors attach.
     */
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("genomics/lists")
    fun getGenomicsList(): Call<JsonObject>

    /**
     * The request carries no parameters or body of its own, so the server can recognise the
     * session only from the Cookie headers that AddCookiesInterceptor adds.
     */
    @Headers("Content-Type:application/json; charset=UTF-8")
    @GET("session")
    fun sessionCheck(): Call<JsonObject>

    // Legacy endpoints named in DataHelper: form posts whose replies carry "status" "0"
    @FormUrlEncoded
    @POST("updateUser.php")
    fun updateUser(@FieldMap params: Map<String, String>): Call<JsonObject>

    /**
     * Multipart calls carry no fixed Content-Type header because Retrofit sets the multipart type
     * with its boundary. The image part must name itself, while uid is sent as a part named "uid"
     * whose type comes from the RequestBody.
     */
    @Multipart
    @POST("updateUserImage.php")
    fun updateUserImage(@Part image: MultipartBody.Part, @Part("uid") uid: RequestBody): Call<JsonObject>

    /**
     * Each map entry is sent as a URL-encoded form field in the request body, not as a JSON body
     * or a query parameter.
     */
    @FormUrlEncoded
    @POST("searchgenolist.php")
    fun searchGenoList(@FieldMap params: Map<String, String>): Call<JsonObject>
}
