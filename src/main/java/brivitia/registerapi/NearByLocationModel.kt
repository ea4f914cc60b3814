package brivitia.registerapi

import com.google.gson.annotations.SerializedName

/**
 * A Google Places search reply (GoogleMapApi): the places found, each with its name and position.
 */
data class NearByLocationModel(
    @SerializedName("results")
    var results: List<Result>? = null
) {
    data class Result(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("geometry")
        var geometry: Geometry? = null,
        /** Marks the row the user tapped in the list; kept on the device only. */
        @Transient
        var selected: Boolean? = false
    )

    data class Geometry(
        @SerializedName("location")
        var location: Location? = null
    )

    data class Location(
        @SerializedName("lat")
        var lat: Double? = null,
        @SerializedName("lng")
        var lng: Double? = null
    )
}
