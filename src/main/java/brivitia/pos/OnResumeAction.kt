/*
 * Calls getPerson, then configMenu from its callback, and dismisses the loading progress from
 * configMenu's callback, so each step waits for the one before it.
 */
package brivitia.pos

import brivitia.common.utility.dismissLoadingProgress

class OnResumeAction (val mainActivity : MainPosActivity) : () ->Unit {

    override fun invoke() {
        mainActivity.getPerson {
            mainActivity.configMenu {
                dismissLoadingProgress(mainActivity, mainActivity.supportFragmentManager)
            }
        }
    }


}
