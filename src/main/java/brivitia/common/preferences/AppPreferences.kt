/*
 * Persists the app's settings in one SharedPreferences file, with one key per setting or per
 * screen section. Primitive settings use the typed getters and setters directly. Each
 * object-valued section is turned into a JSON string by Gson on write and parsed into a new object
 * on every read. All access goes through getPreferences() and edit() from BaseAppPreferences, so
 * init() must have run before any property is touched. Writes use apply(), and each clear function
 * removes one key so the next read falls back to the getter's default.
 */
package brivitia.common.preferences

import brivitia.common.model.LoginModel
import brivitia.common.utility.gsonCreate

/**
 * These are file-level key names. Inside AppPreferences, members with the same name take
 * precedence over them, so the object's code uses only the ones it does not redeclare, such as
 * PRES_SHIPMENT_CONFIRM. Each string is the stored key itself. If one is changed, the old entry
 * stays on the device and the setting reads as if it had never been saved.
 */
private const val PREF_COMMON_SETTING = "PREF_COMMON_SETTING"
private const val PREF_NOTIFICATION = "PREF_NOTIFICATION"
private const val PREF_SETTING_MENU = "PREF_SETTING_MENU"
private const val PREF_TOPIC_FIRE_BASE_INFORMATION = "PREF_TOPIC_FIRE_BASE_INFORMATION"
private const val PREF_FIRE_BASE_DATA = "PREF_FIRE_BASE_DATA"
private const val PREF_TRIP = "PREF_TRIP"
private const val PRES_IS_PRODUCTION = "PRES_IS_PRODUCTION"
private const val PRES_USER_INFO = "PRES_USER_INFO"
private const val PRES_LOGIN_DATA = "PRES_LOGIN_DATA"
private const val PRES_INFO = "PRES_INFO"
private const val PRES_USE_PRINTER = "PRES_USE_PRINTER"
private const val PRES_PRINTER = "PRES_PRINTER"
private const val PRES_PIN_PASSWORD = "PRES_PIN_PASSWORD"
private const val PRES_THEME = "PRES_THEME"
/**
 * The Kotlin name has a PRES_ prefix, but the stored key string starts with PREF_. It matches the
 * object's PREF_USE_FINGERPRINT, and the string is what counts.
 */
private const val PRES_USE_FINGERPRINT = "PREF_USE_FINGERPRINT"
private const val PRES_ISSUE = "PRES_ISSUE"
private const val PRES_RECEIVE = "PRES_RECEIVE"
private const val PRES_PURCHASE = "PRES_PURCHASE"
private const val PRES_CONSIGN = "PRES_CONSIGN"
private const val PRES_SELL_POS = "PRES_SELL_POS"
private const val PRES_PRODUCT = "PRES_PRODUCT"
private const val PRES_MINIMUM_AMOUNT_PRINTER = "PRES_MINIMUM_AMOUNT_PRINTER"
private const val PRES_DEVICE_INFO = "PRES_DEVICE_INFO"
private const val PRES_MOVED_NOTE = "PRES_MOVED_NOTE"
private const val PRES_AGREEMENT = "PRES_AGREEMENT"
/**
 * shipmentConfirm reads and writes through this constant, because the object declares no member of
 * that name.
 */
private const val PRES_SHIPMENT_CONFIRM = "PRES_SHIPMENT_CONFIRM"
private const val PRES_SUP_INVOICE = "PRES_SUP_INVOICE"
private const val PRES_SHIPMENT = "PRES_SHIPMENT"
private const val PRES_TRANSFER_PRODUCT_COUNT = "PRES_TRANSFER_PRODUCT_COUNT"
private const val PRES_TRANSFER_CONSIGN_PRODUCT_COUNT = "PRES_TRANSFER_CONSIGN_PRODUCT_COUNT"
private const val PRES_CLAIM = "PRES_CLAIM"
private const val PRES_STOCK_COUNT = "PRES_STOCK_COUNT"
private const val PRES_COUNT_COMPARE = "PRES_COUNT_COMPARE"
private const val PRES_TRIP_PLAN_CHECKER = "PRES_TRIP_PLAN_CHECKER"
private const val PRES_TRIP_PLAN_COMPARE = "PRES_TRIP_PLAN_COMPARE"
private const val PRES_PREPARE_RECEIVE_COMPARE = "PRES_PREPARE_RECEIVE_COMPARE"
private const val PRES_INVENTORY_LIVE_STOCK = "PRES_INVENTORY_LIVE_STOCK"
private const val PRES_TRIP_PACK = "PRES_TRIP_PACK"
private const val PRES_SALES_ORDER_SET_COMPARE = "PRES_SALES_ORDER_SET_COMPARE"

