/*
 * Retries the fetch of the current group under the same tag, which caches the response before the
 * done callback runs.
 */
package brivitia.master.productfavorite

internal class ConnectionLostRetryRetrieve(
    internal val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() = with(activity) {
        getProdChkStkTyp(
            mProdChkStkTypId,
            "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE",
            ConnectionLostRetryRetrieveDone(this@ConnectionLostRetryRetrieve)
        )
    }
}
