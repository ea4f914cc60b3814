/*
 * Keeps one process-wide XApp object whose mutable fields mirror the settings stored in
 * AppPreferences, so callers can read them from memory instead of going back to the store. Each
 * field is loaded from AppPreferences once, when Holder creates the object, and a fresh default
 * object is used wherever the stored value is null. The companion's update methods write a value
 * to AppPreferences first and then to the matching field, and most clear methods reset the stored
 * value and the field together, so both copies stay in step as long as callers go through these
 * methods. Most update methods default their argument to the current field, so a bare call saves
 * that field as it now is; updateCommonSetting relies on this to persist objects it has edited in
 * place.
 */
package brivitia.common.app

import brivitia.common.model.LoginModel
import brivitia.common.preferences.AgreementPreferences
import brivitia.common.preferences.AppPreferences
import brivitia.common.preferences.ClaimPreferences
import brivitia.common.preferences.CommonSettingPreferences
import brivitia.common.preferences.ConsignPreferences
import brivitia.common.preferences.CountComparePreferences
import brivitia.common.preferences.FirebasePreferences
import brivitia.common.preferences.InfoPreferences
import brivitia.common.preferences.InformationDevicePreferences
import brivitia.common.preferences.InventoryLiveStockPreferences
import brivitia.common.preferences.IssuePreferences
import brivitia.common.preferences.MovedNotePreferences
import brivitia.common.preferences.NotificationPreferences
import brivitia.common.preferences.PrepareReceiveComparePreferences
import brivitia.common.preferences.PrinterPreferences
import brivitia.common.preferences.ProductPreferences
import brivitia.common.preferences.PurchasePreferences
import brivitia.common.preferences.ReceivePreferences
import brivitia.common.preferences.SalesOrderSetComparePreferences
import brivitia.common.preferences.SellPosPreferences
import brivitia.common.preferences.SettingMenuPreferences
import brivitia.common.preferences.ShipmentConfirmPreferences
import brivitia.common.preferences.ShipmentPreferences
import brivitia.common.preferences.StockCountPreferences
import brivitia.common.preferences.SupInvoicePreferences
import brivitia.common.preferences.TransferConsignProductCountPreferences
import brivitia.common.preferences.TransferProductCountPreferences
import brivitia.common.preferences.TripPackPreferences
import brivitia.common.preferences.TripPlanCheckerPreferences
import brivitia.common.preferences.TripPlanComparePreferences
import brivitia.common.preferences.TripPreferences
import brivitia.common.preferences.UserInfoPreferences
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.tripleDESEncryption

/**
 * The constructor is private, and the shown code builds an XApp only in Holder, so every field
 * below is read from AppPreferences at that single moment; later direct writes to AppPreferences
 * don't show up in these fields unless a companion method also sets the field.
 */
class XApp private constructor() {

    /**
     * Nested so it can call the private constructor; its INSTANCE is built when Holder is first
     * touched, which happens through the lazy instance below.
     */
    object Holder {
        /**
         * Declared var, but instance below caches the first value it reads here, so reassigning
         * INSTANCE afterwards is not seen by callers of instance or getInstance().
         */
        var INSTANCE = XApp()
    }

