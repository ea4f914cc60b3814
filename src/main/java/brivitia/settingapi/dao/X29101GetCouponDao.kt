/*
 * Models the X_29101_GetCoupon call. It pairs a request with no members with a reply holding two
 * lists: product-discount coupons and coupon discounts. Rows of both lists carry the same title,
 * description, picture group, amount and expiry fields under the same JSON keys.
 */
package brivitia.settingapi.dao

import com.google.gson.annotations.SerializedName

/**
 * X_29101_GetCoupon: the user's coupons, product discounts and bill-end discounts.
 */
class X29101GetCouponDao {

    class Request

    /**
     * Both lists default to null, so a reply missing either key leaves that list null rather than
     * empty, and callers must null-check before iterating.
     */
    data class Response(
        @SerializedName("CouponDiscProd_Response")
        var couponDiscProdResponse: ArrayList<CouponDiscProdResponse>? = null,
        @SerializedName("CouponDisc_Response")
        var couponDiscResponse: ArrayList<CouponDiscResponse>? = null
    ) {
        /**
         * A product-discount coupon. Its fields carry the same names as CouponDiscResponse, because
         * the list screen reads both kinds as CouponDiscResponse.
         */
        data class CouponDiscProdResponse(
            @SerializedName("Platform_Coupon_Title")
            var platformCouponTitle: String? = null,
            @SerializedName("Platform_Coupon_Desc")
            var platformCouponDesc: String? = null,
            @SerializedName("Show_Platform_Coupon_Desc")
            var showPlatformCouponDesc: String? = null,
            @SerializedName("Show_Platform_Coupon_Desc_Detail")
            var showPlatformCouponDescDetail: String? = null,
            @SerializedName("Prod_Grp_Pict")
            var prodGrpPict: Int? = null,
            @SerializedName("Disc_Amt")
            var discAmt: Double? = null,
            @SerializedName("Expire_Date")
            var expireDate: String? = null
        )

        /**
         * Has the same seven fields and keys as CouponDiscProdResponse, plus isLoading. A product
         * row can therefore be copied into this type field for field, leaving isLoading null.
         * Disc_Amt is a Double, so fractional discount amounts are kept.
         */
        data class CouponDiscResponse(
            @SerializedName("Platform_Coupon_Title")
            var platformCouponTitle: String? = null,
            @SerializedName("Platform_Coupon_Desc")
            var platformCouponDesc: String? = null,
            @SerializedName("Show_Platform_Coupon_Desc")
            var showPlatformCouponDesc: String? = null,
            @SerializedName("Show_Platform_Coupon_Desc_Detail")
            var showPlatformCouponDescDetail: String? = null,
            @SerializedName("Prod_Grp_Pict")
            var prodGrpPict: Int? = null,
            @SerializedName("Disc_Amt")
            var discAmt: Double? = null,
            @SerializedName("Expire_Date")
            var expireDate: String? = null,
            /**
             * Marks the paging placeholder row of the list; not sent by the server.
             */
            var isLoading: Boolean? = null
        )
    }
}
