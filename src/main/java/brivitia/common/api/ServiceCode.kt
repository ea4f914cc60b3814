/*
 * Named integer result codes 200, 400, 401, 404 and 500, matching HTTP status numbers.
 */
package brivitia.common.api

object ServiceCode {
    const val Success = 200
    const val NoData = 404
    const val BadRequest = 400
    const val Unauthorized = 401
    const val Error = 500
}