    companion object {

        /**
         * The lazy delegate reads Holder.INSTANCE on first access and returns that same object
         * from then on; with Kotlin's default synchronized lazy mode, threads racing on that first
         * access all receive one object.
         */
        val instance: XApp by lazy { Holder.INSTANCE }

        // Most callers use the getter form; the property keeps its own JVM getter.
        @JvmName("getInstanceOf")
        fun getInstance(): XApp = instance

        /**
         * Replacing info with a new InfoPreferences also drops, with the old object, the encrypted
         * user-info copy that updateUserInfo put in info.global; it comes back only when
         * updateUserInfo runs again.
         */
        fun clearInfo() {
            AppPreferences.clearInfo()
            instance?.info = InfoPreferences()
        }

        /**
         * Resets user info and login data together, each in the store first and then in memory;
         * info.global, which updateUserInfo fills with an encrypted copy of the user info, is not
         * changed here.
         */
        fun clearUserInfo() {
            AppPreferences.clearUserInfo()
            instance?.userInfo = UserInfoPreferences()
            AppPreferences.clearLoginData()
            instance?.loginData = LoginModel.Response()
        }

        fun clearUseFingerPrint() {
            AppPreferences.clearUseFingerPrint()
            instance?.useFingerPrint = false
        }

        /**
         * Only the stored theme is cleared; XApp holds no theme field, so there is nothing in
         * memory to reset.
         */
        fun clearTheme() {
            AppPreferences.clearTheme()
        }

        fun clearSellPos() {
            AppPreferences.clearSellPos()
            instance?.sellPos = SellPosPreferences()
        }

        /**
         * Unlike its neighbours, this writes a fresh ProductPreferences into
         * AppPreferences.product instead of calling a clear method, and gives memory its own
         * separate fresh instance; the in-memory one is the object that later edits and a bare
         * updateProduct() will save.
         */
        fun clearProduct() {
            AppPreferences.product = ProductPreferences()
            instance?.product = ProductPreferences()
        }

        /**
         * This is the only clear method here that leaves its field null rather than holding a
         * default value, so readers of fireBaseData must handle null.
         */
        fun clearFireBaseData() {
            AppPreferences.clearFireBaseData()
            instance?.fireBaseData = null
        }

        /**
         * The argument may be null, in which case null goes to both the store and the field.
         * Called with no argument, it re-saves the current in-memory value.
         */
        fun updateFireBaseData(fireBaseData: FirebasePreferences? = instance?.fireBaseData) {
            AppPreferences.fireBaseData = fireBaseData
            instance?.fireBaseData = fireBaseData
        }

        fun clearPrinter() {
            AppPreferences.clearPrint()
            instance?.printer = PrinterPreferences()
        }

        /**
         * Only the in-memory copy is replaced; AppPreferences.deviceInfo keeps its stored value,
         * so a new XApp, or any code reading AppPreferences directly, still sees the old device
         * info.
         */
        fun clearDeviceInfo() {
            instance?.deviceInfo = InformationDevicePreferences()
        }

        fun clearUsePrinter() {
            AppPreferences.clearUsePrinter()
            instance?.usePrinter = false
        }

        /**
         * The stored amount is cleared and memory drops to 0.0f; a bare
         * updateMinimumAmountPrinter() afterwards would save that 0.0f back into the store.
         */
        fun clearMinimumAmountPrinter() {
            AppPreferences.clearMinimumAmountPrinter()
            instance?.minimumAmountPrinter = 0.0f
        }

        /**
         * Memory is reset to an empty string, not null, because pinPassword is a non-null String;
         * a missing PIN therefore shows as an empty string.
         */
        fun clearPinPassword() {
            AppPreferences.clearPinPassword()
            instance?.pinPassword = ""
        }

        /**
         * Pattern shared by the update methods: the store is written first, then the field. The
         * default argument is the current field, so updateInfo() with no argument re-saves info
         * after its members were changed in place, as updateUserInfo does with info.global.
         */
        fun updateInfo(info: InfoPreferences = instance?.info ?: InfoPreferences()) {
            AppPreferences.info = info
            instance?.info = info
        }

        /**
         * Login data is only saved here; it is cleared through clearUserInfo, which resets it
         * together with the user info.
         */
        fun updateLoginData(loginData: LoginModel.Response = instance?.loginData ?: LoginModel.Response()) {
            AppPreferences.loginData = loginData
            instance?.loginData = loginData
        }

        /**
         * Three writes happen in order: the user info goes to the store and to memory, then its
         * Gson JSON, encrypted with tripleDESEncryption, goes into info.global, then updateInfo()
         * persists info. Even an unchanged userInfo is re-encrypted and info is saved again.
         */
        fun updateUserInfo(userInfo: UserInfoPreferences = instance?.userInfo ?: UserInfoPreferences()) {
            AppPreferences.userInfo = userInfo
            instance?.userInfo = userInfo
            // Keep an encrypted JSON copy of the user info inside the info preferences
            instance?.info?.global = gsonCreate().toJson(userInfo).tripleDESEncryption()
            // Must come after the global assignment, because updateInfo() saves the in-memory
            // info; calling it earlier would persist info without the new encrypted copy.
            XApp.updateInfo()
        }

        fun updateUseFingerPrint(useBoolean: Boolean = instance?.useFingerPrint ?: false) {
            AppPreferences.useFingerPrint = useBoolean
            instance?.useFingerPrint = useBoolean
        }

        fun updateSellPos(sellPos: SellPosPreferences = instance?.sellPos ?: SellPosPreferences()) {
            AppPreferences.sellPos = sellPos
            instance?.sellPos = sellPos
        }

        fun updateProduct(product: ProductPreferences = instance?.product ?: ProductPreferences()) {
            AppPreferences.product = product
            instance?.product = product
        }

        fun updateReceive(receive: ReceivePreferences = instance?.receive ?: ReceivePreferences()) {
            AppPreferences.receive = receive
            instance?.receive = receive
        }

        fun updatePurchase(purchase: PurchasePreferences = instance?.purchase ?: PurchasePreferences()) {
            AppPreferences.purchase = purchase
            instance?.purchase = purchase
        }

        fun updateTripPlanCheckerPreferences(tripPlanCheckerPreferences: TripPlanCheckerPreferences = instance?.tripPlanCheckerPreferences
                ?: TripPlanCheckerPreferences()) {
            AppPreferences.tripPlanCheckerPreferences = tripPlanCheckerPreferences
            instance?.tripPlanCheckerPreferences = tripPlanCheckerPreferences
        }

        fun updateClaim(claim: ClaimPreferences = instance?.claim ?: ClaimPreferences()) {
            AppPreferences.claim = claim
            instance?.claim = claim
        }

        fun updateCountCompare(countCompare: CountComparePreferences = instance?.countCompare ?: CountComparePreferences()) {
            AppPreferences.countCompare = countCompare
            instance?.countCompare = countCompare
        }

        fun updateInventoryLiveStock(inventoryLiveStock: InventoryLiveStockPreferences = instance?.inventoryLiveStock ?: InventoryLiveStockPreferences()) {
            AppPreferences.inventoryLiveStock = inventoryLiveStock
            instance?.inventoryLiveStock = inventoryLiveStock
        }

        fun updateIssue(issue: IssuePreferences = instance?.issue ?: IssuePreferences()) {
            AppPreferences.issue = issue
            instance?.issue = issue
        }

        fun updateStockCount(stockCount: StockCountPreferences = instance?.stockCount ?: StockCountPreferences()) {
            AppPreferences.stockCount = stockCount
            instance?.stockCount = stockCount
        }

        /**
         * isProduction has no clear method; it changes only through this call or a direct
         * assignment, and a new XApp reads the stored value as it is.
         */
        fun updateIsProduction(isProduction: Boolean = instance?.isProduction ?: true) {
            AppPreferences.isProduction = isProduction
            instance?.isProduction = isProduction
        }

        /**
         * Accepts null so a null can be handed to the store, but the field is non-null, so on null
         * only the store changes and memory keeps the last object; if the store then returns null,
         * a new XApp falls back to a fresh NotificationPreferences.
         */
        fun updateNotification(notification: NotificationPreferences? = instance?.notification) {
            AppPreferences.notification = notification
            // The guard is required, because notification is typed non-null and assigning a
            // nullable value to it would not compile.
            if (notification != null) {
                instance?.notification = notification
            }
        }

        /**
         * No default argument, so the printer must be passed in; to re-save an edited printer
         * object, a caller passes instance.printer explicitly.
         */
        fun updatePrinter(printer: PrinterPreferences) {
            AppPreferences.printerPreferences = printer
            instance?.printer = printer
        }


        fun updateUsePrinter(useBoolean: Boolean = instance?.usePrinter ?: true) {
            AppPreferences.usePrinter = useBoolean
            instance?.usePrinter = useBoolean
        }

        fun updateMinimumAmountPrinter(minimumAmount: Float = instance?.minimumAmountPrinter
                ?: 0.0f) {
            AppPreferences.minimumAmountPrinter = minimumAmount
            instance?.minimumAmountPrinter = minimumAmount
        }

        /**
         * An empty string, the value clearPinPassword leaves behind, is stored like any other PIN.
         */
        fun updatePinPassword(pinPassword: String = instance?.pinPassword ?: "") {
            AppPreferences.pinPassword = pinPassword
            instance?.pinPassword = pinPassword
        }

        /**
         * No default argument, so device info must be passed in; since clearDeviceInfo resets only
         * memory, this is the method in this class that writes device info to the store.
         */
        fun updateDeviceInfo(deviceInfo: InformationDevicePreferences) {
            AppPreferences.deviceInfo = deviceInfo
            instance?.deviceInfo = deviceInfo
        }

        fun updateShipment(shipment: ShipmentPreferences = instance?.shipment
                ?: ShipmentPreferences()) {
            AppPreferences.shipment = shipment
            instance?.shipment = shipment
        }

        fun updateShipmentConfirm(shipmentConfirm: ShipmentConfirmPreferences = instance?.shipmentConfirm
                ?: ShipmentConfirmPreferences()) {
            AppPreferences.shipmentConfirm = shipmentConfirm
            instance?.shipmentConfirm = shipmentConfirm

        }

        /**
         * The parameter and the field are both nullable, so null is stored in both; the field is
         * non-null at startup only because its initializer falls back to a fresh
         * SettingMenuPreferences.
         */
        fun updateMenuSetting(menuSetting: SettingMenuPreferences? = instance?.settingMenu) {
            AppPreferences.settingMenu = menuSetting
            instance?.settingMenu = menuSetting
        }

        fun updatePrepareReceiveCompare(prepareReceiveCompare: PrepareReceiveComparePreferences = instance?.prepareReceiveCompare
                ?: PrepareReceiveComparePreferences()) {
            AppPreferences.prepareReceiveCompare = prepareReceiveCompare
            instance?.prepareReceiveCompare = prepareReceiveCompare
        }

        fun updateMovedNote(movedNote: MovedNotePreferences = instance?.movedNote
                ?: MovedNotePreferences()) {
            AppPreferences.movedNote = movedNote
            instance?.movedNote = movedNote
        }

        fun updateSalesOrderCompare(salesOrderSetCompare: SalesOrderSetComparePreferences = instance?.salesOrderSetCompare
                ?: SalesOrderSetComparePreferences()) {
            AppPreferences.salesOrderSetCompare = salesOrderSetCompare
            instance?.salesOrderSetCompare = salesOrderSetCompare
        }

        fun updateTripPlanCompare(tripPlanCompare: TripPlanComparePreferences = instance?.tripPlanCompare
                ?: TripPlanComparePreferences()) {
            AppPreferences.tripPlanCompare = tripPlanCompare
            instance?.tripPlanCompare = tripPlanCompare
        }

        fun updateTrip(trip: TripPreferences = instance?.trip ?: TripPreferences()) {
            AppPreferences.trip = trip
            instance?.trip = trip
        }

        fun updateSupInvoice(supInvoice: SupInvoicePreferences = instance?.supInvoice
                ?: SupInvoicePreferences()) {
            AppPreferences.supInvoice = supInvoice
            instance?.supInvoice = supInvoice
        }

        fun updateTransferProductCount(transferProductCount: TransferProductCountPreferences = instance?.transferProductCount
                ?: TransferProductCountPreferences()) {
            AppPreferences.transferProductCount = transferProductCount
            instance?.transferProductCount = transferProductCount
        }

        fun updateTransferConsignProductCount(transferConsignProductCount: TransferConsignProductCountPreferences = instance?.transferConsignProductCount
                ?: TransferConsignProductCountPreferences()) {
            AppPreferences.transferConsignProductCount = transferConsignProductCount
            instance?.transferConsignProductCount = transferConsignProductCount
        }

        fun updateConsign(consign: ConsignPreferences = instance?.consign
                ?: ConsignPreferences()) {
            AppPreferences.consign = consign
            instance?.consign = consign
        }

        fun updateTripPack(tripPack: TripPackPreferences = instance?.tripPack
                ?: TripPackPreferences()) {
            AppPreferences.tripPack = tripPack
            instance?.tripPack = tripPack
        }

        // Copies the shared scan settings into every screen's preferences and persists them all
        fun updateCommonSetting(commonSetting: CommonSettingPreferences = instance?.commonSetting
                ?: CommonSettingPreferences()) {
            // Step one of three: modeScan is pushed into each of the 22 per-screen objects in
            // memory. Objects that are not listed, such as info, printer, notification or
            // settingMenu, are left untouched. A new screen preference type needs a line in each
            // of the three blocks and a matching update call below.
            instance?.sellPos?.modeScan = commonSetting.modeScan
            instance?.receive?.modeScan = commonSetting.modeScan
            instance?.countCompare?.modeScan = commonSetting.modeScan
            instance?.inventoryLiveStock?.modeScan = commonSetting.modeScan
            instance?.issue?.modeScan = commonSetting.modeScan
            instance?.purchase?.modeScan = commonSetting.modeScan
            instance?.tripPlanCheckerPreferences?.modeScan = commonSetting.modeScan
            instance?.claim?.modeScan = commonSetting.modeScan
            instance?.stockCount?.modeScan = commonSetting.modeScan
            instance?.product?.modeScan = commonSetting.modeScan
            instance?.shipment?.modeScan = commonSetting.modeScan
            instance?.movedNote?.modeScan = commonSetting.modeScan
            instance?.supInvoice?.modeScan = commonSetting.modeScan
            instance?.transferProductCount?.modeScan = commonSetting.modeScan
            instance?.transferConsignProductCount?.modeScan = commonSetting.modeScan
            instance?.consign?.modeScan = commonSetting.modeScan
            instance?.tripPack?.modeScan = commonSetting.modeScan
            instance?.trip?.modeScan = commonSetting.modeScan
            instance?.shipmentConfirm?.modeScan = commonSetting.modeScan
            instance?.salesOrderSetCompare?.modeScan = commonSetting.modeScan
            instance?.prepareReceiveCompare?.modeScan = commonSetting.modeScan
            instance?.tripPlanCompare?.modeScan = commonSetting.modeScan

            // Same 22 targets, now for useSwitchModeScan. The three lists are kept in step by
            // hand, and a target left out of one block keeps its old value for that setting.
            instance?.sellPos?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.receive?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.countCompare?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.inventoryLiveStock?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.issue?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.purchase?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.tripPlanCheckerPreferences?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.claim?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.stockCount?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.product?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.shipment?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.movedNote?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.supInvoice?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.transferProductCount?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.transferConsignProductCount?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.consign?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.tripPack?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.trip?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.shipmentConfirm?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.salesOrderSetCompare?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.prepareReceiveCompare?.useSwitchModeScan = commonSetting.useSwitchModeScan
            instance?.tripPlanCompare?.useSwitchModeScan = commonSetting.useSwitchModeScan


            // cameraDelay goes to the same 22 objects in a slightly different order, with trip
            // before supInvoice; the order has no effect because each assignment is independent.
            instance?.sellPos?.cameraDelay = commonSetting.cameraDelay
            instance?.receive?.cameraDelay = commonSetting.cameraDelay
            instance?.countCompare?.cameraDelay = commonSetting.cameraDelay
            instance?.inventoryLiveStock?.cameraDelay = commonSetting.cameraDelay
            instance?.issue?.cameraDelay = commonSetting.cameraDelay
            instance?.purchase?.cameraDelay = commonSetting.cameraDelay
            instance?.tripPlanCheckerPreferences?.cameraDelay = commonSetting.cameraDelay
            instance?.claim?.cameraDelay = commonSetting.cameraDelay
            instance?.stockCount?.cameraDelay = commonSetting.cameraDelay
            instance?.product?.cameraDelay = commonSetting.cameraDelay
            instance?.shipment?.cameraDelay = commonSetting.cameraDelay
            instance?.movedNote?.cameraDelay = commonSetting.cameraDelay
            instance?.trip?.cameraDelay = commonSetting.cameraDelay
            instance?.supInvoice?.cameraDelay = commonSetting.cameraDelay
            instance?.transferProductCount?.cameraDelay = commonSetting.cameraDelay
            instance?.transferConsignProductCount?.cameraDelay = commonSetting.cameraDelay
            instance?.consign?.cameraDelay = commonSetting.cameraDelay
            instance?.tripPack?.cameraDelay = commonSetting.cameraDelay
            instance?.shipmentConfirm?.cameraDelay = commonSetting.cameraDelay
            instance?.salesOrderSetCompare?.cameraDelay = commonSetting.cameraDelay
            instance?.prepareReceiveCompare?.cameraDelay = commonSetting.cameraDelay
            instance?.tripPlanCompare?.cameraDelay = commonSetting.cameraDelay

            // The edits above live only in memory until these bare update calls run. Each one
            // re-saves the current object; for example, updatePurchase() writes instance.purchase,
            // which now carries the new modeScan, useSwitchModeScan and cameraDelay, to
            // AppPreferences.purchase.
            XApp.updatePurchase()
            XApp.updateTripPlanCheckerPreferences()
            XApp.updateClaim()
            XApp.updateSellPos()
            XApp.updateReceive()
            XApp.updateCountCompare()
            XApp.updateInventoryLiveStock()
            XApp.updateStockCount()
            XApp.updateProduct()
            XApp.updateShipment()
            XApp.updateMovedNote()
            XApp.updateIssue()
            XApp.updateSupInvoice()
            XApp.updateTransferProductCount()
            XApp.updateTransferConsignProductCount()
            XApp.updateConsign()
            XApp.updateTripPack()
            XApp.updateTrip()
            XApp.updateShipmentConfirm()
            XApp.updateSalesOrderCompare()
            XApp.updatePrepareReceiveCompare()
            XApp.updateTripPlanCompare()

            // commonSetting itself is saved last, after all 22 screen objects, so if one of the
            // updates above throws, the stored shared setting still holds its earlier value.
            AppPreferences.commonSetting = commonSetting
            instance?.commonSetting = commonSetting

        }

        /**
         * Agreement preferences are written only here; XApp has no clear method for them.
         */
        fun updateAgreementPreferences(agreementPreferences: AgreementPreferences = instance?.agreementPreferences
                ?: AgreementPreferences()) {
            AppPreferences.agreementPreferences = agreementPreferences
            instance?.agreementPreferences = agreementPreferences
        }

    }

