/*
 * Shows one product's details taken from the launching intent and lets the user change its
 * stock-check group, toggle its favourite flag and save. save compares the group id from the
 * intent's CmdGrp3 with the edited mProdChkStkTypId, treating null and -999 as -1, and picks
 * insert, update, delete or a plain finish. The favourite toggle chains a barcode update with a
 * property delete, and only then changes local state. finish is overridden to set RESULT_OK, so
 * every finish call in the callbacks reports success to the caller.
 */
package brivitia.master.productfavorite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.app.Dialog
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageSlider
import brivitia.common.widget.XImageView
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.master.lookup.LookupProdChkStkTypIdActivity
import brivitia.masterapi.MasterApi
import brivitia.masterapi.PictureGrpModel
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.DelMMBProdPropertyModel
import brivitia.masterapi.product.InsMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.UpdMMBProdPropertyModel
import brivitia.masterapi.product.UpdMProdBarcodeModel

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_PROD_CHK_STK_TYP_ID = "SS_PROD_CHK_STK_TYP_ID"
private const val SS_USE_SHOP_FLAG = "SS_USE_SHOP_FLAG"
private const val SS_PROD_GRP_PICT_S = "SS_PROD_GRP_PICT_S"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val REQ_LOOKUP_PROD_CHK_STK_TYP = 0

private const val TAG_API_GET_IMAGE_GROUP = "TAG_API_GET_IMAGE_GROUP"
private const val TAG_API_INS_MMB_PROD_PROPERTY = "TAG_API_INS_MMB_PROD_PROPERTY"
private const val TAG_API_UPD_MMB_PROD_PROPERTY = "TAG_API_UPD_MMB_PROD_PROPERTY"
private const val TAG_API_DEL_MMB_PROD_PROPERTY = "TAG_API_DEL_MMB_PROD_PROPERTY"
private const val TAG_API_DEL_MMB_PROD_PROPERTY_UPD_M_PROD_BARCODE = "TAG_API_DEL_MMB_PROD_PROPERTY_UPD_M_PROD_BARCODE"
private const val TAG_API_UPD_M_PROD_BARCODE = "TAG_API_UPD_M_PROD_BARCODE"


class ProductFavoriteDetailsActivity: BaseActivity(), ApiDialog.OnApiAlertListener {
	/* Class */
	private var mCmdGrp1: CmdGrp1Model.Response? = null
	/**
	 * The product data the screen binds from; the first product, pack and barcode entries are the
	 * ones used throughout.
	 */
	private var mCmdGrp3: CmdGrp3Model.Response? = null
	/**
	 * The currently selected group id. save rewrites null and -999 to -1, and -1 means no group;
	 * the favourite toggle also resets it to -1.
	 */
	private var mProdChkStkTypId: Int? = null
	/**
	 * The favourite flag; only "Y" counts as favourite, and any other value, including null, is
	 * not.
	 */
	private var mUseShopFlag: String? = null
	
	/* Data */
	private var mProdGrpPicts: ArrayList<String> = ArrayList()
	
	/* Function */
	private fun bindData() {
		val product = mCmdGrp3?.mProduct?.firstOrNull()
		val prodPack = mCmdGrp3?.mProdPack?.firstOrNull()

		mProdChkStkTypId = product?.prodChkStkTypId
		if (mProdChkStkTypId != null) findViewById<XInputText>(R.id.inputText_ProductGroup)?.setText(product?.prodChkStkTypNameCN)

		mUseShopFlag = product?.useShopFlag
		setImageFavorite()

		findViewById<XTextView>(R.id.textView_ProductName)?.text = product?.prodName
		findViewById<XTextView>(R.id.textView_UomName)?.text = "${getString(R.string.unit)} ${getString(R.string.colon)} ${prodPack?.uomIdXShow}"

		getImageGroup()
	}

