/*
 * Sends one status command for the summary, first recording the old and new confirm types that the
 * dismiss handler of the success dialog compares.
 */
package brivitia.movednote

import brivitia.common.widget.status.Status

internal class CommandRunner(val summary: MovedNoteSummaryActivity, val type: Status.Type, private val tag: String) : () -> Unit {
    override fun invoke() {
        summary.mOldCfmTyp = summary.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.cfmTyp
        summary.mNewCfmTyp = type.no
        MovedNoteCommon.command(summary, type, summary.pageId, tag, CommandResultCallback(this))
    }
}
