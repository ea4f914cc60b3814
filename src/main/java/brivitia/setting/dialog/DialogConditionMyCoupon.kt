/*
 * Shows one coupon's conditions in a dialog. The coupon travels as a JSON string in the fragment
 * arguments, which onCreate parses into item; the instance state keeps a re-serialized copy, which
 * onRestoreState parses back. viewCreated then fills the title, image or amount, expiry and remark
 * from item, using mode to choose the layout. Finally it wires the close button through setEvent.
 */
package brivitia.setting.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.loadUrl
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.setting.R
import brivitia.settingapi.api.SettingApi
import brivitia.settingapi.dao.X29101GetCouponDao

class DialogConditionMyCoupon : BaseDialogFragment() {

    /**
     * Null when the arguments or the saved state lack valid JSON. Every view then falls back to
     * empty text.
     */
    var item: X29101GetCouponDao.Response.CouponDiscResponse? = null
    var mode: Int = 0

    companion object {
        @JvmStatic
        fun newInstance(item: String, mode: Int): DialogConditionMyCoupon {
            val fragment = DialogConditionMyCoupon()
            val args = Bundle()
            args.putString("item", item)
            args.putInt("mode", mode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A parse error leaves item null instead of throwing.
        arguments?.getString("item")?.let { item = try {
            gsonCreate().fromJson(it, X29101GetCouponDao.Response.CouponDiscResponse::class.java)
        } catch (e: Exception) { null } }
        // mode is not written to the saved state, so on recreation it is read again from the
        // arguments.
        arguments?.let { mode = it.getInt("mode") }
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.dialog_condition_my_coupon_disc_prod,
            null
        )
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)

        // This replaces item with the copy written by onSaveInstanceState. A parse error gives
        // null, as in onCreate.
        item = try {
            gsonCreate().fromJson(ss?.getString("item"), X29101GetCouponDao.Response.CouponDiscResponse::class.java)
        } catch (e: Exception) { null }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("item", gsonCreate().toJson(item))
    }

    fun setEvent(){
        // requireView throws until a view exists, which is why this is called only at the end of
        // viewCreated.
        requireView().findViewById<FrameLayout>(R.id.flClose)
            .setOnClickListener {
                dialog?.dismiss()
            }
    }


    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        requireView().findViewById<XTextView>(R.id.tvTitle).text = item?.platformCouponTitle ?: ""
        // Mode 0 shows the product image; other modes show the discount amount
        if (mode == 0){
            requireView().findViewById<XImageView>(R.id.ivProduct).visibility = View.VISIBLE
            context?.let {
                loadUrl(requireView().findViewById(R.id.ivProduct), it, SettingApi().getImageUrl(item?.prodGrpPict), R.drawable.no_product)
            }
            requireView().findViewById<XTextView>(R.id.tvDiscountDescription).text =
                item?.platformCouponDesc ?: ""
            requireView().findViewById<XTextView>(R.id.tvProductName).text = item?.showPlatformCouponDescDetail ?: ""
        }
        else{
            requireView().findViewById<XImageView>(R.id.ivProduct).visibility = View.GONE
            // Up to two decimals with grouping and half-up rounding, so 1234.5 gives "1,234.5" and
            // 0.125 gives "0.13", each followed by the baht text. If format throws, only the
            // currency text remains.
            requireView().findViewById<XTextView>(R.id.tvDiscountDescription).text = "" + "${try {
                val decimalFormat: DecimalFormat = DecimalFormat("#,###.##")
                decimalFormat.roundingMode = RoundingMode.HALF_UP
                decimalFormat.format(item?.discAmt)
            } catch (_ : Exception) { "" }} ${context?.getString(R.string.baht)}"
            requireView().findViewById<XTextView>(R.id.tvProductName).text = item?.platformCouponDesc ?: ""
        }
        // expireDate is parsed with the ISO-like pattern and shown as day/month/year. INVISIBLE
        // keeps the row's space in the layout, unlike GONE.
        if (item?.expireDate != null){
            requireView().findViewById<XTextView>(R.id.tvExpireDate).visibility = View.VISIBLE
            requireView().findViewById<XTextView>(R.id.tvExpireDate).text = "${context?.resources?.getString(R.string.toDate)} ${toStringFormat(toDateFormat(item?.expireDate, "yyyy-MM-dd'T'HH:mm:ss.SSS"), "dd/MM/yyyy")}"
        }
        else requireView().findViewById<XTextView>(R.id.tvExpireDate).visibility = View.INVISIBLE

        // The remark shows whenever the field is non-null, even when empty, giving just "* ".
        val hasRemark = item?.showPlatformCouponDesc ?: null
        requireView().findViewById<XTextView>(R.id.tvRemark).apply {
            if (hasRemark != null){
                visibility = View.VISIBLE
                text = "* ${item?.showPlatformCouponDesc ?: ""}"
            }
            else visibility = View.INVISIBLE
        }

        setEvent()
    }

}
