/*
 * Drives the shipment-confirm module under Robolectric, against a fresh ErpStandin server, from
 * picking a shipment by number through proof of delivery, short returns, summary, listing, the
 * saved-document view and QR payment. Most tests reach the confirm screen from the home screen's
 * tile and pick SH-07001. Others create a saved confirmation directly with post, or start a screen
 * from a hand-made intent, to skip the earlier screens. Screen state is read from
 * ShipmentConfirmSingleton's current data, and saved results are read from the server with stored.
 * QR tests feed payments by appending to the server's mutable seed and move the main looper's
 * clock forward to drive timers and polling.
 */
package brivitia.shipmentconfirm

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XRadioButton
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.confirmDialog
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.dialogTexts
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.giveBack
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.next
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.post
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.rowWithText
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.scan
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.start
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.stored
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.tap
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.tapButton
import brivitia.shipmentconfirm.ShipmentConfirmTestSupport.waitFor
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShortProdIdActivity
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShortRtnRemarkTypIdActivity
import com.brivitia.mainerp.MainPosERPActivity
import com.google.gson.JsonParser
import brivitia.master.authentication.AuthenticationSingleton
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The shipment-confirm jobs through the module's own screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShipmentConfirmTest {
    private lateinit var server: ErpStandin
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read sees the singleton's current data rather than a copy taken once.
     */
    private val page get() = ShipmentConfirmSingleton.instance.currentData

    @Before
    fun setUp() {
        // The server must start before signIn, which copies the server's base URL into XApp's
        // info.
        server = ShipmentConfirmTestSupport.startServer()
        ShipmentConfirmTestSupport.signIn()
        // Granting camera and storage permissions up front means the photo flows' permission
        // checks pass.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps the storage roots of the first test that used it; each test has its own directories
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun tearDown() = ShipmentConfirmTestSupport.stopServer(server)

    /** The home screen's "Transport" tile, once the home has loaded (its requests share the app's header state). */
    private fun openConfirm(): ShipmentConfirmActivity {
        // Cleared first, so the wait below passes only once this home screen has loaded its own
        // authentication data, not on a value already there.
        AuthenticationSingleton.instance.authenticationModel = null
        val home = start(MainPosERPActivity::class.java)
        waitFor("the home's person and rights") { AuthenticationSingleton.instance.authenticationModel != null }
        // The tile is found by the transport string's text in the home list, and the whole row is
        // tapped.
        tap(rowWithText(home.findViewById(R.id.recyclerView), home.getString(R.string.transport)))
        val (confirm, _) = next(home, ShipmentConfirmActivity::class.java)
        waitFor("the confirmation template") { page?.cmdGrp?.tShipCfm != null }
        return confirm
    }

    /** Types the shipment number as a scanner does and waits for its reference documents. */
    private fun pickShipment(confirm: ShipmentConfirmActivity) {
        // The shipment-number field is ended with IME_ACTION_DONE rather than the scan helper's
        // default search action.
        scan(confirm, R.id.inputText_ShipmentNo, "SH-07001", EditorInfo.IME_ACTION_DONE)
        // One reference document is awaited; later asserts and rows rely on it being SO-5001.
        waitFor("the shipment and its reference documents") { page?.dataReferenceDetail?.size == 1 }
    }

    @Test
    fun confirmsDeliveryOfAShipmentPickedByItsNumber() {
        val confirm = openConfirm()
        pickShipment(confirm)
        // The picked number resolves to shipment id 7001 in the server's data.
        assertEquals(7001, page!!.cmdGrp!!.tShipCfm!!.shipId)
        assertEquals("Corner Shop", confirm.findViewById<XInputText>(R.id.inputText_Contact_Customer).text)
        // 240.00 on the sales order less the 40.00 advance already received
        assertEquals("200.00", confirm.findViewById<XTextView>(R.id.textView_TotalAmount).text.toString())

        // next throws if Next started nothing, so this checks that a picked shipment lets the flow
        // go on.
        tap(confirm.findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next))
        next(confirm, ShipmentConfirmProofOfDeliveryActivity::class.java)
    }

    @Test
    fun keepsTheRemarkTypedBeforeTheShipmentIsPicked() {
        val confirm = openConfirm()
        // Typed before the pick; the pick refills the screen, and the remark must survive that
        // refill.
        confirm.findViewById<XInputText>(R.id.inputText_Remark).text = "Leave at the back door"
        pickShipment(confirm)
        assertEquals("Leave at the back door", confirm.findViewById<XInputText>(R.id.inputText_Remark).text)
    }

    @Test
    fun saysSoWhenTheShipmentNumberIsUnknown() {
        val confirm = openConfirm()
        scan(confirm, R.id.inputText_ShipmentNo, "SH-99999", EditorInfo.IME_ACTION_DONE)
        waitFor("the not-found message") { dialogTexts(confirm).contains(confirm.getString(R.string.data_not_found)) }
        // A failed lookup leaves shipId null.
        assertEquals(null, page!!.cmdGrp!!.tShipCfm!!.shipId)
        // without a shipment there is nothing to go on with
        tap(confirm.findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next))
        // peekNextStartedActivity returns null only if Next started no activity at all.
        assertEquals(null, shadowOf(confirm).peekNextStartedActivity())
    }

    @Test
    fun photographsTheDeliveryAndSavesTheConfirmationFromTheSummary() {
        val confirm = openConfirm()
        pickShipment(confirm)
        tap(confirm.findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next))
        val (proof, _) = next(confirm, ShipmentConfirmProofOfDeliveryActivity::class.java)

        // the camera (a stand-in that gives no picture) answers OK; the picture is stored
        tap(proof.findViewById(R.id.constraint_Button_0))
        val camera = shadowOf(proof).nextStartedActivityForResult ?: throw AssertionError("no camera opened")
        // Robolectric runs no camera, so the result is delivered by hand: RESULT_OK with no data
        // intent.
        shadowOf(proof).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // Commit stays read-only until a picture is stored, so its readOnly flag marks when the
        // picture has been taken in.
        waitFor("the stored picture") { !proof.findViewById<XButton>(R.id.button_Commit).readOnly }

        tapButton(proof.findViewById<XButton>(R.id.button_Commit))
        val (summary, _) = next(proof, ShipmentConfirmSummaryActivity::class.java)
        assertEquals("200.00", summary.findViewById<XTextView>(R.id.textView_RV_Amount).text.toString())
        rowWithText(summary.findViewById<RecyclerView>(R.id.recyclerView), "SO-5001")

        tapButton(summary.findViewById<XButton>(R.id.button_Save))
        // Save asks first, and confirmDialog taps the right-hand button of the last dialog that
        // has one.
        confirmDialog(summary)
        waitFor("the saved confirmation") { stored(407101, "usp_TShipCfm").isNotEmpty() }
        val saved = stored(407101, "usp_TShipCfm").single()
        assertEquals(7001, saved.get("Ship_Id").asInt)
        assertEquals("N", saved.get("Cfm_Typ").asString)
        // The saved net receivable equals the 200.00 shown on the summary.
        assertEquals(200.0, saved.get("Net_Rv_Amt").asDouble, 0.0)
        // The saved record carries a picture value rather than JSON null, so the photo reached the
        // save.
        assertEquals(false, saved.get("Rcv_Grp_Pict").isJsonNull)

        // the saved confirmation's view counts its reference document, with the shipment's driver and address
        val view = start(ShipmentConfirmSummaryViewDocumentActivity::class.java,
            ShipmentConfirmSummaryViewDocumentActivity.newInstance(context, saved.get("Ship_Cfm_Id").asInt))
        // The count text begins with a space: " 1 " followed by the document string.
        waitFor("the reference document") { view.findViewById<XTextView>(R.id.textView_Count_Ship_Ref).text.toString() == " 1 ${view.getString(R.string.document)}" }
        assertEquals("Somchai", view.findViewById<XTextView>(R.id.textView_Driver_Name).text.toString())
        assertEquals("12 Market Road", view.findViewById<XTextView>(R.id.textView_Contact_Address).text.toString())
        val reference = rowWithText(view.findViewById(R.id.recyclerView), "SO-5001")
        // The reference's quantity is formatted as the qty label, " : ", the amount and the pcs
        // unit.
        assertEquals("${view.getString(R.string.qty)} : 24 ${view.getString(R.string.pcs)}", reference.findViewById<XTextView>(R.id.textView_Qty).text.toString())
        assertEquals("${view.getString(R.string.product_list)} : 1 ${view.getString(R.string.list)}", reference.findViewById<XTextView>(R.id.textView_Item).text.toString())
    }

    @Test
    fun recordsAProductThatCameBackShort() {
        val confirm = openConfirm()
        pickShipment(confirm)
        // Setting the ship-type radio to 1 makes Next open the short-shipment list instead of
        // proof of delivery.
        confirm.findViewById<XRadioButton>(R.id.radioTypeShip).radioChecked = 1
        tap(confirm.findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next))
        val (shortList, _) = next(confirm, MainAddShortShipmentConfirmActivity::class.java)

        tap(shortList.findViewById(R.id.constraint_Button))
        // productsStarted is kept because giveBack needs the intent the lookup was started with.
        val (products, productsStarted) = next(shortList, LookupTShipCfmShortProdIdActivity::class.java)
        val productRows = products.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the shipped products") { (productRows.adapter?.itemCount ?: 0) >= 1 }
        tap(rowWithText(productRows, "Drinking water 600 ml"))
        // Robolectric does not pass a finished activity's result back by itself; giveBack checks
        // the lookup finished and delivers its result to the short list.
        giveBack(shortList, productsStarted, products)

        // Receiving the chosen product makes the short list start the detail screen.
        val (detail, detailStarted) = next(shortList, AddShortShipmentConfirmActivity::class.java)
        // Lets the detail screen's pending main-thread work run, and moves the clock on, before
        // its fields are read.
        ShipmentConfirmTestSupport.pass()
        assertEquals("SO-5001", detail.findViewById<XInputText>(R.id.inputText_SI_Document).text)
        // Invokes the field's click-only listener directly instead of performClick; the !! fails
        // if the field set none.
        detail.findViewById<XInputText>(R.id.inputText_Reason).onXClickOnlyClickListener!!.onClick(detail.findViewById(R.id.inputText_Reason))
        val (reasons, reasonsStarted) = next(detail, LookupTShipCfmShortRtnRemarkTypIdActivity::class.java)
        val reasonRows = reasons.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        // Waits until at least two reasons are listed, so the list has fully loaded before one is
        // picked.
        waitFor("the return reasons") { (reasonRows.adapter?.itemCount ?: 0) >= 2 }
        tap(rowWithText(reasonRows, "DMG : Damaged"))
        giveBack(detail, reasonsStarted, reasons)

        detail.findViewById<XInputNumberIncrementer>(R.id.inputText_Qty).text = "2"
        tapButton(detail.findViewById<XButton>(R.id.button_Add_Item))
        // Adding the item finishes the detail screen, and its result is handed back to the short
        // list started earlier.
        giveBack(shortList, detailStarted, detail)

        // The returned short line must be the only one, with the chosen product, the chosen
        // reason's id and the quantity of 2.
        val short = page!!.cmdGrp!!.tShipCfm!!.tShipCfmShort!!.single()!!
        assertEquals(101, short.prodId)
        assertEquals(1, short.rtnRemarkTypId)
        assertEquals(2.0, short.shortShipQty!!, 0.0)
        rowWithText(shortList.findViewById(R.id.recyclerView_Items), "Drinking water 600 ml")
    }

    @Test
    fun deletingASavedShortLineOnTheScanScreenHandsItsDeletionBack() {
        // Builds by hand a loaded confirmation with one already-saved short line (xsysId 31) and
        // its lot (xsysId 32), passed to the scan screen through newInstance.
        val grp3 = brivitia.shipmentconfirmapi.CmdGrp3Model.Response().apply {
            tShipCfm = brivitia.shipmentconfirmapi.CmdGrp3Model.Response.TShipCfm().apply {
                tShipCfmShort = arrayListOf(brivitia.shipmentconfirmapi.CmdGrp3Model.Response.TShipCfm.TShipCfmShort().apply {
                    xsysId = 31; prodId = 101; prodBarcode = "8850001"; prodName = "Drinking water 600 ml"
                    tShipCfmShortLot = arrayListOf(brivitia.shipmentconfirmapi.CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot().apply { xsysId = 32; prodLotId = 5 })
                })
            }
        }
        val scan = start(ScanAddShortShipmentConfirmActivity::class.java, ScanAddShortShipmentConfirmActivity.newInstance(context, grp3))
        tap(rowWithText(scan.findViewById(R.id.recyclerView), "Drinking water 600 ml").findViewById(R.id.imageViewRemoveItem))
        // Removing the row first asks for confirmation.
        confirmDialog(scan)
        tapButton(scan.findViewById<XButton>(R.id.button_Next))
        // Next finishes with a result intent holding separate delete lists, for lines and for
        // lots.
        val result = shadowOf(scan).resultIntent
        assertEquals(listOf(31), result.getParcelableArrayListExtra<brivitia.shipmentconfirmapi.CommandModel.Request.TShipCfmShortDelete>(ScanAddShortShipmentConfirmActivity.EXT_DELETE_SHOT_SHIP)!!.map { it.xsysId })
        // Deleting the line must also hand back its lot's deletion, by the lot's own xsysId.
        assertEquals(listOf(32), result.getParcelableArrayListExtra<brivitia.shipmentconfirmapi.CommandModel.Request.TShipCfmShortLotDelete>(ScanAddShortShipmentConfirmActivity.EXT_DELETE_SHOT_LOT)!!.map { it.xsysId })
    }

    @Test
    fun keepsThePictureTakenWhenTheProofOfDeliveryIsLeftAndOpenedAgain() {
        val confirm = openConfirm()
        pickShipment(confirm)
        tap(confirm.findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next))
        val (proof, proofStarted) = next(confirm, ShipmentConfirmProofOfDeliveryActivity::class.java)
        tap(proof.findViewById(R.id.constraint_Button_0))
        val camera = shadowOf(proof).nextStartedActivityForResult ?: throw AssertionError("no camera opened")
        shadowOf(proof).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitFor("the stored picture") { !proof.findViewById<XButton>(R.id.button_Commit).readOnly }

        // back, without Commit, then on to the proof again
        proof.finish()
        giveBack(confirm, proofStarted, proof)
        tap(confirm.findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next))
        val (again, _) = next(confirm, ShipmentConfirmProofOfDeliveryActivity::class.java)
        // The new proof screen must show a picture already stored, by enabling Commit without any
        // new camera result.
        waitFor("the earlier picture") { !again.findViewById<XButton>(R.id.button_Commit).readOnly }
    }

    @Test
    fun listingConfirmsASavedConfirmation() {
        // Creates a confirmation through the command endpoint directly; its number is read from
        // the reply.
        val reply = post("407101/Command", """{"TShipCfm":[{"Ship_Cfm_Id":null,"Ship_Cfm_No":null,"Ship_Id":7001,"Cfm_Typ":"N","Ship_Cfm_Date":"2024-05-03T00:00:00.000"}]}""")
        val number = reply.getAsJsonObject("Data").getAsJsonArray("TShipCfm")[0].asJsonObject.get("Ship_Cfm_No").asString

        val confirm = openConfirm()
        // Opens the listing through the confirm screen's options menu item.
        shadowOf(confirm).clickMenuItem(R.id.shipment_list_confirm)
        val (listing, _) = next(confirm, ShipmentConfirmListingActivity::class.java)
        val rows = listing.findViewById<RecyclerView>(brivitia.common.R.id.recyclerView)
        waitFor("the listed confirmation") { (rows.adapter?.itemCount ?: 0) >= 1 }
        val status = rowWithText(rows, number).findViewById<android.view.View>(brivitia.common.R.id.status)
        tap(status.findViewById(brivitia.common.R.id.materialCardView_Body))
        // The status tap opens a bottom sheet, and its confirm dialog sits in the sheet's child
        // fragment manager.
        val sheet = listing.supportFragmentManager.findFragmentByTag("TAG_BOTTOM_SHEET_RECEIVE_LISTING")!!
        tap(sheet.requireView().findViewById(brivitia.common.R.id.constraint_buttonDocumentConfirm))
        tap(sheet.childFragmentManager.findFragmentByTag("TAG_DIALOG_CONFIRM")!!.requireView().findViewById(brivitia.common.R.id.constraint_ButtonRight))
        waitFor("the confirmed confirmation") { stored(407101, "usp_TShipCfm").single().get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun viewsASavedConfirmationAndTakesThePaymentByQr() {
        // Unlike the listing test, the confirmation is posted with reference and net amounts of
        // 200.0, which the view shows.
        val reply = post("407101/Command", """{"TShipCfm":[{"Ship_Cfm_Id":null,"Ship_Cfm_No":null,"Ship_Id":7001,"Cfm_Typ":"N","Ship_Ref_Amt":200.0,"Net_Rv_Amt":200.0}]}""")
        val saved = reply.getAsJsonObject("Data").getAsJsonArray("TShipCfm")[0].asJsonObject
        val view = start(ShipmentConfirmSummaryViewDocumentActivity::class.java,
            ShipmentConfirmSummaryViewDocumentActivity.newInstance(context, saved.get("Ship_Cfm_Id").asInt))
        waitFor("the confirmation") { view.findViewById<XTextView>(R.id.textView_RV_Amount).text.toString() == "200.00" }
        // Confirming a saved confirmation from its view leads to the QR payment screen.
        tapButton(view.findViewById<XButton>(R.id.button_Confirm))
        confirmDialog(view)
        waitFor("the QR payment") { shadowOf(view).peekNextStartedActivity() != null }
        val (qr, _) = next(view, ShipmentConfirmQrPaymentActivity::class.java)
        // The QR reference ends with the confirmation number with its dashes removed.
        waitFor("the generated QR") { qr.findViewById<XTextView>(R.id.textView_ref_1).text.toString().endsWith(saved.get("Ship_Cfm_No").asString.replace("-", "")) }

        // no payment comes in (the stand-in's inquiry is empty): after a minute the proof may be attached by hand
        ShipmentConfirmTestSupport.pass(61000)
        // The manual payment confirmation, which becomes usable after the wait, opens the
        // proof-of-payment screen.
        tap(qr.findViewById(R.id.textView_Confirm_Payment))
        val (proof, _) = next(qr, ShipmentConfirmProofOfQrPaymentActivity::class.java)
        tap(proof.findViewById(R.id.constraint_Button_0))
        // The choose-image dialog is found by its tag, and its photograph option is taken.
        tap(proof.supportFragmentManager.findFragmentByTag("TAG_DIALOG_CHOOSE_IMAGE")!!.requireView().findViewById(brivitia.common.R.id.layout_photograph))
        val camera = shadowOf(proof).nextStartedActivityForResult ?: throw AssertionError("no camera opened")
        // the camera writes its photo where it was asked to
        val photo = camera.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes an 8×8 PNG under DCIM/BRIVITIA with the uri's last path segment as its name, so a
        // file exists where the screen expects it.
        File(Environment.getExternalStorageDirectory(), "DCIM/BRIVITIA/${photo.lastPathSegment}").outputStream()
            .use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(proof).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitFor("the stored picture") { !proof.findViewById<XButton>(R.id.button_Commit).readOnly }
        tapButton(proof.findViewById<XButton>(R.id.button_Commit))
        // Committing the payment proof sets the stored status to "Y".
        waitFor("the confirmed shipment") { stored(407101, "usp_TShipCfm").single().get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun confirmsTheShipmentWhenTheQrIsPaidTwice() {
        // the customer scans the QR twice: two transfers of 200.00 come in
        val payments = server.seed().getAsJsonObject("paths").getAsJsonObject("GenQr/InquiryTransBillPayment").getAsJsonArray("InquiryTransBillPayment")
        // Two entries of 200.0 each against a net of 200.0; the test expects confirmation, so a
        // total above the amount must not prevent it.
        repeat(2) { payments.add(JsonParser.parseString("""{"amount":200.0}""")) }
        val reply = post("407101/Command", """{"TShipCfm":[{"Ship_Cfm_Id":null,"Ship_Cfm_No":null,"Ship_Id":7001,"Cfm_Typ":"N","Ship_Ref_Amt":200.0,"Net_Rv_Amt":200.0}]}""")
        val view = start(ShipmentConfirmSummaryViewDocumentActivity::class.java,
            ShipmentConfirmSummaryViewDocumentActivity.newInstance(context, reply.getAsJsonObject("Data").getAsJsonArray("TShipCfm")[0].asJsonObject.get("Ship_Cfm_Id").asInt))
        waitFor("the confirmation") { view.findViewById<XTextView>(R.id.textView_RV_Amount).text.toString() == "200.00" }
        tapButton(view.findViewById<XButton>(R.id.button_Confirm))
        confirmDialog(view)
        waitFor("the QR payment") { shadowOf(view).peekNextStartedActivity() != null }
        // Only building the QR payment screen is needed here, because its own polling confirms
        // without any tap.
        next(view, ShipmentConfirmQrPaymentActivity::class.java)
        waitFor("the confirmed shipment") { stored(407101, "usp_TShipCfm").single().get("Cfm_Typ").asString == "Y" }
    }

    @Test
    fun theQrScannerSetsUpItsCameraOnceCameraIsGranted() {
        // With the camera denied at setup, the scanner cannot set up its camera when it is
        // created.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA)
        val controller = org.robolectric.Robolectric.buildActivity(ShipmentConfirmQrActivity::class.java).setup()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // The permission result is delivered by hand with request code 102, as the scanner's
        // handler receives it.
        controller.get().onRequestPermissionsResult(102, arrayOf(Manifest.permission.CAMERA), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        ShipmentConfirmTestSupport.idle()
        // runCatching turns an exception from reading cameraSource into a failure, so this checks
        // the camera was set up after the grant.
        assertEquals(true, runCatching { controller.get().cameraSource }.isSuccess)
    }

    @Test
    fun theQrScannerTakesACodeInViewOnceUntilItsToastHasGone() {
        val scanner = start(ShipmentConfirmQrActivity::class.java)
        val frame = android.util.SparseArray<com.google.android.gms.vision.barcode.Barcode>().apply {
            put(0, com.google.android.gms.vision.barcode.Barcode("SH-07001", com.google.android.gms.vision.barcode.Barcode.QR_CODE)) }
        // the detector's own thread hands on frames showing the same code
        val frames = { n: Int -> Thread { repeat(n) { scanner.barcodeDetector.receiveFrame(frame) } }.apply { start(); join() }; ShipmentConfirmTestSupport.idle() }
        frames(2)
        frames(1)
        // Three frames showing the same code produce just one toast while it is still on screen.
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount())
        // After 3500 ms the earlier toast has gone, so the next frame may be taken again.
        ShipmentConfirmTestSupport.pass(3500)
        frames(1)
        assertEquals(2, org.robolectric.shadows.ShadowToast.shownToastCount())
    }

    @Test
    fun theQrPaymentScreenShowsAndPollsItsQrAfterATurn() {
        val reply = post("407101/Command", """{"TShipCfm":[{"Ship_Cfm_Id":null,"Ship_Cfm_No":null,"Ship_Id":7001,"Cfm_Typ":"N","Ship_Ref_Amt":200.0,"Net_Rv_Amt":200.0}]}""")
        val saved = reply.getAsJsonObject("Data").getAsJsonArray("TShipCfm")[0].asJsonObject
        val view = start(ShipmentConfirmSummaryViewDocumentActivity::class.java,
            ShipmentConfirmSummaryViewDocumentActivity.newInstance(context, saved.get("Ship_Cfm_Id").asInt))
        waitFor("the confirmation") { view.findViewById<XTextView>(R.id.textView_RV_Amount).text.toString() == "200.00" }
        tapButton(view.findViewById<XButton>(R.id.button_Confirm))
        confirmDialog(view)
        waitFor("the QR payment") { shadowOf(view).peekNextStartedActivity() != null }
        // The controller is kept so the activity can be recreated below.
        val controller = org.robolectric.Robolectric.buildActivity(ShipmentConfirmQrPaymentActivity::class.java, shadowOf(view).nextStartedActivity).setup()
        val number = saved.get("Ship_Cfm_No").asString.replace("-", "")
        waitFor("the generated QR") { controller.get().findViewById<XTextView>(R.id.textView_ref_1).text.toString().endsWith(number) }

        // recreate destroys the activity and builds a new one, as a screen rotation would.
        controller.recreate()
        waitFor("the QR on the turned screen") { controller.get().findViewById<XTextView>(R.id.textView_ref_1).text.toString().endsWith(number) }
        // the customer pays now: the turned screen's own polling confirms the shipment
        server.seed().getAsJsonObject("paths").getAsJsonObject("GenQr/InquiryTransBillPayment").getAsJsonArray("InquiryTransBillPayment")
            .add(JsonParser.parseString("""{"amount":200.0}"""))
        // Each poll advances the main looper by 5000 ms so the polling timer fires, then reads the
        // stored status.
        waitFor("the confirmed shipment") { ShipmentConfirmTestSupport.pass(5000); stored(407101, "usp_TShipCfm").single().get("Cfm_Typ").asString == "Y" }
    }
}