	/**
	 * Takes the lookup result. A missing id extra yields -1, which save treats as "no group", so
	 * an original group would be deleted.
	 */
	private fun bindDataLookupProdChkStkTyp(data: Intent?) {
		if (data == null) return

		mProdChkStkTypId = data.getIntExtra("EXT_PROD_CHK_STK_TYP_ID", -1)
		val prodChkStkTypNameCN = data.getStringExtra("EXT_PROD_CHK_STK_TYP_NAME")
		findViewById<XInputText>(R.id.inputText_ProductGroup)?.setText(prodChkStkTypNameCN)
	}

	/**
	 * Deletes the product's property by the first barcode id; on success finish returns RESULT_OK.
	 */
	private fun deleteMMBProdProperty() {
		val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()

		progress {
			val api = ProductApi()
			val request = DelMMBProdPropertyModel.Request()
			request.prodBarcodeId = prodBarcode?.prodBarcodeId
			api.delMMBProdProperty(this@ProductFavoriteDetailsActivity, request, ApiAlertEvent.action(this@ProductFavoriteDetailsActivity, "TAG_API_DEL_MMB_PROD_PROPERTY") { _: ServiceResponse, _: DelMMBProdPropertyModel.Response?, _: BaseResponseAlert?, _: BaseCmdGrp3? ->
				finish()
				dismissProgress()
			})
		}
	}

	/**
	 * The same delete, but under its own tag so a connection-lost retry restarts the whole
	 * favourite toggle. On success it runs onNext instead of finishing, and it leaves dismissing
	 * progress to onNext.
	 */
	private fun deleteMMBProdPropertyUpdMProdBarcode(onNext: () -> Unit) {
		val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()

		progress {
			val api = ProductApi()
			val request = DelMMBProdPropertyModel.Request()
			request.prodBarcodeId = prodBarcode?.prodBarcodeId
			api.delMMBProdProperty(this@ProductFavoriteDetailsActivity, request, ApiAlertEvent.action(this@ProductFavoriteDetailsActivity, "TAG_API_DEL_MMB_PROD_PROPERTY_UPD_M_PROD_BARCODE") { _: ServiceResponse, _: DelMMBProdPropertyModel.Response?, _: BaseResponseAlert?, _: BaseCmdGrp3? ->
				onNext.invoke()
			})
		}
	}

	private fun getCmdGrp1(): CmdGrp1Model.Response? {
		return intent?.getParcelableExtra("EXT_CMD_GRP_1")
	}

	/**
	 * save reads the original group from here, the intent, rather than from mCmdGrp3.
	 */
	private fun getCmdGrp3(): CmdGrp3Model.Response? {
		return intent?.getParcelableExtra("EXT_CMD_GRP_3")
	}

	/**
	 * Runs only when the product has a picture group id. Returned paths are deduplicated with
	 * groupBy, whose keys keep first-seen order, and each is prefixed with baseUrlAPI; paths [a,
	 * b, a] become base+a and base+b. A null path becomes the key "" and yields the base URL
	 * alone. New URLs are appended to mProdGrpPicts, which is not cleared first.
	 */
	private fun getImageGroup() {
		val product = mCmdGrp3?.mProduct?.firstOrNull()

		product?.prodGrpPict?.let {
			val api = MasterApi()
			val request = PictureGrpModel.Request()
			request.pictureGrpId = it
			api.getImageGroup(this@ProductFavoriteDetailsActivity, request, ApiAlertEvent.action(this@ProductFavoriteDetailsActivity, "TAG_API_GET_IMAGE_GROUP") { _: ServiceResponse, response: PictureGrpModel.Response?, _: BaseResponseAlert?, _: BaseCmdGrp3? ->
				val prodGrpPicts = ArrayList(
					// unique
					(response?.getMPictureGrpResponse?.groupBy {
						it.picturePath ?: ""
					} ?: HashMap()).keys.toList()
				)
				val absolutePath = XApp.instance?.info
				prodGrpPicts.forEach {
					mProdGrpPicts.add("${absolutePath?.baseUrlAPI}${it}")
				}
				findViewById<XImageSlider>(R.id.imageSlider)?.imageUrls = mProdGrpPicts
			})
		}
	}