    /**
     * Each initializer runs once, when Holder builds the object: it reads the stored value and
     * substitutes a fresh default object when that value is null. None of these initializers reads
     * another field, so their order does not matter.
     */
    var info: InfoPreferences = AppPreferences.info ?: InfoPreferences()
    var userInfo: UserInfoPreferences = AppPreferences.userInfo ?: UserInfoPreferences()
    var sellPos: SellPosPreferences = AppPreferences.sellPos ?: SellPosPreferences()
    var product: ProductPreferences = AppPreferences.product ?: ProductPreferences()
    var printer: PrinterPreferences = AppPreferences.printerPreferences ?: PrinterPreferences()
    var deviceInfo: InformationDevicePreferences = AppPreferences.deviceInfo
            ?: InformationDevicePreferences()
    /**
     * The Boolean, Float and String fields take the stored value directly, with no fallback, so
     * any default for a missing value has to come from AppPreferences itself.
     */
    var usePrinter: Boolean = AppPreferences.usePrinter
    var minimumAmountPrinter: Float = AppPreferences.minimumAmountPrinter
    var pinPassword: String = AppPreferences.pinPassword
    var useFingerPrint: Boolean = AppPreferences.useFingerPrint
    var receive: ReceivePreferences = AppPreferences.receive ?: ReceivePreferences()
    var countCompare: CountComparePreferences = AppPreferences.countCompare
            ?: CountComparePreferences()
    var issue: IssuePreferences = AppPreferences.issue ?: IssuePreferences()
    var inventoryLiveStock: InventoryLiveStockPreferences = AppPreferences.inventoryLiveStock
            ?: InventoryLiveStockPreferences()
    var stockCount: StockCountPreferences = AppPreferences.stockCount ?: StockCountPreferences()
    var isProduction: Boolean = AppPreferences.isProduction
    /**
     * Unlike its neighbours, fireBaseData keeps a null from the store, so it can be null from
     * startup and not only after clearFireBaseData.
     */
    var fireBaseData: FirebasePreferences? = AppPreferences.fireBaseData
    var notification: NotificationPreferences = AppPreferences.notification
            ?: NotificationPreferences()
    var purchase: PurchasePreferences = AppPreferences.purchase ?: PurchasePreferences()
    var tripPlanCheckerPreferences: TripPlanCheckerPreferences = AppPreferences.tripPlanCheckerPreferences
            ?: TripPlanCheckerPreferences()
    var claim: ClaimPreferences = AppPreferences.claim ?: ClaimPreferences()
    /**
     * Typed nullable yet given a fallback, so it is non-null at startup and becomes null only
     * through an explicit null assignment such as updateMenuSetting(null).
     */
    var settingMenu: SettingMenuPreferences? = AppPreferences.settingMenu
            ?: SettingMenuPreferences()
    /**
     * Nullable like settingMenu. When this is null, updateCommonSetting falls back to a fresh
     * CommonSettingPreferences, and its fan-out then copies that default's values into every
     * screen object it lists.
     */
    var commonSetting: CommonSettingPreferences? = AppPreferences.commonSetting
            ?: CommonSettingPreferences()
    var shipment: ShipmentPreferences = AppPreferences.shipment ?: ShipmentPreferences()
    var prepareReceiveCompare: PrepareReceiveComparePreferences = AppPreferences.prepareReceiveCompare
            ?: PrepareReceiveComparePreferences()
    var shipmentConfirm: ShipmentConfirmPreferences = AppPreferences.shipmentConfirm
            ?: ShipmentConfirmPreferences()
    var movedNote: MovedNotePreferences = AppPreferences.movedNote ?: MovedNotePreferences()
    var trip: TripPreferences = AppPreferences.trip ?: TripPreferences()
    /**
     * Cleared only together with userInfo, by clearUserInfo.
     */
    var loginData: LoginModel.Response = AppPreferences.loginData ?: LoginModel.Response()
    var supInvoice: SupInvoicePreferences = AppPreferences.supInvoice ?: SupInvoicePreferences()
    var transferProductCount: TransferProductCountPreferences = AppPreferences.transferProductCount
            ?: TransferProductCountPreferences()
    var transferConsignProductCount: TransferConsignProductCountPreferences = AppPreferences.transferConsignProductCount
            ?: TransferConsignProductCountPreferences()
    var consign: ConsignPreferences = AppPreferences.consign ?: ConsignPreferences()
    var tripPack: TripPackPreferences = AppPreferences.tripPack ?: TripPackPreferences()
    var salesOrderSetCompare: SalesOrderSetComparePreferences = AppPreferences.salesOrderSetCompare
            ?: SalesOrderSetComparePreferences()
    var tripPlanCompare: TripPlanComparePreferences = AppPreferences.tripPlanCompare
            ?: TripPlanComparePreferences()

    /**
     * Loaded like the others, with a fresh AgreementPreferences when nothing is stored;
     * updateAgreementPreferences is the only companion method that writes it.
     */
    var agreementPreferences: AgreementPreferences = AppPreferences.agreementPreferences ?: AgreementPreferences()

}
