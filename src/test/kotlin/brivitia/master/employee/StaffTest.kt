/*
 * Drives the employee screens under Robolectric against an ErpStandin server that setUp starts for
 * each test and tearDown stops, then checks the outcome by posting straight to the server's API
 * rather than by what the screens show. Screens are reached as a user would reach them, from the
 * POS home through openMasterDataItem and nextOnceStarted, or opened directly with an intent.
 * post() builds its URL from XApp.instance.info.baseUrlAPI, so it calls whatever address the app
 * holds. The picture tests first plant a known picture group on a person, feed the screen a result
 * that holds no usable image, and then assert that the group id is unchanged.
 */
package brivitia.master.employee

import brivitia.stockcount.StockTestSupport
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.utility.resize
import brivitia.master.authentication.AuthenticationMainActivity
import brivitia.master.authentication.AuthenticationSingleton
import brivitia.master.authentication.AuthenticationSubActivity
import brivitia.master.product.ProductParentFragmentActivity
import brivitia.pos.MainPosActivity
import brivitia.pos.MasterDataMenuActivity
import brivitia.stockcount.StockTestSupport.findText
import brivitia.stockcount.StockTestSupport.layout
import brivitia.stockcount.StockTestSupport.nextOnceStarted
import brivitia.stockcount.StockTestSupport.rowWithText
import brivitia.stockcount.StockTestSupport.signIn
import brivitia.stockcount.StockTestSupport.start
import brivitia.stockcount.StockTestSupport.tap
import brivitia.stockcount.StockTestSupport.tapX
import brivitia.stockcount.StockTestSupport.type
import brivitia.stockcount.StockTestSupport.waitFor
import brivitia.stockcount.StockTestSupport.waitLoaded
import com.brivitia.erpmobile29.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import erpstandin.ErpStandin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** Staff (module 105101) from the POS home's master-data menu, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StaffTest {
    private lateinit var server: ErpStandin

    @Before
    fun setUp() {
        server = StockTestSupport.startServer()
        signIn()
    }

    @After
    fun tearDown() {
        // Each test gets its own server, so it is stopped here even after a failed test, because
        // JUnit runs @After methods either way.
        server.stop()
        StockTestSupport.releaseFirebaseApps()
    }

    /** The POS home's master-data tile, then the menu item showing [text]. */
    private fun openMasterDataItem(text: Int): Activity {
        val home = start(MainPosActivity::class.java)
        val tiles = home.findViewById<RecyclerView>(R.id.recyclerView)
        // The tile adapter may start empty; waiting for a nonzero itemCount keeps the lookup below
        // from searching a list with no rows.
        waitFor("the home tiles") { (tiles.adapter?.itemCount ?: 0) > 0 }
        tap(rowWithText(tiles, home.getString(R.string.master_data)))
        val menu = nextOnceStarted(home, MasterDataMenuActivity::class.java).activity
        // A RecyclerView creates its row views only during layout, so the list goes through layout
        // before the text search.
        val list = menu.findViewById<RecyclerView>(R.id.recyclerView).also { layout(it) }
        var item: View = findText(list, menu.getString(text)) ?: throw AssertionError("no menu item")
        // The match is a text view; the loop climbs its parents to the first one with a click
        // listener, the view that actually handles the tap.
        while (!item.hasOnClickListeners()) item = item.parent as View
        tap(item)
        // The menu is returned, not the screen the tap opened, so each caller checks for the class
        // it expects with its own nextOnceStarted.
        return menu
    }

    /**
     * Only the Data member of the reply is returned. HttpURLConnection throws when the input
     * stream is read after an error status, so a failed call fails the test at that point.
     */
    private fun post(path: String, body: String): JsonObject {
        val c = URL(XApp.instance.info.baseUrlAPI + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject.getAsJsonObject("Data")
    }

    @Test
    fun staffFromTheMasterDataMenuIsEditedWithAShopAndSaved() {
        val menu = openMasterDataItem(R.string.staff)
        val listing = nextOnceStarted(menu, EmployeeListingActivity::class.java).activity
        val people = listing.findViewById<RecyclerView>(R.id.recyclerView)
        // layout runs inside the condition on every poll, because rows bound after a load become
        // child views only on the next layout.
        waitFor("the staff list") { findText(people.also { layout(it) }, "Sam Staff") != null }
        tap(rowWithText(people, "Sam Staff"))
        val detail = nextOnceStarted(listing, EmployeeDetailActivity::class.java).activity
        // The wait is on the loaded model, not on the views: the row showing Sam Staff must open
        // person 2.
        waitFor("the employee") { detail.mCmdGrp3?.mPerson?.firstOrNull()?.personId == 2 }
        waitLoaded(detail)

        tapX(detail, R.id.button_Add_Shop)
        val shops = nextOnceStarted(detail, EmployeeShopLookupActivity::class.java)
        val rows = shops.activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the shops") { findText(rows.also { layout(it) }, "Demo Shop") != null }
        tap(rowWithText(rows, "Demo Shop"))
        tapX(shops.activity, R.id.button_SelectedItems)
        // The lookup's finished result is handed back to the detail screen, and only after this
        // does the picked shop reach the employee.
        shops.returnResult()

        type(detail, R.id.inputText_EmployeeName, "Sam Senior")
        type(detail, R.id.inputText_UserName, "sam.senior01")
        tapX(detail, R.id.buttonSave)
        // The save counts as done once a fragment tagged TAG_DIALOG_SAVE_SUCCESS is added; if the
        // save fails, that dialog never appears and the wait times out.
        waitFor("the save") { detail.supportFragmentManager.findFragmentByTag("TAG_DIALOG_SAVE_SUCCESS") != null }

        val saved = post("105101/CmdGrp3", """{"Point_Id":2,"View_Mode":0}""")
        assertEquals("Sam Senior", saved.getAsJsonArray("MPerson")[0].asJsonObject["Person_Firstname"].asString)
        // After Demo Shop is added, department 13 is expected as the first MDepPerson row of the
        // stored person.
        assertEquals(13, saved.getAsJsonArray("MDepPerson")[0].asJsonObject["Dep_Id"].asInt)
    }

    @Test
    fun aPermissionTurnedOffIsSavedWithTheEmployee() {
        // Opens person 3 directly through the intent that newInstance builds, skipping the
        // listing.
        val detail = start(EmployeeDetailActivity::class.java, EmployeeDetailActivity.newInstance(org.robolectric.RuntimeEnvironment.getApplication(), 3))
        waitFor("the employee") { detail.mCmdGrp3?.mPerson?.firstOrNull()?.personId == 3 }
        waitLoaded(detail)
        type(detail, R.id.inputText_UserName, "nina.new.01")

        tapX(detail, R.id.buttonSetAuthentication)
        val rights = nextOnceStarted(detail, AuthenticationMainActivity::class.java)
        tap(rights.activity.findViewById(R.id.cardViewMasterData))
        val sub = nextOnceStarted(rights.activity, AuthenticationSubActivity::class.java)
        val row = rowWithText(sub.activity.findViewById(R.id.recyclerView), sub.activity.getString(R.string.staff))
        // Flips the switch in the row labelled with the staff string, inside the master-data group
        // of rights.
        tap(row.findViewById(R.id.SwitchAuthentication))
        // Each screen is closed with back and its result handed to the screen below it, innermost
        // first, so the change travels from the sub screen through the rights screen to the detail
        // screen before the save.
        sub.activity.onBackPressed()
        sub.returnResult()
        rights.activity.onBackPressed()
        rights.returnResult()

        tapX(detail, R.id.buttonSave)
        waitFor("the save") { detail.supportFragmentManager.findFragmentByTag("TAG_DIALOG_SAVE_SUCCESS") != null }
        val objs = post("105101/X_105101_PersonObjRetrieve", """{"PersonObj_Retrieve_Request":{"Person_Id":3}}""")
            .getAsJsonArray("PersonObj_Retrieve_Response").map { it.asJsonObject }
        // Staff (105101) must now be inactive while 112101 stays active, which shows that only the
        // switched right changed.
        assertEquals("N", objs.first { it["Obj_Id"].asInt == 105101 }["Active_Typ"].asString)
        assertEquals("Y", objs.first { it["Obj_Id"].asInt == 112101 }["Active_Typ"].asString)
        XApp.instance.userInfo.personId = 3 // signed in as Nina, the staff right turned off is hidden
        AuthenticationSingleton.instance.getAuthentication(detail, "TAG_API_PERSON_OBJECT") {}
        // After the rights are fetched for person 3, isGone must list exactly the one object that
        // was turned off.
        waitFor("her rights") { AuthenticationSingleton.instance.isGone()?.toList() == listOf(105101) }
        // The singleton's model is cleared so that Nina's rights do not carry over to the next
        // test.
        AuthenticationSingleton.instance.authenticationModel = null
    }

    @Test
    fun theUnitsItemOfTheMasterDataMenuOpensTheUnitsScreen() {
        val menu = openMasterDataItem(R.string.unit_product)
        // This test has no assertion; it depends on nextOnceStarted with the expected class.
        nextOnceStarted(menu, ProductParentFragmentActivity::class.java)
    }

    /** A picked file that is no image leaves the person's picture on the server as it was. */
    @Test
    fun aPickedFileThatIsNoImageKeepsTheProfilePicture() {
        // Save_MPicture with an empty body returns a new picture group id, which is set on person
        // 1 so the test has a known value to compare against.
        val grp = post("ImageMaster/Save_MPicture", "{}").getAsJsonArray("Save_MPicture_Response")[0].asJsonObject["Picture_Grp_Id"].asInt
        post("105101/Command", """{"MPerson":[{"Person_Id":1,"Person_Grp_Pict":$grp}]}""")
        // The shadow application grants the storage permissions beforehand, so the click runs as
        // if the user had already allowed them.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = start(EmployeeProfileErpActivity::class.java)
        waitLoaded(profile)
        profile.onGalleryClick()
        val gallery = org.robolectric.Shadows.shadowOf(profile).nextStartedActivityForResult
        // The picker intent the screen started is answered with RESULT_OK and a content URI for a
        // text file, as if the user had picked that file.
        org.robolectric.Shadows.shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.parse("content://brivitia.test/no-image.txt")))
        // Waiting again lets any work the result started finish before the server is read.
        waitLoaded(profile)
        val saved = post("105101/CmdGrp3", """{"Point_Id":1,"View_Mode":0}""")
        assertEquals(grp, saved.getAsJsonArray("MPerson")[0].asJsonObject["Person_Grp_Pict"].asInt)
    }

    /** Gives person [id] a picture on the server and returns its group id. */
    private fun givePicture(id: Int): Int {
        val grp = post("ImageMaster/Save_MPicture", "{}").getAsJsonArray("Save_MPicture_Response")[0].asJsonObject["Picture_Grp_Id"].asInt
        post("105101/Command", """{"MPerson":[{"Person_Id":$id,"Person_Grp_Pict":$grp}]}""")
        return grp
    }

    /**
     * Reads Person_Grp_Pict from MPerson[0] of the person's CmdGrp3 reply; the picture tests
     * compare it with the id that givePicture returned.
     */
    private fun pictureOf(id: Int) = post("105101/CmdGrp3", """{"Point_Id":$id,"View_Mode":0}""")
        .getAsJsonArray("MPerson")[0].asJsonObject["Person_Grp_Pict"].asInt

    /** A camera shot that left no image file leaves the person's picture on the server as it was. */
    @Test
    fun aCameraShotWithNoImageKeepsTheProfilePicture() {
        val grp = givePicture(1)
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        val profile = start(EmployeeProfileErpActivity::class.java)
        waitLoaded(profile)
        profile.onCameraClick()
        val camera = org.robolectric.Shadows.shadowOf(profile).nextStartedActivityForResult
        // RESULT_OK with no data intent models a camera that produced no image file.
        org.robolectric.Shadows.shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitLoaded(profile)
        assertEquals(grp, pictureOf(1))
    }

    /** On the older profile screen a picked file that is no image leaves the person's picture as it was. */
    @Test
    fun aPickedFileThatIsNoImageKeepsThePictureOnTheOlderProfile() {
        val grp = givePicture(1)
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // EmployeeProfileActivity goes through the same steps as the gallery test on
        // EmployeeProfileErpActivity.
        val profile = start(EmployeeProfileActivity::class.java)
        waitLoaded(profile)
        profile.onGalleryClick()
        val gallery = org.robolectric.Shadows.shadowOf(profile).nextStartedActivityForResult
        org.robolectric.Shadows.shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.parse("content://brivitia.test/no-image.txt")))
        waitLoaded(profile)
        assertEquals(grp, pictureOf(1))
    }

    /** On the employee screen a picked file that is no image is not uploaded when the employee is saved. */
    @Test
    fun aPickedFileThatIsNoImageKeepsTheEmployeePictureOnSave() {
        val grp = givePicture(3)
        val detail = start(EmployeeDetailActivity::class.java, EmployeeDetailActivity.newInstance(org.robolectric.RuntimeEnvironment.getApplication(), 3))
        waitFor("the employee") { detail.mCmdGrp3?.mPerson?.firstOrNull()?.personId == 3 }
        waitLoaded(detail)
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // On this screen the picked file is only held until the save, so the check comes after a
        // successful save rather than right after the pick.
        detail.onGalleryClick()
        val gallery = org.robolectric.Shadows.shadowOf(detail).nextStartedActivityForResult
        org.robolectric.Shadows.shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.parse("content://brivitia.test/no-image.txt")))
        type(detail, R.id.inputText_UserName, "nina.new.01")
        tapX(detail, R.id.buttonSave)
        waitFor("the save") { detail.supportFragmentManager.findFragmentByTag("TAG_DIALOG_SAVE_SUCCESS") != null }
        assertEquals(grp, pictureOf(3))
    }

    /** A wide picture over the width limit only is scaled down to fit, keeping its shape. */
    @Test
    fun aWidePictureIsScaledDownToTheLimit() {
        // A 4000×500 bitmap with a 1000×1000 limit: only the width is over, so the scale is
        // 1000/4000 = 0.25, which gives 1000×125.
        val wide = android.graphics.Bitmap.createBitmap(4000, 500, android.graphics.Bitmap.Config.ARGB_8888).resize(1000, 1000)
        // Pairs compare by value; a null result from resize would give null to null and fail the
        // comparison.
        assertEquals(1000 to 125, wide?.width to wide?.height)
    }
}