	/**
	 * Builds the Img_MPicture URL from baseUrlAPI, chName and the picture id; a null id is written
	 * as the text null in the query.
	 */
	private fun getUrlImgMPicture(prodGrpPict: Int? = null): String {
		val absolutePath = XApp.instance?.info
		return "${absolutePath?.baseUrlAPI}ImageMaster/Img_MPicture?key=${absolutePath?.chName}&Prod_Grp_Pict=${prodGrpPict}"
	}

	private fun initial() {
		mCmdGrp1 = getCmdGrp1()
		mCmdGrp3 = getCmdGrp3()

		bindData()
	}

	/**
	 * Sends a one-entry insert using the first product and barcode and the currently selected
	 * group id, then finishes on success.
	 */
	private fun insMMBProdProperty() {
		val product = mCmdGrp3?.mProduct?.firstOrNull()
		val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()

		progress {
			val api = ProductApi()
			val request = InsMMBProdPropertyModel.Request()
			request.mMBProdPropertyRequest = ArrayList()
			request.mMBProdPropertyRequest?.let {
				val propertyRequest = InsMMBProdPropertyModel.Request.MMBProdPropertyRequest()
				propertyRequest.comId = XApp.instance?.userInfo?.comId
				propertyRequest.prodBarcodeId = prodBarcode?.prodBarcodeId
				propertyRequest.prodChkStkTypId = mProdChkStkTypId
				propertyRequest.prodClassId = product?.prodClassId
				propertyRequest.prodId = product?.prodId
				propertyRequest.uomId = prodBarcode?.uomId
				it.add(propertyRequest)
			}
			api.insMMBProdProperty(this, request, ApiAlertEvent.action(this, "TAG_API_INS_MMB_PROD_PROPERTY") { _: ServiceResponse, _: InsMMBProdPropertyModel.Response?, _: BaseResponseAlert?, _: BaseCmdGrp3? ->
				finish()
				dismissProgress()
			})
		}
	}

	/**
	 * Worked cases, as (original, selected): (null, 5) inserts; (3, 5) updates; (3, 3) only
	 * finishes; (3, null or -1) deletes; (null, -1) only finishes. The -1 rewrite of
	 * mProdChkStkTypId persists after this call.
	 */
	private fun save() {
		val cmdGrp3 = getCmdGrp3()
		var cProdChkStkTypId = cmdGrp3?.mProduct?.firstOrNull()?.prodChkStkTypId

		if (cProdChkStkTypId == null || cProdChkStkTypId == -999) cProdChkStkTypId = -1
		if (mProdChkStkTypId == null || mProdChkStkTypId == -999) mProdChkStkTypId = -1

		// Insert M_PROD_PROPERTY
		if (cProdChkStkTypId == -1 && mProdChkStkTypId != -1) {
			insMMBProdProperty()
			return
		}

		// Update M_PROD_PROPERTY
		if (cProdChkStkTypId != -1 && mProdChkStkTypId != -1) {
			if (cProdChkStkTypId != mProdChkStkTypId) {
				updMMBProdProperty()
				return
			}
		}

		// Delete M_PROD_PROPERTY
		if (cProdChkStkTypId != -1 && mProdChkStkTypId == -1) {
			deleteMMBProdProperty()
			return
		}

		finish()
	}

	private fun setImageFavorite() {
		findViewById<XImageView>(R.id.imageView_Favorite)?.setImageResource(
			if (mUseShopFlag == "Y") R.drawable.ic_favorite_active else R.drawable.ic_favorite_not_active
		)
	}

