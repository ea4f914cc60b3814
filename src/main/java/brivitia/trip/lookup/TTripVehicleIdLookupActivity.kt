/*
 * Shows a searchable, paged list of vehicles loaded through TripApi and returns the chosen one to
 * the caller as an activity result. Each onPost copies cmdGrp1 from the TripSingleton page into a
 * vehicle lookup request through Gson, overlays the trip sections from the launch intent, sets
 * search text and page size, then replaces the list with the response. Picking a vehicle with a
 * default driver first runs a driver lookup and returns that driver alongside the vehicle. The
 * loaded list is kept across recreation in the saved instance state.
 */
package brivitia.trip.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.trip.R
import brivitia.trip.lookup.adapter.TTripVehicleIdLookupAdapter
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupTTripDriverIdModel
import brivitia.tripapi.lookup.LookupTTripRequest
import brivitia.tripapi.lookup.LookupTTripVehicleIdModel

private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_T_TRIP_DRIVER_ID = "EXT_T_TRIP_DRIVER_ID"
private const val EXT_T_TRIP_VEHICLE_ID = "EXT_T_TRIP_VEHICLE_ID"
private const val SS_LOOKUP_T_TRIP_VEHICLE_ID_MODEL = "SS_LOOKUP_T_TRIP_VEHICLE_ID_MODEL"
private const val TAG_API_T_TRIP_VEHICLE_ID_LOOKUP = "TAG_API_T_TRIP_VEHICLE_ID_LOOKUP"

class TTripVehicleIdLookupActivity : BaseLookupActivity() {

	companion object {
		const val EXT_DRIVER_MODEL = "EXT_DRIVER_MODEL"
		const val EXT_VEHICLE_ID = "EXT_VEHICLE_ID"
		const val EXT_VEHICLE_MODEL = "EXT_VEHICLE_MODEL"

		/**
		 * pageId picks the TripSingleton page that supplies cmdGrp1 and the selected ids, tTrip
		 * supplies the trip sections copied into every lookup, and objId is handed to each TripApi
		 * call.
		 */
		fun newInstance(
			context: Context,
			pageId: String? = null,
			tTrip: LookupTTripVehicleIdModel.Request? = null,
			objId: Int? = null
		): Intent {
			return Intent().apply {
				setClass(context, TTripVehicleIdLookupActivity::class.java)
				putExtra(EXT_PAGE_ID, pageId)
				putExtra(EXT_T_TRIP_VEHICLE_ID, tTrip)
				putInt(EXT_OBJ_ID, objId)
			}
		}
	}

	/**
	 * Shared by the adapter, the paging check and saved state; each successful lookup clears and
	 * refills it.
	 */
	private var mLookupTTripVehicleIdModel: ArrayList<LookupTTripVehicleIdModel.Response> = ArrayList()

	private val pageId: String? get() { return intent?.getStringExtra(EXT_PAGE_ID) }
	private val page get() = TripSingleton.getInstance().getPage(pageId)

	val tTripDriverIdModel get() = page?.lookupTTripDriverIdModel
	private val tTripVehicleIdModel get() = intent?.getParcelableExtra<LookupTTripVehicleIdModel.Request>(EXT_T_TRIP_VEHICLE_ID)
	val cmdGrp1 get() = page?.cmdGrp1
	val objId get() = intent?.getIntOrNull(EXT_OBJ_ID)
	/**
	 * Selected vehicle id from the page, given to the adapter when it is built and again on every
	 * notify.
	 */
	private val id get() = page?.lookupTTripVehicleIdModel?.vehicleId

	override val tagApi get() = TAG_API_T_TRIP_VEHICLE_ID_LOOKUP
	override val toolbarTitle get() = getString(R.string.add_motor_vehicle)

