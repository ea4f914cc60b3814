package brivitia.setting.pos

import androidx.fragment.app.Fragment

/**
 * Bundle keys; the writer and the reader must use the identical string.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The "Payment" tab of SettingSystemActivity. It has no settings of its own yet.
 */
class SettingSystemPaymentFragment : Fragment()