/**
 * This is a singleton, so every caller shares the same preferences file and key space. If two
 * properties used the same key, each would overwrite the other's stored value.
 */
object AppPreferences : BaseAppPreferences() {
    /*
    * user setting
    * */

    //    General setting sections
    private val PREF_THEME = "PRES_THEME"
    /**
     * The stored key strings must stay unique and unchanged across releases. The Kotlin names only
     * label them: PREF_THEME above, for instance, stores under the key PRES_THEME.
     */
    private val PREF_LOGIN_DATA = "PRES_LOGIN_DATA"
    private val PREF_INFO = "PRES_INFO"
    private val PREF_USER_INFO = "PRES_USER_INFO"
    private val PREF_PIN_PASSWORD = "PRES_PIN_PASSWORD"
    private val PRES_USE_PRINTER = "PRES_USE_PRINTER"
    private val PRES_PRINTER = "PRES_PRINTER"
    private val PRES_MINIMUM_AMOUNT_PRINTER = "PRES_MINIMUM_AMOUNT_PRINTER"
    private val PREF_FIRE_BASE_DATA = "PREF_FIRE_BASE_DATA"
    private val PREF_TOPIC_FIRE_BASE_INFORMATION = "PREF_TOPIC_FIRE_BASE_INFORMATION"
    private val PREF_USE_FINGERPRINT = "PREF_USE_FINGERPRINT"
    private val PRES_DEVICE_INFO = "PRES_DEVICE_INFO"

    //    End General setting sections
//    Menu setting sections
    private val PRES_SELL_POS = "PRES_SELL_POS"
    /**
     * Each menu-setting key names one JSON string that holds one screen's preferences object.
     */
    private val PRES_ISSUE = "PRES_ISSUE"
    private val PRES_SHIPMENT = "PRES_SHIPMENT"
    private val PRES_CONSIGN = "PRES_CONSIGN"
    private val PREF_TRIP = "PREF_TRIP"
    private val PRES_TRIP_PACK = "PRES_TRIP_PACK"
    private val PRES_TRIP_PLAN_COMPARE = "PRES_TRIP_PLAN_COMPARE"
    private val PRES_TRIP_PLAN_CHECKER = "PRES_TRIP_PLAN_CHECKER"
    private val PRES_COUNT_COMPARE = "PRES_COUNT_COMPARE"
    private val PRES_PREPARE_RECEIVE_COMPARE = "PRES_PREPARE_RECEIVE_COMPARE"
    private val PRES_SALES_ORDER_SET_COMPARE = "PRES_SALES_ORDER_SET_COMPARE"
    private val PRES_CLAIM = "PRES_CLAIM"
    private val PRES_RECEIVE = "PRES_RECEIVE"
    private val PRES_PURCHASE = "PRES_PURCHASE"
    private val PRES_TRANSFER_PRODUCT_COUNT = "PRES_TRANSFER_PRODUCT_COUNT"
    private val PRES_TRANSFER_CONSIGN_PRODUCT_COUNT = "PRES_TRANSFER_CONSIGN_PRODUCT_COUNT"
    private val PRES_AGREEMENT = "PRES_AGREEMENT"
    private val PRES_INVENTORY_LIVE_STOCK = "PRES_INVENTORY_LIVE_STOCK"
    private val PRES_STOCK_COUNT = "PRES_STOCK_COUNT"
    private val PRES_SUP_INVOICE = "PRES_SUP_INVOICE"
    private val PRES_MOVED_NOTE = "PRES_MOVED_NOTE"
    private val PREF_SETTING_MENU = "PREF_SETTING_MENU"
    /**
     * Stored under PREF_NOTIFICATION, even though the member name carries a PRES_ prefix.
     */
    private val PRES_NOTIFICATION = "PREF_NOTIFICATION"
    private val PREF_COMMON_SETTING = "PREF_COMMON_SETTING"
    private val PRES_PRODUCT = "PRES_PRODUCT"
    private val PRES_IS_PRODUCTION = "PRES_IS_PRODUCTION"

