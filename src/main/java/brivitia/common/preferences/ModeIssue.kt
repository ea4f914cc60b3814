/*
 * Issue mode; Gson writes each constant as its value's digit string.
 */
package brivitia.common.preferences

import com.google.gson.annotations.SerializedName

enum class ModeIssue(val value: Int) {
    @SerializedName("0")
    Scan(0),

    @SerializedName("1")
    Pick(1)
}