	private fun setWidgetEvent() {
		// Product Group
		findViewById<XInputText>(R.id.inputText_ProductGroup)?.setOnXClickOnlyClickListener {
			LookupProdChkStkTypIdActivity.newInstance(
				this, mCmdGrp1, mProdChkStkTypId
			).start(this, RequestCode)
		}
		// Favorite
		findViewById<XImageView>(R.id.imageView_Favorite)?.setOnClickListener {
			// Sends the opposite of the current flag; local state changes only after the server
			// calls succeed.
			updMProdBarcode(
				if (mUseShopFlag == "Y") "N" else "Y"
			)
		}
		// Save
		findViewById<XButton>(R.id.button_Save)?.setOnXClickListener {
			save()
		}
	}

	/**
	 * Unlike the insert, this also sends the original product's prodChkStkTypSeqNo together with
	 * the new group id. The request is built outside the progress block, and its entry is added
	 * inside it.
	 */
	private fun updMMBProdProperty() {
		val product = mCmdGrp3?.mProduct?.firstOrNull()
		val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()

		val request = UpdMMBProdPropertyModel.Request()
		request.mMBProdPropertyRequest = ArrayList()
		progress {
			request.mMBProdPropertyRequest?.let {
				val propertyRequest = UpdMMBProdPropertyModel.Request.MMBProdPropertyRequest()
				propertyRequest.comId = XApp.instance?.userInfo?.comId
				propertyRequest.prodId = product?.prodId
				propertyRequest.prodBarcodeId = prodBarcode?.prodBarcodeId
				propertyRequest.uomId = prodBarcode?.uomId
				propertyRequest.prodChkStkTypId = mProdChkStkTypId
				propertyRequest.prodChkStkTypSeqNo = product?.prodChkStkTypSeqNo
				propertyRequest.prodClassId = product?.prodClassId
				it.add(propertyRequest)
			}
			val api = ProductApi()
			api.updMMBProdProperty(this, request, ApiAlertEvent.action(this, "TAG_API_UPD_MMB_PROD_PROPERTY") { _: ServiceResponse, _: UpdMMBProdPropertyModel.Response?, _: BaseResponseAlert?, _: BaseCmdGrp3? ->
				finish()
				dismissProgress()
			})
		}
	}

	/**
	 * Updates the barcode's activeTyp to the requested flag and then deletes the product's
	 * property. Only after both succeed is the flag stored, the group id reset to -1 and the icon
	 * redrawn. If either call fails, mUseShopFlag is unchanged, so a retry computes the same
	 * target value again.
	 */
	private fun updMProdBarcode(useShopFlag: String?) {
		val prodBarcode = mCmdGrp3?.mProdBarcode?.firstOrNull()

		progress {
			val api = ProductApi()
			val request = UpdMProdBarcodeModel.Request()
			request.prodBarcode = prodBarcode?.prodBarcode
			request.activeTyp = useShopFlag
			api.updMProdBarcode(this, request, ApiAlertEvent.action(this, "TAG_API_UPD_M_PROD_BARCODE") { _: ServiceResponse, _: UpdMProdBarcodeModel.Response?, _: BaseResponseAlert?, _: BaseCmdGrp3? ->
				deleteMMBProdPropertyUpdMProdBarcode {
					mUseShopFlag = useShopFlag
					mProdChkStkTypId = -1
					setImageFavorite()
					dismissProgress()
				}
			})
		}
	}

	/* Override */
	override fun finish() {
		// Every finish call, including the ones in save and the API callbacks, reports RESULT_OK.
		setResult(RESULT_OK)
		super.finish()
	}

	override fun getOnFinishTransition() {
		slideTopBottom()
	}

