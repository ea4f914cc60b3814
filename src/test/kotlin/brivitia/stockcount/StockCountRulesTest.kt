/*
 * Checks two StockCountCommon rules without any server. getFlag turns the module's location,
 * pallet and lot settings, plus a product's lot type, into a level number. Stored count rows are
 * then rebuilt into products with their locations, and those products into groups with summed
 * quantities.
 */
package brivitia.stockcount

import brivitia.common.model.BaseCmdGrp1
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.StockCountModel
import com.brivitia.erpmobile29.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the stock-count screens rest on: the level layout flag, and rebuilding a stored count. */
@RunWith(RobolectricTestRunner::class)
class StockCountRulesTest {

    /**
     * These tests start no server.
     */
    @After
    fun tearDown() = StockTestSupport.releaseFirebaseApps()

    private fun xmVar(location: String, pallet: String, lot: String) = BaseCmdGrp1.XMVar().apply {
        xUseLocationFlag = location
        xUsePalletFlag = pallet
        xUseProdLotFlag = lot
    }

    @Test
    fun levelsFollowTheModuleSettingsAndTheProductsLotType() {
        // Location off gives -1, even with a lot type.
        assertEquals(-1, StockCountCommon.getFlag(xmVar("N", "N", "N"), 1))
        // Location only gives 0.
        assertEquals(0, StockCountCommon.getFlag(xmVar("Y", "N", "N"), null))
        // Location plus pallet gives 1.
        assertEquals(1, StockCountCommon.getFlag(xmVar("Y", "Y", "N"), null))
        // lots count only for a product with a lot type
        assertEquals(1, StockCountCommon.getFlag(xmVar("Y", "Y", "Y"), null))
        // With a lot type, all three settings on give 2.
        assertEquals(2, StockCountCommon.getFlag(xmVar("Y", "Y", "Y"), 1))
        // No settings at all gives -1.
        assertEquals(-1, StockCountCommon.getFlag(null, 1))
    }

    /** Rows of one product and unit become one line with its locations; a row without a location is "not specified". */
    @Test
    fun storedRowsBecomeOneProductWithItsLocations() {
        // Two Water rows (one at A-01, one without a location) and one Soap row, all of count 9.
        val retrieved = CmdGrp3Model.Response().apply {
            tChkStkProd = arrayListOf(
                CmdGrp3Model.Response.TChkStkProd(xsysId = 1, chkStkId = 9, chkStkItem = 1, prodId = 101, prodBarcode = "8850000000101", prodName = "Water",
                    uomId = 1, uomIdXShow = "BTL", locationId = 1, locationIdXShow = "A-01", chkStkQty = 5.0, cfQty = 8.0),
                CmdGrp3Model.Response.TChkStkProd(xsysId = 2, chkStkId = 9, chkStkItem = 2, prodId = 101, prodBarcode = "8850000000101", prodName = "Water",
                    uomId = 1, uomIdXShow = "BTL", locationId = null, chkStkQty = 2.0, cfQty = 0.0),
                CmdGrp3Model.Response.TChkStkProd(xsysId = 3, chkStkId = 9, chkStkItem = 3, prodId = 103, prodBarcode = "8850000000103", prodName = "Soap",
                    uomId = 3, uomIdXShow = "PCS", locationId = 1, locationIdXShow = "A-01", chkStkQty = 1.0, cfQty = 1.0)
            )
        }
        val context = RuntimeEnvironment.getApplication()
        val prodItems = ArrayList<StockCountModel.ProdItems>()
        // Fills prodItems in place.
        StockCountCommon.transformRetrieveToProdItems(context, retrieved, prodItems, xmVar("Y", "N", "N"))

        // The two Water rows share product and unit, so they make one line.
        assertEquals(2, prodItems.size)
        val water = prodItems[0]
        // A row without a location gets id -1.
        assertEquals(listOf(1, -1), water.location?.map { it.locationId })
        assertEquals(context.getString(R.string.no_location_specified), water.location?.get(1)?.locationName)
        // The difference is the counted quantity minus cfQty: 5 − 8 = −3 and 2 − 0 = 2.
        assertEquals(listOf(-3.0, 2.0), water.location?.map { it.diffQty })

        val groups = ArrayList<StockCountModel.GroupProdItems>()
        StockCountCommon.transformProdItemToGroup(groups, prodItems) {}
        // Water sums 5 + 2 = 7 and its differences −3 + 2 = −1; Soap gives 1 and 1 − 1 = 0.
        assertEquals(listOf(7.0, 1.0), groups.map { it.qty })
        assertEquals(listOf(-1.0, 0.0), groups.map { it.diffQty })
    }
}
