/*
 * Checks the list rules of a cell count held in a CmdGrp3Model.Response, with no screens or server
 * involved. Each test builds its own data from count(), so a removal in one test never shows in
 * another. The tests cover three rules: detail rows are grouped into one line per product and
 * unit, removing a product queues its rows and any cell it leaves empty for deletion, and two rows
 * of the same lot in one cell are added together.
 */
package brivitia.checkstockcell

import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.CommandModel
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules of the cell count: lines group across cells, and removing a product queues its stored rows. */
class CheckStockCellRulesTest {

    /**
     * Two cells, with water counted in both (2.0 in cell 1, 3.0 in cell 2) and soap only in cell
     * 2. The xsysId values are the ones the delete queues are expected to hold.
     */
    private fun count() = CmdGrp3Model.Response().apply {
        tHHChkStkCell = arrayListOf(
            CmdGrp3Model.Response.THHChkStkCell(xsysId = 11, cellId = 1, cellBarcode = "CELL-C-01"),
            CmdGrp3Model.Response.THHChkStkCell(xsysId = 12, cellId = 2, cellBarcode = "CELL-C-02")
        )
        tHHChkStkDet = arrayListOf(
            CmdGrp3Model.Response.THHChkStkDet(xsysId = 21, cellId = 1, itemBarcode = "8850000000101", prodId = 101, prodName = "Water", uomId = 1, itemQty = 2.0),
            CmdGrp3Model.Response.THHChkStkDet(xsysId = 22, cellId = 2, itemBarcode = "8850000000101", prodId = 101, prodName = "Water", uomId = 1, itemQty = 3.0),
            CmdGrp3Model.Response.THHChkStkDet(xsysId = 23, cellId = 2, itemBarcode = "8850000000103", prodId = 103, prodName = "Soap", uomId = 3, itemQty = 1.0)
        )
    }

    @Test
    fun oneLinePerProductAndUnitAcrossCells() {
        // Water's rows in cells 1 and 2 become one line: its qty is 2.0 + 3.0 = 5.0 and its cells
        // are listed in row order. Soap stays a line of its own.
        val groups = count().transformToGroupProdItems()
        assertEquals(listOf("Water", "Soap"), groups.map { it.prodName })
        assertEquals(5.0, groups[0].qty!!, 0.0)
        assertEquals(listOf("CELL-C-01", "CELL-C-02"), groups[0].cells)
    }

    @Test
    fun removingAProductQueuesItsRowsAndTheCellItLeavesEmpty() {
        val count = count()
        val cellDelete = ArrayList<CommandModel.Request.THHChkStkCellDelete>()
        val detDelete = ArrayList<CommandModel.Request.THHChkStkDetDelete>()
        // The barcode, product 101 and unit 1 match rows 21 and 22. The caller passes in both
        // queues and the method fills them.
        count.removeProdItem("8850000000101", 101, 1, cellDelete, detDelete)
        assertEquals(listOf(21, 22), detDelete.map { it.xsysId })
        // cell 1 held only water; cell 2 still holds the soap
        assertEquals(listOf(11), cellDelete.map { it.xsysId })
        // The emptied cell is also taken out of tHHChkStkCell itself, not only queued for
        // deletion.
        assertEquals(listOf(2), count.tHHChkStkCell?.map { it.cellId })
    }

    @Test
    fun aLotCountedInTwoRowsOfACellShowsBoth() {
        val count = count().apply {
            tHHChkStkDet = arrayListOf(
                CmdGrp3Model.Response.THHChkStkDet(xsysId = 21, cellId = 1, itemBarcode = "8850000000102", prodId = 102, uomId = 3, prodLotId = 5, itemQty = 2.0),
                CmdGrp3Model.Response.THHChkStkDet(xsysId = 24, cellId = 1, itemBarcode = "8850000000102", prodId = 102, uomId = 3, prodLotId = 5, itemQty = 4.0)
            )
        }
        // Both rows are in cell 1 with lot 5. Each single() requires one entry per level, so the
        // lot must show their sum, 2.0 + 4.0 = 6.0.
        val cell = count.transformToItemDetailProdItem("8850000000102", 102, 3)!!.cells!!.single()
        assertEquals(6.0, cell.locations!!.single().pallets!!.single().prodlots!!.single().qty!!, 0.0)
    }
}
