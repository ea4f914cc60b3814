/*
 * Defines the JSON shapes exchanged for saving person records, mapped by Gson through each field's
 * SerializedName key. A Request, built on BaseCommand, carries the MPerson entries to write, each
 * with its own nested MDepPerson list, plus a separate list of MDepPersonDelete entries. The
 * Response returns MPerson pairs of code and id. Every property is nullable with a null default,
 * so an object can be built empty and filled field by field.
 */
package brivitia.masterapi.employee

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

class CommandModel {

    /**
     * Holds only Person_Code and Person_Id for each returned MPerson, so a caller can match a code
     * it sent to the id in the reply.
     */
    data class Response(
        @SerializedName("MPerson")
        var mPerson: List<MPerson>? = null
    ) {
        data class MPerson(

            @SerializedName("Person_Code")
            var personCode: String? = null,
            @SerializedName("Person_Id")
            var personId: Int? = null

        )
    }

    /**
     * Adds two lists on top of what BaseCommand already carries, so one request can hold both
     * writes and deletes.
     */
    class Request: BaseCommand() {
        /**
         * Declared as ArrayList, a mutable type, so a caller can start a list and append MPerson
         * entries before sending.
         */
        @SerializedName("MPerson")
        var mPerson: ArrayList<MPerson>? = null

        /**
         * The delete list is separate from MPerson and gives each entry only an Xsys_Id, so no
         * person fields are needed to remove one.
         */
        @SerializedName("MDepPerson_Delete")
        var mDepPersonDelete: ArrayList<MDepPersonDelete>? = null

        data class MDepPersonDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

        /**
         * Each flag is typed String rather than Boolean, so its text passes through exactly as set
         * and is not checked here.
         */
        data class MPerson(
            @SerializedName("Active_Typ")
            var activeTyp: String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,
            @SerializedName("Apv_Person_Flag")
            var apvPersonFlag: String? = null,
            @SerializedName("C_Dep_Id")
            var cDepId: Int? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Cons_Flag")
            var consFlag: String? = null,
            @SerializedName("Cus_Person_Flag")
            var cusPersonFlag: String? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Email")
            var email: String? = null,
            @SerializedName("Fin_Flag")
            var finFlag: String? = null,
            @SerializedName("Invt_Flag")
            var invtFlag: String? = null,
            @SerializedName("Leas_Flag")
            var leasFlag: String? = null,
            @SerializedName("Line_Lang_Flag")
            var lineLangFlag: String? = null,
            @SerializedName("MDepPerson")
            var mDepPerson: ArrayList<MDepPerson>? = null,
            @SerializedName("Mobile")
            var mobile: String? = null,
            @SerializedName("Person_Code")
            var personCode: String? = null,
            @SerializedName("Person_Firstname")
            var personFirstname: String? = null,
            @SerializedName("Person_Grp_Pict")
            var personGrpPict: Int? = null,
            @SerializedName("Person_Id")
            var personId: Int? = null,
            @SerializedName("Prod_Mgr_Flag")
            var prodMgrFlag: String? = null,
            @SerializedName("Prodtn_Flag")
            var prodtnFlag: String? = null,
            @SerializedName("Pur_Flag")
            var purFlag: String? = null,
            @SerializedName("Sale_Flag")
            var saleFlag: String? = null,
            @SerializedName("Sale_Mgr_Flag")
            var saleMgrFlag: String? = null,
            @SerializedName("Sale_Person_Flag")
            var salePersonFlag: String? = null,
            @SerializedName("Shop_Flag")
            var shopFlag: String? = null
        ) {
            // Each MDepPerson entry repeats Com_Id, Dep_Id, C_Dep_Id and Person_Id on its own,
            // apart from the same fields on its parent MPerson. Item_No is a Double, so a whole
            // number such as 3 is read as 3.0.
            data class MDepPerson(
                @SerializedName("C_Dep_Id")
                var cDepId: Int? = null,
                @SerializedName("Com_Id")
                var comId: Int? = null,
                @SerializedName("Dep_Id")
                var depId: Int? = null,
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("Person_Id")
                var personId: Int? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            )
        }
    }

}
