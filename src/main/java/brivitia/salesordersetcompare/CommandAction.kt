/*
 * Runs the shared command for one status type using the activity's state, with CommandResultAction
 * handling the reply.
 */
package brivitia.salesordersetcompare

import brivitia.common.widget.status.Status

internal class CommandAction(private val owner: SalesOrderSetCompareSummaryActivity, private val type: Status.Type, private val tag: String) : () -> Unit {
  override fun invoke() {
    // Old type comes from the last retrieve, null if none was loaded.
    owner.mOldCfmTyp = owner.mCmdGrp3Retrieve?.tSoSetCompare?.cfmTyp
    owner.mNewCfmTyp = type.no
    SalesOrderSetCompareCommon.command(owner, type, owner.mCmdGrp1, owner.mCmdGrp3Retrieve, owner.mTSoSetCompareProdDelete, tag, CommandResultAction(owner, type))
  }
}
