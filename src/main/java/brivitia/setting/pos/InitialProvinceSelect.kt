/*
 * Callback holding a branch; when run, it selects that branch's province id in the province
 * dropdown of the activity reached through InitialValueAction.
 */
package brivitia.setting.pos

import brivitia.common.widget.XDropdown
import brivitia.registerapi.CmdGrp3Model
import brivitia.setting.R

internal class InitialProvinceSelect(private val branch: CmdGrp3Model.Response.MBranch,
                                    private val outer: InitialValueAction) : () -> Unit {
    override fun invoke() {
        outer.activity.findViewById<XDropdown>(R.id.dropDown_Province).selectedByIdAndValueChanged(branch.provinceId)
    }
}
