/*
 * Pairs one cell id with the detail rows counted in that cell.
 */
package brivitia.checkstockcell

import brivitia.checkstockcellapi.CmdGrp3Model

class GroupCellIdDetProd {
    var cellId: Int? = null
    var tHHChkStkDet: List<CmdGrp3Model.Response.THHChkStkDet>? = null
}
