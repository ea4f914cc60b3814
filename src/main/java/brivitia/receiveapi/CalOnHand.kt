package brivitia.receiveapi

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCommand

/**
 * X_43101_CalOnhand: the scan screen sends the receive being scanned, in the Command shape, after
 * each counted product; the server keeps it and answers with the document as CmdGrp3 reads it
 * (with Rcv_Id, line ids and on-hand quantities), which the screen then edits further.
 */
class CalOnHand {
    class Request : BaseCommand() {
        @SerializedName("TRcv")
        var tRcv: ArrayList<CommandModel.Request.TRcv>? = null
    }

    class Response {
        @SerializedName("CmdGrp3")
        var cmdGrp3: CmdGrp3Model.Response? = null
    }
}