	override val adapter
		get() = TTripVehicleIdLookupAdapter(mLookupTTripVehicleIdModel, id).also {
			it.setOnItemClickListener { _, model ->
				// A vehicle with a default driver also looks up that driver before returning
				if (model?.defDriverId != null) {
					// The JSON round trip maps cmdGrp1 onto a driver request by matching field
					// names; any parse failure falls back to an empty request.
					val cmd = gsonCreate().run {
						try { fromJson(toJson(cmdGrp1), LookupTTripDriverIdModel.Request::class.java) } catch (ex: Exception) {
							null
						}
					} ?: LookupTTripDriverIdModel.Request()

					cmd.apply {
						val driverRequest = tTripDriverIdModel
							?: LookupTTripDriverIdModel.Request()

						// The trip section comes from the page's driver lookup request, or an
						// empty one, and its driverId is then replaced by the vehicle's default
						// driver.
						tTrip = gsonCreate().run {
							try { fromJson(toJson(driverRequest), LookupTTripRequest.TTrip::class.java) } catch (ex: Exception) {
								null
							}
						}

						tTrip?.driverId = model.defDriverId
						tTripPackTyp = null
						tTripProdPack = null
						tTripShip = null
					}

					TripApi(objId = objId).lookupTTripDriverId(this, cmd,
						object : ApiAlertActivityListener<Array<LookupTTripDriverIdModel.Response>>(this, tagApi) {
							override fun alertSuccess(oResponse: ServiceResponse, dataDriver: Array<LookupTTripDriverIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
								// Result and finish happen only in the success callback; the
								// driver extra is the first response entry, or null when the array
								// is null or empty.
								Intent().apply {
									putInt(EXT_VEHICLE_ID, model?.vehicleId)
									putExtra(EXT_VEHICLE_MODEL, model)
									putExtra(EXT_DRIVER_MODEL, dataDriver?.firstOrNull())
									setResult(Activity.RESULT_OK, this)
									finish()
								}
							}
						}
					)
				} else {
					Intent().apply {
						putInt(EXT_VEHICLE_ID, model?.vehicleId)
						putExtra(EXT_VEHICLE_MODEL, model)
						setResult(Activity.RESULT_OK, this)
						finish()
					}
				}
			}
		}

	override fun initial() {
		super.initial()
		// Null arguments leave paging.isScrollLoad unchanged for the first load.
		onPost(null, null)
	}

	override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
		(adapter as? TTripVehicleIdLookupAdapter)?.apply {
			data = mLookupTTripVehicleIdModel
			vehicleId = id
		}
	}

	override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
		val cmd = gsonCreate().run {
			try { fromJson(toJson(cmdGrp1), LookupTTripVehicleIdModel.Request::class.java) } catch (ex: Exception) {
				null
			}
		} ?: LookupTTripVehicleIdModel.Request()

		cmd.apply { val idModel = tTripVehicleIdModel

			tTrip = idModel?.tTrip
			tTripPackTyp = idModel?.tTripPackTyp
			tTripProdPack = idModel?.tTripProdPack
			tTripShip = idModel?.tTripShip
		}

		// With a scroll load and isError exactly false, pagingTo grows by 20 (for example 20 to
		// 40) and the full range is fetched again; a null isError does not grow it.
		isScrollLoad?.let { paging.isScrollLoad = it }
		if (paging.isScrollLoad) {
			if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
		} else {
			paging.isLastPage = false
			setSwipeRefresh(true)
		}
		// When cmd.filter is null, neither the search text nor the page size is set.
		cmd.filter?.search = searchText
		cmd.filter?.pagingTo = paging.currentPageSize
		TripApi(objId = objId).lookupTTripVehicleId(this, cmd,
			object : ApiAlertActivityListener<Array<LookupTTripVehicleIdModel.Response>>(this, tagApi) {
				override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTTripVehicleIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
					mLookupTTripVehicleIdModel.clear()
					data?.let { mLookupTTripVehicleIdModel.addAll(it) }
					// For example, pagingTo 40 with 35 rows returned gives 40 > 35, a last page;
					// 40 rows returned leaves more to load.
					paging.isLastPage = paging.currentPageSize > mLookupTTripVehicleIdModel.size
					paging.isScrollLoad = false
					setOrNotifyAdapter()
				}
			}
		)
	}

	override fun showHideViewEmpty(): Boolean {
		// True when no vehicles are loaded.
		return mLookupTTripVehicleIdModel.isEmpty()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelableArrayList(SS_LOOKUP_T_TRIP_VEHICLE_ID_MODEL, mLookupTTripVehicleIdModel)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		val model = if (savedInstanceState != null) {
			// A missing key or null bundle leaves the list empty rather than null.
			if (savedInstanceState == null || savedInstanceState.get(SS_LOOKUP_T_TRIP_VEHICLE_ID_MODEL) == null) null
			else savedInstanceState.getParcelableArrayList<LookupTTripVehicleIdModel.Response>(SS_LOOKUP_T_TRIP_VEHICLE_ID_MODEL)
		} else null
		mLookupTTripVehicleIdModel = model ?: ArrayList()
		super.onRestoreInstanceState(savedInstanceState)
	}
}
