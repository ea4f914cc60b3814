/*
 * Holds the editing state for one trip pack: the loaded CmdGrp3Dao response, an on-hand lookup
 * response, a list of lookup rows with nothing packed, and three queues of server row ids to
 * delete. Callers share one instance through the companion, reset it with generateModelFromPoint
 * and drop it with clearModel. Quantity updates check on-hand limits, then add or merge pack-type,
 * detail and per-trip rows inside cmdGrp3. Delete methods queue the xsysId of rows already saved
 * on the server before removing those rows locally. All state is written to and read from a Bundle
 * as JSON strings under fixed keys.
 */
package brivitia.trippack.model

import android.content.Context
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.trippack.R
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.CmdGrp3Dao.Response.TTripPack.TTripPackByTrip
import brivitia.trippackapi.dao.CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp
import brivitia.trippackapi.dao.CommandDao
import brivitia.trippackapi.dao.LookupTTripPackPackTypPackTypIdDao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse
import brivitia.trippackapi.model.RequestApiModel

/**
 * Callers normally obtain this through newInstance, so every screen that does so reads and mutates
 * the same object until clearModel discards the stored reference.
 */
class TripPackModel {
    /**
     * String tags for dialogs and the bottom sheet; this class only defines the values and never
     * reads them.
     */
    val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
    val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
    val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
    val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
    val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
    val TAG_DIALOG_DELETE_ITEM_PACK = "TAG_DIALOG_DELETE_ITEM_PACK"
    val TAG_DIALOG_DELETE_ITEM_BASKET = "TAG_DIALOG_DELETE_ITEM_BASKET"
    val TAG_DIALOG_DELETE_ITEM_ALL_BASKET = "TAG_DIALOG_DELETE_ITEM_ALL_BASKET"
    val TAG_DIALOG_DELETE_ITEM_TRIP = "TAG_DIALOG_DELETE_ITEM_TRIP"
    val TAG_DIALOG_SELECT_REPORT = "TAG_DIALOG_SELECT_REPORT"
    val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

    val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
    val TAG_DIALOG_PROD_NOT_COMPLETE_SAVE = "TAG_DIALOG_PROD_NOT_COMPLETE_SAVE"
    val TAG_DIALOG_PROD_NOT_COMPLETE_CONFIRM = "TAG_DIALOG_PROD_NOT_COMPLETE_CONFIRM"

    /**
     * Settable only inside this class, and no method here assigns it, so it keeps the value 0.
     */
    var REQUEST_CODE_TRIP_PACK_LISTING = 0
        private set
    val REQUEST_CODE_TRIP_PACK_SUMMARY = 1
    val REQUEST_CODE_TRIP_PACK_SUMMARY_CUSTOMER = 2
    val REQUEST_CODE_TRIP_PACK_SUMMARY_CUSTOMER_BASKET_DETAILS = 3

    /**
     * Working copy that the quantity, delete and header methods read and change in place. While it
     * is null, every access goes through a safe call, so those methods change nothing and
     * getProdQty returns 0.0.
     */
    var cmdGrp3: CmdGrp3Dao.Response? = null
    /**
     * Lookup response that supplies the on-hand rows for filterOutOfOnHand and the header values
     * copied by updateTTripPack.
     */
    var x496101VLookupOnhandAllTripPack: X496101VLookupOnhandAllTripPackDao.Response? =
        null
    /**
     * Rebuilt by filterOutOfOnHand to hold copies of on-hand rows whose packed quantity for their
     * product and customer barcode is exactly 0.0.
     */
    var VLookupOutOfOnhandAllTripPackPackTypResponse: ArrayList<VLookupOnhandAllTripPackPackTypResponse?>? =
        arrayListOf()

