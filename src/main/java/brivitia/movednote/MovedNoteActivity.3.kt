package brivitia.movednote

import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.widget.XInputItems
import brivitia.movednote.MovedNoteCommon.Companion.movedNoteTypeFromId
import brivitia.movednote.MovedNoteCommon.MovedNoteType
import brivitia.movednote.adapter.MovedNoteGroupProdItemsAdapter
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednote.lookup.TWhMvProdPalletIdLookupActivity
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

class MovedNoteActivity : BaseActivity()
  , ApiDialog.OnApiAlertListener
  , AlertDialog2.Listener.OnButtonClick
  , AlertIntervalDialog.Listener.OnDialogDismiss
  , WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener
{
  // Context
  lateinit var mPageId: String

  // Instance state
  private var mProd: LookupTWhMvProdProdIdModel.Response? = null
  // Holds the row awaiting the delete confirmation. It stays null until a remove is requested.
  private var mProdItemDelete: MovedNoteModel.GroupProdItem? = null

  private fun removeProdItem() {
    // With no pending row there is nothing to remove and the list is left untouched.
    val prodItemDelete = mProdItemDelete ?: return

    val page = getPage()
    page?.apply {
      cmdGrp3Retrieve?.removeProdItem(
        prodItemDelete.prodId
        , prodItemDelete.prodBarcode
        , prodItemDelete.uomId
        , prodItemDelete.pallet?.firstOrNull()?.palletId
        , tWhMvProdDelete
        , tWhMvProdLotDelete
      )
    }

    // Reload Prod Group
    page?.apply {
      // The groups are rebuilt from the updated retrieve so the removed row disappears from the
      // list.
      groupProdItems = transformProdItemToGroup(cmdGrp3Retrieve)
    }

    setAdapter()
  }

  private fun setAdapter() {
    val page = getPage()
    val wsDeliveryNoteProd: CmdGrp3Model.Response.TWhMv? = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

    val palletTypeIdx = wsDeliveryNoteProd?.palletTypIdx
    // Only an exact "Y" enables locations. A null page or missing value counts as disabled.
    val useLocationFlag = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"
    // The raw flag strings go to the adapter, while the click handler compares them to "Y" itself.
    val multiToLocationFlag = wsDeliveryNoteProd?.multiToLocationFlag
    val multiFromLocationFlag = wsDeliveryNoteProd?.multiFromLocationFlag
    val multiPalletFlag = wsDeliveryNoteProd?.multiPalletFlag

    val products = findViewById<XInputItems>(R.id.inputItems_Product).recyclerView
    val palletPickProdAdapter = products?.adapter
    // The first call builds the adapter and its listeners. Later calls reuse it and only push new
    // data and flags.
    if (palletPickProdAdapter == null) {
      products?.setLinearVertical(this, true)

      products?.adapter = MovedNoteGroupProdItemsAdapter(
        getPage()?.groupProdItems
        , false
        , palletTypeIdx
        , multiToLocationFlag
        , multiFromLocationFlag
        , multiPalletFlag
      )
        .apply {
          setOnItemClickListener { _, item ->
            val prod = LookupTWhMvProdProdIdModel.Response()
            prod.prodLotOrdFlag = item?.prodLotOrdFlag
            prod.prodId = item?.prodId
            prod.prodName = item?.prodName
            prod.prodBarcode = item?.prodBarcode
            prod.uomId = item?.uomId
            prod.uomCode = item?.uomCode
            prod.uomRatio = item?.uomRatio
            prod.lotTypIdx = item?.lotTypIdx
            prod.trackRefItem = item?.trackRefItem

            // This is read again at click time, so a click uses the current retrieve rather than
            // the one captured when the adapter was built.
            val wsDeliveryNoteProd: CmdGrp3Model.Response.TWhMv? = getPage()?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val movedNoteType = movedNoteTypeFromId(wsDeliveryNoteProd?.palletTypIdx)
            val multiToLocationFlag = wsDeliveryNoteProd?.multiToLocationFlag == "Y"
            val multiFromLocationFlag = wsDeliveryNoteProd?.multiFromLocationFlag == "Y"
            val multiPalletFlag = wsDeliveryNoteProd?.multiPalletFlag == "Y"

            // 出棧板:品項只有一個棧板且該棧板只有一個來源儲位時,直接帶入棧板與儲位
            if (movedNoteType == MovedNoteType.OUT_PALLET) {

              // Direct entry only when the item has exactly one pallet and that pallet has exactly
              // one source location. Zero or several pallets, or several locations, go through the
              // pallet lookup instead.
              if ((item?.pallet?.size ?: 0) == 1
                && item != null
                && item.pallet?.firstOrNull()?.fromLocation?.size == 1
              ) {
                val pallet = item.pallet?.firstOrNull()
                val location = item.fromLocation?.firstOrNull()

                val palletOutParam = MovedNoteCommon.PalletOutParam()
                palletOutParam.palletId = pallet?.palletId
                palletOutParam.palletCode = pallet?.palletIdXShow
                palletOutParam.locationId = location?.locationId
                palletOutParam.locationNameCN = location?.locationIdXShow

                // && binds tighter than ||, so this reads (useLocationFlag && multiToLocationFlag)
                // || a lot type is set.
                if (useLocationFlag && multiToLocationFlag
                  || prod.lotTypIdx != null
                ) {
                  start(
                    activity = this@MovedNoteActivity
                    , intent = MovedNoteProdDetailActivity.newInstance(
                      this@MovedNoteActivity
                      , mPageId
                      , prod
                      , page?.cmdGrp3Retrieve
                      , page?.tWhMvProdDelete
                      , page?.tWhMvProdLotDelete
                      , palletOutParam
                    )
                    , requestId = 3
                  )
                } else {
                  // 直接跳至輸入數量頁面
                  val wsDeliveryNoteProdDetailInput = MovedNoteCommon.WhMvProdDetailItem()

                  // A single fixed destination is prefilled. With multiple destinations the user
                  // picks one.
                  if (!multiToLocationFlag) {
                    wsDeliveryNoteProdDetailInput.toLocationId = wsDeliveryNoteProd?.toLocationId
                    wsDeliveryNoteProdDetailInput.toLocationIdXShow = wsDeliveryNoteProd?.toLocationIdXShow
                  }

                  start(
                    activity = this@MovedNoteActivity
                    , intent = MovedNoteProdDetailInputActivity.newInstance(
                      this@MovedNoteActivity
                      , pageId
                      , prod
                      , wsDeliveryNoteProdDetailInput
                      , page?.cmdGrp3Retrieve
                      , page?.tWhMvProdDelete
                      , page?.tWhMvProdLotDelete
                      , palletOutParam
                    )
                    , requestId = 12
                  )
                }
              } else {
                // 先查詢棧板
                mProd = prod

                val cmdGrp1 = getPage()?.cmdGrp1

                val request = LookupTWhMvRequest()
                // The Gson round trip copies the fields whose names match from the retrieved TWhMv
                // into the request type. If it throws, or there is no TWhMv, an empty TWhMv is
                // sent instead.
                request.tWhMv = try {
                  gsonCreate().fromJson(
                    gsonCreate().toJson(getPage()?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
                    , LookupTWhMvRequest.TWhMv::class.java
                  )
                } catch (e: Exception) {
                  null
                } ?: LookupTWhMvRequest.TWhMv()

                // The same round trip turns the whole request into the pallet lookup request. On
                // failure this stays null and is passed on as null.
                val palletIdRequest: LookupTWhMvProdPalletIdModel.Request? = try {
                  gsonCreate().fromJson(gsonCreate().toJson(request), LookupTWhMvProdPalletIdModel.Request::class.java)
                } catch (e: Exception) {
                  null
                }

                start(
                  activity = this@MovedNoteActivity
                  , intent = TWhMvProdPalletIdLookupActivity.newInstance(
                    this@MovedNoteActivity
                    , cmdGrp1
                    , palletIdRequest
                    , null
                    , null
                    , wsDeliveryNoteProd?.palletTypIdx
                    , item?.pallet
                  )
                  , requestId = 10
                )
              }
            }

            else {
              // The detail page is needed when a location must still be chosen, a lot must be
              // entered, or an in-pallet note allows several pallets. Otherwise every value can be
              // prefilled below.
              if ((useLocationFlag && (multiFromLocationFlag || multiToLocationFlag))
                || prod.lotTypIdx != null
                || (movedNoteType == MovedNoteType.IN_PALLET && multiPalletFlag)
              ) {
                // 有啟用儲位則至細節頁面輸入棧板與至儲位
                start(
                  activity = this@MovedNoteActivity
                  , intent = MovedNoteProdDetailActivity.newInstance(
                    this@MovedNoteActivity
                    , mPageId
                    , prod
                    , page?.cmdGrp3Retrieve
                    , page?.tWhMvProdDelete
                    , page?.tWhMvProdLotDelete
                  )
                  , requestId = 3
                )
              } else {
                // 直接跳至輸入數量頁面
                val wsDeliveryNoteProdDetailInput = MovedNoteCommon.WhMvProdDetailItem()

                wsDeliveryNoteProdDetailInput.trackRefItem = item?.trackRefItem

                // Each side is prefilled from the note only when it is fixed, meaning its multi
                // flag is not "Y".
                if (!multiFromLocationFlag) {
                  wsDeliveryNoteProdDetailInput.fromLocationId = wsDeliveryNoteProd?.fromLocationId
                  wsDeliveryNoteProdDetailInput.fromLocationIdXShow = wsDeliveryNoteProd?.fromLocationIdXShow
                }

                if (!multiToLocationFlag) {
                  wsDeliveryNoteProdDetailInput.toLocationId = wsDeliveryNoteProd?.toLocationId
                  wsDeliveryNoteProdDetailInput.toLocationIdXShow = wsDeliveryNoteProd?.toLocationIdXShow
                }

                if (!multiPalletFlag) {
                  wsDeliveryNoteProdDetailInput.palletId = wsDeliveryNoteProd?.palletId
                  wsDeliveryNoteProdDetailInput.palletIdXShow = wsDeliveryNoteProd?.palletIdXShow
                }

                start(
                  activity = this@MovedNoteActivity
                  , intent = MovedNoteProdDetailInputActivity.newInstance(
                    this@MovedNoteActivity
                    , pageId
                    , prod
                    , wsDeliveryNoteProdDetailInput
                    , page?.cmdGrp3Retrieve
                    , page?.tWhMvProdDelete
                    , page?.tWhMvProdLotDelete
                  )
                  , requestId = 12
                )
              }
            }
          }
          // The row is stored first because the dialog answer arrives later, through the button
          // callback.
          setOnItemRemoveListener { _, item ->
            mProdItemDelete = item
            AlertDialog2.Builder()
              .setIsCancelable(false)
              .setMessage(getString(R.string.do_you_want_to_delete_item))
              .setButtonRightText(getString(R.string.ok))
              .setButtonLeftText(getString(R.string.cancel))
              .show(supportFragmentManager, "TAG_DIALOG_DELETE_PROD_ITEM")
          }
        }
    } else {
      (palletPickProdAdapter as? MovedNoteGroupProdItemsAdapter)?.run {
        // The flags affect how every row is drawn, so the whole list is refreshed rather than
        // single rows.
        setData(getPage()?.groupProdItems)
        this.palletTypIdx = palletTypeIdx
        this.multiToLocationFlag = multiToLocationFlag
        this.multiFromLocationFlag = multiFromLocationFlag
        this.multiPalletFlag = multiPalletFlag
        notifyDataSetChanged()
      }
    }
  }
}