	override fun getOnStartTransition() {
		slideBottomTop()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode == RESULT_OK) {
			when (requestCode) {
				RequestCode -> bindDataLookupProdChkStkTyp(data)
			}
		}
	}

	override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertConfirmLeftClick(v,tag,dialog,alert,grp)
	}

	override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertConfirmRightClick(v,tag,dialog,alert,grp)
	}

	override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertErrorClick(v,tag,dialog,alert,grp)
	}

	override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogAlertMessageClick(v,tag,dialog,alert,grp)
	}

	override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
		super.onApiAlertDialogConnectionLostLeftClick(v,tag,dialog)

		when (tag) {
			"TAG_API_UPD_M_PROD_BARCODE" -> {}
		}
	}

	override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
		super.onApiAlertDialogConnectionLostRightClick(v,tag,dialog)

		// Both tags restart the full toggle from the barcode update. Because mUseShopFlag has not
		// changed yet, a flag of "Y" still sends "N" on retry.
		when (tag) {
			"TAG_API_UPD_M_PROD_BARCODE" -> {
				updMProdBarcode(
					if (mUseShopFlag == "Y") "N" else "Y"
				)
			}
			"TAG_API_DEL_MMB_PROD_PROPERTY_UPD_M_PROD_BARCODE" -> {
				updMProdBarcode(
					if (mUseShopFlag == "Y") "N" else "Y"
				)
			}
		}
	}

	override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogErrorDismiss(v,tag,dialog,alert,grp)
	}

	override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
		super.onApiAlertDialogServiceErrorClick(v,tag,dialog,alert,grp)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_product_favorite_details)
		setDefaultToolbar(this, getString(R.string.product_detail))
		setHomeAsUpIndicator(this, R.drawable.ic_close)
		setWidgetEvent()

		// On recreation the intent is not re-read and no image request is made;
		// onRestoreInstanceState rebinds from the saved bundle instead.
		if (savedInstanceState == null) {
			initial()
		}
	}

	/**
	 * Rebinds the name, unit, favourite icon and slider from saved values; it does not call
	 * bindData, so no image request is sent.
	 */
	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		super.onRestoreInstanceState(savedInstanceState)

		if (savedInstanceState != null) {
			mCmdGrp1 = savedInstanceState.getParcelable("SS_CMD_GRP_1")
			mCmdGrp3 = savedInstanceState.getParcelable("SS_CMD_GRP_3")
			mProdChkStkTypId = savedInstanceState.getInt("SS_PROD_CHK_STK_TYP_ID")
			mUseShopFlag = savedInstanceState.getString("SS_USE_SHOP_FLAG")
			mProdGrpPicts = savedInstanceState.getStringArrayList("SS_PROD_GRP_PICT_S") ?: ArrayList()
			findViewById<XImageSlider>(R.id.imageSlider)?.imageUrls = mProdGrpPicts

			setImageFavorite()

			val product = mCmdGrp3?.mProduct?.firstOrNull()
			val prodPack = mCmdGrp3?.mProdPack?.firstOrNull()
			findViewById<XTextView>(R.id.textView_ProductName)?.text = product?.prodName
			findViewById<XTextView>(R.id.textView_UomName)?.text = "${getString(R.string.unit)} ${getString(R.string.colon)} ${prodPack?.uomIdXShow}"
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
		outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
		outState.putInt("SS_PROD_CHK_STK_TYP_ID", mProdChkStkTypId)
		outState.putString("SS_USE_SHOP_FLAG", mUseShopFlag)
		outState.putStringArrayList("SS_PROD_GRP_PICT_S", mProdGrpPicts)
	}

	/*
		Companion
	 */
	companion object {
		/**
		 * The request code passed to the lookup and matched in onActivityResult.
		 */
		private val RequestCode = 0

		/**
		 * The extras use the same keys that getCmdGrp1 and getCmdGrp3 read.
		 */
		fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response? = null, cmdGrp3: CmdGrp3Model.Response? = null) = Intent().apply {
			setClass(context, ProductFavoriteDetailsActivity::class.java)
			putExtra("EXT_CMD_GRP_1", cmdGrp1)
			putExtra("EXT_CMD_GRP_3", cmdGrp3)
		}
	}
}
