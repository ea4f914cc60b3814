package brivitia.registerapi

import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Google Places web service (Retrofit), used by the map screen to list places near a point or
 * matching a typed text. Both calls answer with a "results" list (NearByLocationModel).
 */
interface GoogleMapApi {

    @GET("nearbysearch/json")
    fun getNearByLocation(
        @Query("location") location: String,
        @Query("radius") radius: Int,
        @Query("keyword") keyword: String,
        @Query("key") googleApiKey: String
    ): Call<NearByLocationModel>

    @GET("textsearch/json")
    fun getFindPlace(
        @Query("query") inputValue: String,
        @Query("key") googleApiKey: String
    ): Call<NearByLocationModel>

    companion object {
        private const val BASE_URL = "https://maps.googleapis.com/maps/api/place/"

        fun newInstance(): GoogleMapApi {
            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .build()
                .create(GoogleMapApi::class.java)
        }
    }
}
