/*
 * Groups the one-letter alert-type codes that ApiAlertListener.success dispatches on, plus API
 * result codes kept as strings.
 */
package brivitia.common.api

object AlertCode{

    object AlertType{
        const val Information = "I"
        const val Warning = "W"
        const val Error = "E"
        const val Confirm = "C"
    }

    object AlertApiCode{
        const val Success = "200"
        const val SuccessWithCondition = "201"
        const val Error = "404"
    }
}
