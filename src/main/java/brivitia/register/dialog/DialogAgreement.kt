/*
 * Shows a full-screen dialog that fetches a document link from the server, shows it in a web view,
 * and records in the app's agreement preferences whether the user accepted or refused it. A single
 * flag, read from the arguments or the saved state, picks the mode. Agreement mode shows an accept
 * checkbox that unlocks the confirm button and uses one link. The other mode hides the checkbox,
 * leaves confirm enabled and uses a second link. viewCreated requests the link and loads it only
 * in the success callback, while the button events are wired straight away. Each dismiss is
 * reported to the host activity.
 */
package brivitia.register.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.PPTOSAdsDao
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.register.R
import brivitia.registerapi.RegisterFSPApi

class DialogAgreement : BaseDialogFragment() {
    val TAG_API_PP_TOS_Ads = "TAG_API_PP_TOS_Ads"

    /**
     * Defaults to true, so agreement mode is used when no arguments were set.
     */
    var isDialogAgreement = true

    /**
     * Set by the success callback and kept across re-creation, though viewCreated requests it
     * again every time.
     */
    var pdfUrl: String? = null

    var onDialogAgreementDismissListener: OnItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a fresh start the flag comes from the arguments built by newInstance. On re-creation
        // both values come from the saved bundle instead.
        if (savedInstanceState == null) {
            arguments?.let {
                isDialogAgreement = it.getBoolean("isDialogAgreement")
            }
        } else {
            isDialogAgreement = savedInstanceState.getBoolean("isDialogAgreement")
            pdfUrl = savedInstanceState.getString("pdfUrl")
        }

        // The as? cast yields null for an activity that does not implement the interface, and
        // dismissals then go unreported.
        onDialogAgreementDismissListener = try {
            activity as? OnItemClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling fragment must implement Callback interface")
        }
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        // Passes the fragment's dialog, which may be null.
        onDialogAgreementDismissListener?.onDialogAgreementDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("isDialogAgreement", isDialogAgreement)
        outState.putString("pdfUrl", pdfUrl)
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?) =
            inflater.inflate(
                    R.layout.dialog_agreement,
                    null)

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)

        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar)
        // With back presses and outside touches blocked, only the confirm and refuse buttons close
        // the dialog.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        val webSettings = this.view!!.findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true

        // In agreement mode, confirm starts read-only until the checkbox is ticked.
        if (isDialogAgreement) {
            this.view!!.findViewById<AppCompatCheckBox>(R.id.cbAccept).visibility =
                    View.VISIBLE
            this.view!!.findViewById<XButton>(R.id.btnConfirm).isReadOnly = true
        } else {
            this.view!!.findViewById<AppCompatCheckBox>(R.id.cbAccept).visibility =
                    View.GONE
            this.view!!.findViewById<XButton>(R.id.btnConfirm).isReadOnly = false

        }

        // The client and the load run only after a successful response. If context is null, no
        // request is made and this block never runs.
        getPPTOSAds {
            val webView = this.view!!.findViewById<WebView>(R.id.webView)

            // Every navigation inside the web view reloads the agreement document
            webView.webViewClient = object : WebViewClient() {
                // Returning true cancels every navigation and reloads the stored link, so the view
                // stays on the document.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                    view.loadUrl(pdfUrl)
                    return true
                }
            }
            this.view!!.findViewById<WebView>(R.id.webView).loadUrl(pdfUrl)

        }

        setEvent()
    }

    private fun getPPTOSAds(
            onNext: () -> Unit
    ) {
        // The progress indicator is dismissed only in alertSuccess.
        activity.showLoadingProgress(childFragmentManager)
        context?.let {
            RegisterFSPApi().getPPTOSAds(
                    it,
                    PPTOSAdsDao.Request(),
                    object : ApiAlertFragmentListener<PPTOSAdsDao.Response>(this, TAG_API_PP_TOS_Ads) {
                        override fun alertSuccess(
                                oResponse: ServiceResponse,
                                response: PPTOSAdsDao.Response?,
                                alert: BaseResponseAlert?,
                                grp: BaseCmdGrp3?
                        ) {
                            // For example, agreement mode takes pptosGLink, and the other mode
                            // takes adsGLink. Either is null when the response or its nested
                            // object is missing.
                            pdfUrl = if (isDialogAgreement) {
                                response?.pptosAdsResponse?.pptosGLink
                            } else response?.pptosAdsResponse?.adsGLink
                            activity.dismissLoadingProgress(childFragmentManager)

                            onNext()
                        }
                    }
            )
        }
    }

    fun setEvent() {
        this.view!!.findViewById<AppCompatCheckBox>(R.id.cbAccept).setOnCheckedChangeListener(
                object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Unticking the box makes confirm read-only again.
                        this@DialogAgreement.view!!.findViewById<XButton>(R.id.btnConfirm).isReadOnly = !isChecked
                    }
                }
        )
        this.view!!.findViewById<XButton>(R.id.btnConfirm).setOnXClickListener {
            // Stores acceptance for the current mode, persists it, then dismisses, which triggers
            // onDismiss.
            if (isDialogAgreement)
                XApp.instance?.agreementPreferences?.acceptAgreement = true
            else
                XApp.instance?.agreementPreferences?.acceptAdsGLink = true
            XApp.updateAgreementPreferences()
            dialog?.dismiss()
        }
        this.view!!.findViewById<XButton>(R.id.btnRefuse).setOnXClickListener {
            // Refuse dismisses first and then stores the refusal. Only in agreement mode does it
            // also finish the activity and remove its task.
            dialog?.dismiss()
            if (isDialogAgreement) {
                XApp.instance?.agreementPreferences?.acceptAgreement = false
                XApp.updateAgreementPreferences()
                activity?.finishAndRemoveTask()
            } else {
                XApp.instance?.agreementPreferences?.acceptAdsGLink = false
                XApp.updateAgreementPreferences()
            }

        }
    }

    interface OnItemClickListener {
        /**
         * The empty default body lets implementers skip this callback.
         */
        fun onDialogAgreementDismiss(dialog: Dialog?) {}
    }

    companion object {

        /**
         * Only the mode flag is passed in, because the link always comes from the server.
         */
        fun newInstance(
                isDialogAgreement: Boolean,
        ) = DialogAgreement().apply {
            arguments = Bundle().apply {
                putBoolean("isDialogAgreement", isDialogAgreement)
            }
        }
    }
}