    //    End Menu setting sections
    /*
    * END user setting
    * */
    /*
    * General setting
    * */
    //    Theme
    // Stored values are JSON; anything that cannot be parsed reads as null
    var theme: ThemePreferences?
        get() {
            // Each read fetches the string and parses a fresh ThemePreferences. Changing a field
            // on the returned object therefore is not saved: theme?.apply { ... } alone changes
            // nothing on disk. Assign the whole object back through the setter to persist it.
            val json = getPreferences().getString(PREF_THEME, "")
            // The exception is discarded without logging, so a corrupt entry shows up only as a
            // null result to the caller.
            return try { gsonCreate().fromJson(json, ThemePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) = edit(getPreferences()) { it.putString(PREF_THEME, gsonCreate().toJson(value)) }

    /**
     * Removes the key via apply(). After this, the setter is the only way to store a theme again.
     */
    fun clearTheme() {
        getPreferences().edit().remove(PREF_THEME).apply()
    }

    //    End theme

    //    Login

    var loginData: LoginModel.Response?
        get() {
            // LoginModel.Response is stored as its full Gson JSON form, and that whole string is
            // rewritten on every assignment.
            val json = getPreferences().getString(PREF_LOGIN_DATA, "")
            return try { gsonCreate().fromJson(json, LoginModel.Response::class.java) } catch (e: Exception) { null }
        }
        set(response) = edit(getPreferences()) { it.putString(PREF_LOGIN_DATA, gsonCreate().toJson(response)) }

    /**
     * Drops only the stored login response. userInfo and info are removed only by their own clear
     * functions.
     */
    fun clearLoginData() {
        getPreferences().edit().remove(PREF_LOGIN_DATA).apply()
    }

    //    End login

    //    Information

    var info: InfoPreferences?
        get() {
            // Reads never cache. Two consecutive reads of info give two distinct objects, so
            // identity checks between reads are always false.
            val json = getPreferences().getString(PREF_INFO, "")
            return try { gsonCreate().fromJson(json, InfoPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) = edit(getPreferences()) { it.putString(PREF_INFO, gsonCreate().toJson(value)) }

    fun clearInfo() {
        getPreferences().edit().remove(PREF_INFO).apply()
    }

    //    End Information
    //    User Information

    var userInfo: UserInfoPreferences?
        get() {
            // A setter call replaces the entire stored JSON for its key. Fields are never merged
            // with what was stored before.
            val json = getPreferences().getString(PREF_USER_INFO, "")
            return try { gsonCreate().fromJson(json, UserInfoPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) = edit(getPreferences()) { it.putString(PREF_USER_INFO, gsonCreate().toJson(value)) }

    /**
     * Each clear function touches exactly one key. Resetting several sections takes one call per
     * section, and each call runs its own apply().
     */
    fun clearUserInfo() {
        getPreferences().edit().remove(PREF_USER_INFO).apply()
    }

    //    End user Information

    //    Pin/Password
    var pinPassword: String
        get() = getPreferences().getString(PREF_PIN_PASSWORD, "") ?: ""
        set(value) = edit(getPreferences()) {
            // The PIN is written as a plain string entry. On reading, the getter's ?: turns the
            // platform-nullable result of getString into a non-null String.
            it.putString(PREF_PIN_PASSWORD, value)
        }

    /**
     * After this call, pinPassword returns the getter's fallback until a new value is assigned.
     */
    fun clearPinPassword() {
        getPreferences().edit().remove(PREF_PIN_PASSWORD).apply()
    }
    //    End Pin/Password

    //    Use Printer
    var usePrinter: Boolean
        get() = getPreferences().getBoolean(PRES_USE_PRINTER, false)
        set(value) = edit(getPreferences()) { it.putBoolean(PRES_USE_PRINTER, value) }

    /**
     * With the key removed, usePrinter reads as false, the default passed to getBoolean.
     */
    fun clearUsePrinter() {
        getPreferences().edit().remove(PRES_USE_PRINTER).apply()
    }

    //    Printer
    var printerPreferences: PrinterPreferences?
        get() {
            // The printer setup is one JSON object under PRES_PRINTER, kept apart from the
            // usePrinter flag, so storing one never alters the other.
            val json = getPreferences().getString(PRES_PRINTER, "")
            return try { gsonCreate().fromJson(json, PrinterPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) = edit(getPreferences()) { it.putString(PRES_PRINTER, gsonCreate().toJson(value)) }

    /**
     * Clears only the printer object. usePrinter and minimumAmountPrinter keep their values.
     */
    fun clearPrint() {
        getPreferences().edit().remove(PRES_PRINTER).apply()
    }

    //    End printer
    //    Mini amount price
    var minimumAmountPrinter: Float
        get() = getPreferences().getFloat(PRES_MINIMUM_AMOUNT_PRINTER, 0F)
        set(value) = edit(getPreferences()) { it.putFloat(PRES_MINIMUM_AMOUNT_PRINTER, value) }

    /**
     * After removal the getter returns 0F. A key must keep the type it was written with, because
     * SharedPreferences throws ClassCastException when, say, getFloat meets a stored string.
     */
    fun clearMinimumAmountPrinter() {
        getPreferences().edit().remove(PRES_MINIMUM_AMOUNT_PRINTER).apply()
    }

    //    End mini amount price
    //    Fire base data

    var fireBaseData: FirebasePreferences?
        get() {
            // This reads only PREF_FIRE_BASE_DATA. The topic information key is a separate entry
            // with its own clear function.
            val json = getPreferences().getString(PREF_FIRE_BASE_DATA, "")
            return try { gsonCreate().fromJson(json, FirebasePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) = edit(getPreferences()) { it.putString(PREF_FIRE_BASE_DATA, gsonCreate().toJson(value)) }

    fun clearFireBaseData() {
        getPreferences().edit().remove(PREF_FIRE_BASE_DATA).apply()
    }

    //    End fire data
    //  Use fingerprint

    var useFingerPrint: Boolean
        get() = getPreferences().getBoolean(PREF_USE_FINGERPRINT, false)
        set(value) = edit(getPreferences()) { it.putBoolean(PREF_USE_FINGERPRINT, value) }

    /**
     * Removing the key makes useFingerPrint read false, the default given to getBoolean.
     */
    fun clearUseFingerPrint() {
        getPreferences().edit().remove(PREF_USE_FINGERPRINT).apply()
    }

    //    End fingerprint
    //    Device info
    var deviceInfo: InformationDevicePreferences?
        get() {
            // The wrapped setter expression behaves like the others: the whole object is
            // serialized and replaces the previous string.
            val json = getPreferences().getString(PRES_DEVICE_INFO, "")
            return try { gsonCreate().fromJson(json, InformationDevicePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_DEVICE_INFO, gsonCreate().toJson(value)) }

    fun clearDeviceInfo() {
        getPreferences().edit().remove(PRES_DEVICE_INFO).apply()
    }
    //    End device info

    /*
    * End General setting
    * */
    /*
    * Menu setting
    * */
    //    Sell pos
    var sellPos: SellPosPreferences?
        get() {
            // From here on, each menu section has its own key and model type. A section's getter
            // and setter must use the same key, or writes land where reads never look.
            val json = getPreferences().getString(PRES_SELL_POS, "")
            return try { gsonCreate().fromJson(json, SellPosPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_SELL_POS, gsonCreate().toJson(value)) }

    /**
     * sellPos is the only menu section with a clear function. The other sections change only by
     * assigning through their setters.
     */
    fun clearSellPos() {
        getPreferences().edit().remove(PRES_SELL_POS).apply()
    }
    //    End sell pos
//    Issue
    var issue: IssuePreferences?
        get() {
            val json = getPreferences().getString(PRES_ISSUE, "")
            return try { gsonCreate().fromJson(json, IssuePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_ISSUE, gsonCreate().toJson(value)) }
    //    End issue
    //    Shipment
    var shipment: ShipmentPreferences?
        get() {
            // Shipment and shipmentConfirm use separate keys and types, so saving one never
            // changes the other.
            val json = getPreferences().getString(PRES_SHIPMENT, "")
            return try { gsonCreate().fromJson(json, ShipmentPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_SHIPMENT, gsonCreate().toJson(value)) }

    //    End shipment
    //    Shipment Confirm
    var shipmentConfirm: ShipmentConfirmPreferences?
        get() {
            val json = getPreferences().getString(PRES_SHIPMENT_CONFIRM, "")
            return try { gsonCreate().fromJson(json, ShipmentConfirmPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_SHIPMENT_CONFIRM, gsonCreate().toJson(value)) }

    //    End shipment Confirm

    //    Product
    var product: ProductPreferences?
        get() {
            val json = getPreferences().getString(PRES_PRODUCT, "")
            return try { gsonCreate().fromJson(json, ProductPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_PRODUCT, gsonCreate().toJson(value)) }

    //    End Product
    //    trip
    var trip: TripPreferences?
        get() {
            // Trip, trip pack, plan compare and plan checker each have a separate key and model,
            // so each keeps its settings on its own.
            val json = getPreferences().getString(PREF_TRIP, "")
            return try { gsonCreate().fromJson(json, TripPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PREF_TRIP, gsonCreate().toJson(value)) }

    //    Trip Pack
    var tripPack: TripPackPreferences?
        get() {
            val json = getPreferences().getString(PRES_TRIP_PACK, "")
            return try { gsonCreate().fromJson(json, TripPackPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_TRIP_PACK, gsonCreate().toJson(value)) }
    //    end trip pack

    //    Trip compare
    var tripPlanCompare: TripPlanComparePreferences?
        get() {
            // edit() ends with apply(), which updates the in-memory map at once. A read right
            // after a write in the same process therefore already sees the new value, even before
            // the disk write finishes.
            val json = getPreferences().getString(PRES_TRIP_PLAN_COMPARE, "")
            return try { gsonCreate().fromJson(json, TripPlanComparePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_TRIP_PLAN_COMPARE, gsonCreate().toJson(value)) }
    //    End trip compare
    //    Trip plan checker
    var tripPlanCheckerPreferences: TripPlanCheckerPreferences?
        get() {
            val json = getPreferences().getString(PRES_TRIP_PLAN_CHECKER, "")
            return try { gsonCreate().fromJson(json, TripPlanCheckerPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_TRIP_PLAN_CHECKER, gsonCreate().toJson(value)) }
    //    End trip plan checker

    //    count compare

    var countCompare: CountComparePreferences?
        get() {
            val json = getPreferences().getString(PRES_COUNT_COMPARE, "")
            return try { gsonCreate().fromJson(json, CountComparePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_COUNT_COMPARE, gsonCreate().toJson(value)) }
    //    End count compare

    //    Prepare receive compare

    var prepareReceiveCompare: PrepareReceiveComparePreferences?
        get() {
            val json = getPreferences().getString(PRES_PREPARE_RECEIVE_COMPARE, "")
            return try { gsonCreate().fromJson(json, PrepareReceiveComparePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_PREPARE_RECEIVE_COMPARE, gsonCreate().toJson(value)) }
    //    End prepare receive compare
    //    Sales Order set compare
    var salesOrderSetCompare: SalesOrderSetComparePreferences?
        get() {
            val json = getPreferences().getString(PRES_SALES_ORDER_SET_COMPARE, "")
            return try { gsonCreate().fromJson(json, SalesOrderSetComparePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_SALES_ORDER_SET_COMPARE, gsonCreate().toJson(value)) }
    //    End Sales Order set compare

    //    Consign

    var consign: ConsignPreferences?
        get() {
            val json = getPreferences().getString(PRES_CONSIGN, "")
            // Every parameter of ConsignPreferences has a default, so Kotlin generates a
            // no-argument constructor, and Gson uses it. A stored JSON that lacks, say,
            // CameraDelay therefore reads back with 1500 rather than zero.
            return try { gsonCreate().fromJson(json, ConsignPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_CONSIGN, gsonCreate().toJson(value)) }
    //    End consign

    //    Claim

    var claim: ClaimPreferences?
        get() {
            val json = getPreferences().getString(PRES_CLAIM, "")
            // ClaimPreferences has the same fields as ConsignPreferences. Each is stored under its
            // own key, so their settings stay independent.
            return try { gsonCreate().fromJson(json, ClaimPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_CLAIM, gsonCreate().toJson(value)) }
    //    End claim

    // Receive

    var receive: ReceivePreferences?
        get() {
            val json = getPreferences().getString(PRES_RECEIVE, "")
            return try { gsonCreate().fromJson(json, ReceivePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_RECEIVE, gsonCreate().toJson(value)) }
    //    End receive

    //    Purchase
    var purchase: PurchasePreferences?
        get() {
            val json = getPreferences().getString(PRES_PURCHASE, "")
            return try { gsonCreate().fromJson(json, PurchasePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_PURCHASE, gsonCreate().toJson(value)) }

    //    End purchase
    //    Product count

    var transferProductCount: TransferProductCountPreferences?
        get() {
            val json = getPreferences().getString(PRES_TRANSFER_PRODUCT_COUNT, "")
            return try { gsonCreate().fromJson(json, TransferProductCountPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_TRANSFER_PRODUCT_COUNT, gsonCreate().toJson(value)) }
    //    End product count

    //    Transfer consign product count
    var transferConsignProductCount: TransferConsignProductCountPreferences?
        get() {
            val json = getPreferences().getString(PRES_TRANSFER_CONSIGN_PRODUCT_COUNT, "")
            return try { gsonCreate().fromJson(json, TransferConsignProductCountPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) = edit(getPreferences()) {
            // Written under its own key, apart from transferProductCount, so the two count
            // sections never share settings.
            it.putString(
                PRES_TRANSFER_CONSIGN_PRODUCT_COUNT,
                gsonCreate().toJson(value)
            )
        }
    //    end transfer consign product count

    //    Agreement

    var agreementPreferences: AgreementPreferences?
        get() {
            val json = getPreferences().getString(PRES_AGREEMENT, "")
            // AgreementPreferences is also Parcelable, but only its Gson form is stored here,
            // keyed by the acceptAgreement and acceptAdsGLink serialized names. Renaming either
            // name stops older stored entries from filling that field.
            return try { gsonCreate().fromJson(json, AgreementPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_AGREEMENT, gsonCreate().toJson(value)) }
    //    End agreement
    //    Inventory live stock

    var inventoryLiveStock: InventoryLiveStockPreferences?
        get() {
            val json = getPreferences().getString(PRES_INVENTORY_LIVE_STOCK, "")
            return try { gsonCreate().fromJson(json, InventoryLiveStockPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_INVENTORY_LIVE_STOCK, gsonCreate().toJson(value)) }
    //    End inventory live stock

    //    Stock count

    var stockCount: StockCountPreferences?
        get() {
            val json = getPreferences().getString(PRES_STOCK_COUNT, "")
            return try { gsonCreate().fromJson(json, StockCountPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_STOCK_COUNT, gsonCreate().toJson(value)) }

    //    End stock count

    //    Sup invoice

    var supInvoice: SupInvoicePreferences?
        get() {
            val json = getPreferences().getString(PRES_SUP_INVOICE, "")
            return try { gsonCreate().fromJson(json, SupInvoicePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_SUP_INVOICE, gsonCreate().toJson(value)) }

    //    End Sup invoice
    //    Moved note

    var movedNote: MovedNotePreferences?
        get() {
            val json = getPreferences().getString(PRES_MOVED_NOTE, "")
            return try { gsonCreate().fromJson(json, MovedNotePreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_MOVED_NOTE, gsonCreate().toJson(value)) }

    //    End Moved note

    //    Notification
    var notification: NotificationPreferences?
        get() {
            val json = getPreferences().getString(PRES_NOTIFICATION, "")
            return try { gsonCreate().fromJson(json, NotificationPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PRES_NOTIFICATION, gsonCreate().toJson(value)) }
    //    End notification
    //    Setting Menu

    var settingMenu: SettingMenuPreferences?
        get() {
            val json = getPreferences().getString(PREF_SETTING_MENU, "")
            return try { gsonCreate().fromJson(json, SettingMenuPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PREF_SETTING_MENU, gsonCreate().toJson(value)) }
    //    End Setting Menu

    //    Topic Firebase Information
    fun clearTopicInformationFireBase() {
        // Removes only the PREF_TOPIC_FIRE_BASE_INFORMATION entry. fireBaseData is stored under a
        // different key and is kept.
        getPreferences().edit().remove(PREF_TOPIC_FIRE_BASE_INFORMATION).apply()
    }

    //    End topic Firebase Information

    //    Common setting

    var commonSetting: CommonSettingPreferences?
        get() {
            val json = getPreferences().getString(PREF_COMMON_SETTING, "")
            // CommonSettingPreferences also has defaults for every parameter, so any of its fields
            // absent from the stored JSON read back with the constructor's values.
            return try { gsonCreate().fromJson(json, CommonSettingPreferences::class.java) } catch (e: Exception) { null }
        }
        set(value) =
            edit(getPreferences()) { it.putString(PREF_COMMON_SETTING, gsonCreate().toJson(value)) }

    //    End common setting
    //    Production

    var isProduction: Boolean
        get() = getPreferences().getBoolean(PRES_IS_PRODUCTION, false)
        set(value) =
            edit(getPreferences()) { it.putBoolean(PRES_IS_PRODUCTION, value) }

    //   End production
    /*
   * End menu setting
   * */
}