    /**
     * Queues of server ids to delete. The add helpers check for an existing entry first, so each
     * xsysId appears at most once. While a queue is null, nothing can be added to it.
     */
    var tTripPackPackTypDelete: ArrayList<CommandDao.Request.TTripPackPackTypDelete?>? = arrayListOf()
    var tTripPackPackTypDetDelete: ArrayList<CommandDao.Request.TTripPackPackTypDetDelete?>? = arrayListOf()
    var tTripPackByTripDelete: ArrayList<CommandDao.Request.TTripPackByTripDelete?>? = arrayListOf()

    companion object {
        private var model: TripPackModel? = null
        // Returns the same object on every call. After clearModel sets model to null, the next
        // call builds a fresh, empty model.
        fun newInstance(): TripPackModel {
            if (model == null) {
                model = TripPackModel()
            }
            return model as TripPackModel
        }
    }

    /**
     * Replaces only cmdGrp3. Unlike generateModelFromPoint, it keeps the lookup data, the
     * out-of-on-hand list and the delete queues.
     */
    fun init(cmdGrp3: CmdGrp3Dao.Response? = null) {
        this.cmdGrp3 = cmdGrp3
    }

    /**
     * Converts cmdGrp3 to a BaseCmdGrp3 by a JSON round trip, so only fields with matching names
     * carry over. If parsing fails, clearSession receives null.
     */
    fun clearModel(context: Context?) {
        RequestApiModel.newInstance().clearSession(
            context,
            gsonCreate().toJson(
                cmdGrp3
            ).let { json ->
                try {
                    gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        )
        // Only the shared reference is dropped. An object a caller still holds keeps its fields,
        // but later newInstance calls return a new model.
        model = null
    }

    // Queues rows that already exist on the server (having an xsysId) for deletion, then removes them locally.
    fun deleteTripPack(
        mItemDelete: VLookupOnhandAllTripPackPackTypResponse? = null,
        mItemDeleteTTripPackPackTyp: TTripPackPackTyp? = null,
        mItemDeleteTTripPackPackTypDet: TTripPackPackTyp.TTripPackPackTypDet? = null
    ) {
        // The first non-null argument decides the branch. For example, passing both mItemDelete
        // and a detail deletes by customer barcode only and ignores the detail.
        when {
            mItemDelete != null -> {
                // Queuing happens before removeAll so the xsysIds of the pack types and all their
                // details are captured. Doing it in the other order would remove the rows before
                // their ids could be queued.
                cmdGrp3?.tTripPack?.tTripPackPackTyp?.filter { typ ->
                    typ?.tripPlanCusBarcode == mItemDelete.tripPlanCusBarcode
                }?.forEach { typ -> addPackTypAndDetDeletes(typ) }
                cmdGrp3?.tTripPack?.tTripPackPackTyp?.removeAll { typ ->
                    typ?.tripPlanCusBarcode == mItemDelete.tripPlanCusBarcode
                }
            }
            // Matches on both the customer barcode and the pack type barcode, so other pack types
            // for the same customer stay.
            mItemDeleteTTripPackPackTyp != null -> {
                cmdGrp3?.tTripPack?.tTripPackPackTyp?.filter { typ ->
                    typ?.tripPlanCusBarcode == mItemDeleteTTripPackPackTyp.tripPlanCusBarcode &&
                            typ?.packTypBarcode == mItemDeleteTTripPackPackTyp.packTypBarcode
                }?.forEach { typ -> addPackTypAndDetDeletes(typ) }
                cmdGrp3?.tTripPack?.tTripPackPackTyp?.removeAll { typ ->
                    typ?.tripPlanCusBarcode == mItemDeleteTTripPackPackTyp.tripPlanCusBarcode &&
                            typ?.packTypBarcode == mItemDeleteTTripPackPackTyp.packTypBarcode
                }
            }
            // Detail deletion searches only the first pack type with that tripPackPackTypItem and
            // removes every detail carrying the given product barcode.
            mItemDeleteTTripPackPackTypDet != null -> {
                cmdGrp3?.tTripPack?.tTripPackPackTyp?.firstOrNull { typ ->
                    typ?.tripPackPackTypItem == mItemDeleteTTripPackPackTypDet.tripPackPackTypItem
                }?.tTripPackPackTypDet?.filter { det ->
                    det?.prodBarcode == mItemDeleteTTripPackPackTypDet.prodBarcode
                }?.forEach { det -> addDetDelete(det) }
                cmdGrp3?.tTripPack?.tTripPackPackTyp?.firstOrNull { typ ->
                    typ?.tripPackPackTypItem == mItemDeleteTTripPackPackTypDet.tripPackPackTypItem
                }?.tTripPackPackTypDet?.removeAll { det ->
                    det?.prodBarcode == mItemDeleteTTripPackPackTypDet.prodBarcode
                }
                // Drop the pack type itself once its last detail is gone
                if ((cmdGrp3?.tTripPack?.tTripPackPackTyp?.firstOrNull { typ ->
                        typ?.tripPackPackTypItem == mItemDeleteTTripPackPackTypDet.tripPackPackTypItem
                    }?.tTripPackPackTypDet?.size ?: 0) == 0) {
                    // Every pack type sharing that item number is queued and removed, not just the
                    // first one checked. If no pack type matched, the size falls back to 0, this
                    // branch still runs and it finds nothing.
                    cmdGrp3?.tTripPack?.tTripPackPackTyp?.filter { typ ->
                        typ?.tripPackPackTypItem == mItemDeleteTTripPackPackTypDet.tripPackPackTypItem
                    }?.forEach { typ -> addPackTypAndDetDeletes(typ) }
                    cmdGrp3?.tTripPack?.tTripPackPackTyp?.removeAll { typ ->
                        typ?.tripPackPackTypItem == mItemDeleteTTripPackPackTypDet.tripPackPackTypItem
                    }
                }
            }
        }
    }

    /**
     * Queues the pack type's id followed by the ids of each of its details, because removing a
     * pack type locally drops its detail list too.
     */
    private fun addPackTypAndDetDeletes(typ: TTripPackPackTyp?) {
        addPackTypDelete(typ)
        typ?.tTripPackPackTypDet?.forEach { det -> addDetDelete(det) }
    }

    /**
     * Only rows with an xsysId are queued. Before adding, a linear scan of the queue skips ids
     * that are already present.
     */
    private fun addPackTypDelete(typ: TTripPackPackTyp?) {
        if (typ?.xsysId != null && tTripPackPackTypDelete?.filter { it?.xsysId == typ.xsysId }
                .isNullOrEmpty()) {
            tTripPackPackTypDelete?.add(CommandDao.Request.TTripPackPackTypDelete().also {
                it.xsysId = typ.xsysId
            })
        }
    }

    /**
     * Follows the same rule as addPackTypDelete for detail rows: it needs a non-null xsysId and
     * skips duplicates.
     */
    private fun addDetDelete(det: TTripPackPackTyp.TTripPackPackTypDet?) {
        if (det?.xsysId != null && tTripPackPackTypDetDelete?.filter { it?.xsysId == det.xsysId }
                .isNullOrEmpty()) {
            tTripPackPackTypDetDelete?.add(CommandDao.Request.TTripPackPackTypDetDelete().also {
                it.xsysId = det.xsysId
            })
        }
    }

    /**
     * Matches per-trip rows by product barcode alone. If mItemDelete is null, it matches rows
     * whose prodBarcode is null.
     */
    fun deleteTripPackByTrip(mItemDelete: VLookupOnhandAllTripPackPackTypResponse?) {
        cmdGrp3?.tTripPack?.tTripPackByTrip?.filter { trip ->
            trip?.prodBarcode == mItemDelete?.prodBarcode
        }?.forEach { trip ->
            if (trip?.xsysId != null && tTripPackByTripDelete?.filter { it?.xsysId == trip.xsysId }
                    .isNullOrEmpty()) {
                tTripPackByTripDelete?.add(CommandDao.Request.TTripPackByTripDelete().also {
                    it.xsysId = trip.xsysId
                })
            }
        }
        cmdGrp3?.tTripPack?.tTripPackByTrip?.removeAll { trip ->
            trip?.prodBarcode == mItemDelete?.prodBarcode
        }
    }

    fun filterOutOfOnHand() {
        // A JSON round trip produces copies, so setting tripPlanQty below does not touch the rows
        // held in the lookup response.
        val json = gsonCreate().toJson(
            x496101VLookupOnhandAllTripPack?.vLookupOnhandAllTripPackPackTypResponse
        )
        val mList = try {
            GsonBuilder().create().fromJson<ArrayList<VLookupOnhandAllTripPackPackTypResponse?>>(
                json,
                object : TypeToken<ArrayList<VLookupOnhandAllTripPackPackTypResponse?>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        // The list is cleared even when parsing fails, in which case it stays empty.
        VLookupOutOfOnhandAllTripPackPackTypResponse?.clear()
        mList?.forEach { item ->
            item?.tripPlanQty = getProdQty(item?.prodBarcode, item?.tripPlanCusBarcode)
            // Uses an exact comparison, so a row with 2.0 packed is left out, and only rows with
            // nothing packed are kept.
            if (item?.tripPlanQty == 0.0) {
                VLookupOutOfOnhandAllTripPackPackTypResponse?.add(
                    item
                )
            }
        }
    }

    /**
     * Loads a new response and resets everything derived from the previous one. It replaces the
     * delete queues with new empty lists, which also recreates any queue left null by a restore.
     */
    fun generateModelFromPoint(cmdGrp3: CmdGrp3Dao.Response?) {
        this.cmdGrp3 = cmdGrp3
        x496101VLookupOnhandAllTripPack = null
        VLookupOutOfOnhandAllTripPackPackTypResponse?.clear()
        tTripPackPackTypDelete = arrayListOf()
        tTripPackPackTypDetDelete = arrayListOf()
        tTripPackByTripDelete = arrayListOf()
    }

    /**
     * The property getter would otherwise compile to getCfmType() and clash on the JVM with the
     * function of the same name.
     */
    @get:JvmName("cfmTypeValue")
    val cfmType: String? get() = getCfmType()

    /**
     * Returns null while the trip pack has no tripPackId. Otherwise it returns cfmTyp, falling
     * back to the NEW status number when cfmTyp is null.
     */
    fun getCfmType(): String? {
        return if (cmdGrp3?.tTripPack?.tripPackId == null) null else cmdGrp3?.tTripPack?.cfmTyp
            ?: Status.Type.NEW.no
    }

    fun getErrorQtyOverMsg(context: Context?): String? {
        return context?.getString(R.string.over_shot_ship_qty)
    }

    /**
     * For example, if two pack types for customer barcode C each hold product P with quantities
     * 2.0 and 3.0, the result is 5.0. With a null customer barcode, it sums tripPackQty over the
     * per-trip rows for the product instead.
     */
    fun getProdQty(prodBarcode: String?, tripPlanCusBarcode: String?): Double {
        return if (tripPlanCusBarcode != null) cmdGrp3?.tTripPack?.tTripPackPackTyp?.fold(0.0) { acc, typ ->
            acc + (typ?.tTripPackPackTypDet?.filter { det ->
                det?.prodBarcode == prodBarcode && typ?.tripPlanCusBarcode == tripPlanCusBarcode
            }?.fold(0.0) { acc1, det -> acc1 + (det?.tripPackQty ?: 0.0) }
                ?: 0.0)
        }
            ?: 0.0
        else cmdGrp3?.tTripPack?.tTripPackByTrip?.filter { trip ->
            trip?.prodBarcode == prodBarcode
        }?.fold(0.0) { acc, trip -> acc + (trip?.tripPackQty ?: 0.0) }
            ?: 0.0
    }

    /**
     * Each field is parsed on its own, and a missing key or bad JSON leaves that field null. Null
     * delete queues then accept no new ids until generateModelFromPoint recreates them.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle? = null) {
        cmdGrp3 = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("cmdGrp3"),
                CmdGrp3Dao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        x496101VLookupOnhandAllTripPack = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("x496101VLookupOnhandAllTripPack"),
                X496101VLookupOnhandAllTripPackDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        VLookupOutOfOnhandAllTripPackPackTypResponse = try {
            GsonBuilder().create().fromJson<ArrayList<VLookupOnhandAllTripPackPackTypResponse?>>(
                savedInstanceState?.getString(
                    "VLookupOutOfOnhandAllTripPackPackTypResponse"
                ),
                object : TypeToken<ArrayList<VLookupOnhandAllTripPackPackTypResponse?>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        tTripPackPackTypDelete = try {
            GsonBuilder().create().fromJson<ArrayList<CommandDao.Request.TTripPackPackTypDelete?>>(
                savedInstanceState?.getString(
                    "tTripPackPackTypDelete"
                ),
                object : TypeToken<ArrayList<CommandDao.Request.TTripPackPackTypDelete?>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        tTripPackPackTypDetDelete = try {
            GsonBuilder().create().fromJson<ArrayList<CommandDao.Request.TTripPackPackTypDetDelete?>>(
                savedInstanceState?.getString(
                    "tTripPackPackTypDetDelete"
                ),
                object : TypeToken<ArrayList<CommandDao.Request.TTripPackPackTypDetDelete?>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        tTripPackByTripDelete = try {
            GsonBuilder().create().fromJson<ArrayList<CommandDao.Request.TTripPackByTripDelete?>>(
                savedInstanceState?.getString(
                    "tTripPackByTripDelete"
                ),
                object : TypeToken<ArrayList<CommandDao.Request.TTripPackByTripDelete?>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The keys written here must match those read in onRestoreInstanceState, or the restore yields
     * null for that field.
     */
    fun onSaveInstanceState(outState: Bundle? = null) {
        outState?.putString("cmdGrp3", gsonCreate().toJson(cmdGrp3))
        outState?.putString(
            "x496101VLookupOnhandAllTripPack",
            gsonCreate().toJson(x496101VLookupOnhandAllTripPack)
        )
        outState?.putString(
            "VLookupOutOfOnhandAllTripPackPackTypResponse",
            gsonCreate().toJson(VLookupOutOfOnhandAllTripPackPackTypResponse)
        )
        outState?.putString(
            "tTripPackPackTypDelete",
            gsonCreate().toJson(tTripPackPackTypDelete)
        )
        outState?.putString(
            "tTripPackPackTypDetDelete",
            gsonCreate().toJson(tTripPackPackTypDetDelete)
        )
        outState?.putString(
            "tTripPackByTripDelete",
            gsonCreate().toJson(tTripPackByTripDelete)
        )
    }

    // Returns an error message when the packed quantity would exceed the on-hand quantity, otherwise null.
    fun updateQtyFortTripPack(
        context: Context?,
        mLookupTTripPackPackTypPackTypId: LookupTTripPackPackTypPackTypIdDao.Response?,
        item: VLookupOnhandAllTripPackPackTypResponse?,
        qty: Double?
    ): String? {
        // Treats the item as a single unit when the product and PO barcodes are equal, which
        // includes both being null. If any pack type for this customer already holds the product,
        // it returns with no change and no error.
        if (item?.prodBarcode == item?.poBarcode) {
            if ((cmdGrp3?.tTripPack?.tTripPackPackTyp?.count { typ ->
                    typ?.tripPlanCusBarcode == item?.tripPlanCusBarcode && (typ?.tTripPackPackTypDet?.count { det ->
                        det?.prodBarcode == item?.prodBarcode
                    } ?: 0) > 0
                } ?: 0) > 0
            ) {
                return null
            }
        }
        val addQty = if (item?.prodBarcode == item?.poBarcode) {
            1.0
        } else {
            // Adds the requested amount to what is already packed for this product and customer.
            // For example, 3.0 packed plus a qty of 2.0 gives 5.0; with onhandQty 4.0 this returns
            // the error and nothing changes. A null qty counts as 1.0 and a null onhandQty as 1.0.
            val tripPackQty = (cmdGrp3?.tTripPack?.tTripPackPackTyp?.fold(0.0) { acc, typ ->
                acc + (typ?.tTripPackPackTypDet?.filter { det ->
                    det?.prodBarcode == item?.prodBarcode && typ?.tripPlanCusBarcode == item?.tripPlanCusBarcode
                }?.sumOf { det -> det?.tripPackQty ?: 0.0 } ?: 0.0)
            } ?: 0.0) +
                    (qty ?: 1.0)
            if (tripPackQty > (item?.onhandQty ?: 1.0)) return getErrorQtyOverMsg(context)
            qty ?: 1.0
        }
        // The target pack type is found by the customer barcode together with the pack type
        // barcode from the lookup.
        cmdGrp3?.tTripPack?.tTripPackPackTyp?.firstOrNull { typ ->
            typ?.tripPlanCusBarcode == item?.tripPlanCusBarcode && typ?.packTypBarcode == mLookupTTripPackPackTypPackTypId?.packTypBarcode
        }.let { typ ->
            if (typ == null) {
                if (cmdGrp3?.tTripPack?.tTripPackPackTyp == null) cmdGrp3?.tTripPack?.tTripPackPackTyp =
                    arrayListOf()
                // The new pack type copies the fields that match by name from the lookup response.
                // If parsing fails, it starts from an empty instance.
                val typJson = gsonCreate().toJson(
                    mLookupTTripPackPackTypPackTypId
                )
                val newTyp = (try {
                    gsonCreate().fromJson(
                        typJson,
                        TTripPackPackTyp::class.java
                    )
                } catch (e: Exception) {
                    null
                } ?: TTripPackPackTyp()).also { newItem ->
                    newItem.cusId = item?.cusId
                    newItem.cusName = item?.cusName
                    // Numbers the new pack type one above the current maximum; existing 1.0 and
                    // 3.0 give 4.0 and tripPackPackTypItem 4, and an empty list gives 1.0.
                    newItem.itemNo =
                        (cmdGrp3?.tTripPack?.tTripPackPackTyp?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo
                            ?: 0.0) + 1
                    newItem.tripPackPackTypItem = newItem.itemNo?.toInt()
                    newItem.tripPlanCusBarcode = item?.tripPlanCusBarcode
                    newItem.tTripPackPackTypDet = arrayListOf()
                }
                // The first detail copies the fields that match by name from the on-hand row, then
                // takes item number 1 and the parent's item number.
                val detJson = gsonCreate().toJson(
                    item
                )
                newTyp.tTripPackPackTypDet?.add((try {
                    gsonCreate().fromJson(
                        detJson,
                        TTripPackPackTyp.TTripPackPackTypDet::class.java
                    )
                } catch (e: Exception) {
                    null
                } ?: TTripPackPackTyp.TTripPackPackTypDet()).also { det ->
                    det.itemNo = 1.0
                    det.tripPackPackTypProdItem = det.itemNo?.toInt()
                    det.tripPackPackTypItem = newTyp.tripPackPackTypItem
                    det.uomIdXShow = item?.uomCode
                    det.tripPackQty = addQty
                })
                cmdGrp3?.tTripPack?.tTripPackPackTyp?.add(newTyp)
            } else {
                // Inside an existing pack type, it either merges into the product's detail or adds
                // a new one.
                val det = typ.tTripPackPackTypDet?.firstOrNull { det ->
                    det?.prodBarcode == item?.prodBarcode
                }
                if (det == null) {
                    val detJson = gsonCreate().toJson(
                        item
                    )
                    val newDet = (try {
                        gsonCreate().fromJson(
                            detJson,
                            TTripPackPackTyp.TTripPackPackTypDet::class.java
                        )
                    } catch (e: Exception) {
                        null
                    } ?: TTripPackPackTyp.TTripPackPackTypDet()).also { newItem ->
                        newItem.itemNo =
                            (typ.tTripPackPackTypDet?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo
                                ?: 0.0) + 1
                        newItem.tripPackPackTypProdItem = newItem.itemNo?.toInt()
                        newItem.tripPackPackTypItem = typ.tripPackPackTypItem
                        newItem.uomIdXShow = item?.uomCode
                        newItem.tripPackQty = addQty
                    }
                    typ.tTripPackPackTypDet?.add(newDet)
                } else {
                    // Adds to the quantity already on the detail. The on-hand check above already
                    // counted that quantity.
                    det.tripPackQty = addQty + (det.tripPackQty ?: 0.0)
                }
            }
        }
        return null
    }

    /**
     * Returns the over-quantity message or null. A new row is checked against the lookup's
     * onhandQty, where null counts as 0.0, so any positive qty is rejected. An existing row is
     * checked against its own stored onHandQty.
     */
    fun updateQtyFortTripPackByTrip(
        context: Context?,
        item: VLookupOnhandAllTripPackByTripResponse?,
        qty: Double?
    ): String? {
        cmdGrp3?.tTripPack?.tTripPackByTrip?.firstOrNull { trip ->
            trip?.prodBarcode == item?.prodBarcode
        }.let { trip ->
            if (trip == null) {
                if ((qty ?: 1.0) > (item?.onhandQty ?: 0.0)) return getErrorQtyOverMsg(context)
                if (cmdGrp3?.tTripPack?.tTripPackByTrip == null) cmdGrp3?.tTripPack?.tTripPackByTrip =
                    arrayListOf()
                val tripJson = gsonCreate().toJson(
                    item
                )
                // Fields are copied by name from the lookup row, then the quantity, the next item
                // number and the unit display are set.
                val newTrip = try {
                    gsonCreate().fromJson(
                        tripJson,
                        TTripPackByTrip::class.java
                    )
                } catch (e: Exception) {
                    null
                }?.also { newItem ->
                    newItem.tripPackQty = qty ?: 1.0
                    newItem.itemNo =
                        (cmdGrp3?.tTripPack?.tTripPackByTrip?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo
                            ?: 0.0) + 1
                    newItem.tripPackByTripItem = newItem.itemNo?.toInt()
                    newItem.uomIdXShow = item?.uomCode
                }
                cmdGrp3?.tTripPack?.tTripPackByTrip?.add(newTrip)
            } else {
                // For example, 2.0 already packed plus a qty of 2.0 gives 4.0; with onHandQty 3.0
                // this returns the error and leaves the row unchanged.
                val tripPackQty = (trip.tripPackQty ?: 0.0) + (qty ?: 1.0)
                if (tripPackQty > (trip.onHandQty ?: 0.0)) return getErrorQtyOverMsg(context)
                trip.tripPackQty = (trip.tripPackQty ?: 0.0) + (qty ?: 1.0)
            }
        }
        return null
    }

    fun updateTTripPack() {
        // Copies header fields from the first lookup row. If that list is null or empty, all five
        // fields are set to null. tripPlanIdXShow receives tripPlanNo.
        x496101VLookupOnhandAllTripPack?.vLookupOnhandAllTripPackResponse?.firstOrNull().let { res ->
            cmdGrp3?.tTripPack?.platformDayCloseId = res?.platformDayCloseId
            cmdGrp3?.tTripPack?.shipRouteId = res?.shipRouteId
            cmdGrp3?.tTripPack?.shipRouteIdXShow = res?.shipRouteIdXShow
            cmdGrp3?.tTripPack?.tripPlanId = res?.tripPlanId
            cmdGrp3?.tTripPack?.tripPlanIdXShow = res?.tripPlanNo
        }
    }
}
