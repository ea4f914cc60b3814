/*
 * Provides a base screen for barcode entry that works either with text typed or sent into the
 * edtBarcode field, or with the camera through a BarcodeDetector feeding a CameraSource shown in
 * cameraView. isScanner selects the mode. Camera setup takes two passes: startCamera builds the
 * detector and source and registers a surface callback, and surfaceCreated calls it again to post
 * the delayed start. Each barcode, whether from the Enter key, IME done, the input's right button
 * or a camera detection, ends in the subclass's scanBarcode. isBarcodeDetector blocks further
 * camera detections until enableSound releases it after SCAN_DELAY.
 */
package brivitia.common.fragment

import android.Manifest
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Menu
import android.view.SurfaceHolder
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_base_scan.*
import brivitia.common.R
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getFonts
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView

abstract class BaseScanFragment: BaseFragmentX() {

    /**
     * Request code for the camera permission; onRequestPermissionsResult matches it and answers
     * any other code by popping the fragment stack.
     */
    val REQUEST_CODE_CAMERA = 99

    /**
     * Built lazily by startCamera and set back to null by releaseCamera, so the next camera start
     * rebuilds it with a new detector.
     */
    private var cameraSource: CameraSource? = null

    /**
     * Kept so releaseCamera can invoke and unregister the same callback it added to cameraView's
     * holder.
     */
    private var callBackCamera: SurfaceHolder.Callback? = null

    private var barcodeDetector: BarcodeDetector? = null

    /**
     * Holds only the delayed camera start, so onStop can clear it without touching the tasks
     * posted on the separate Handler instances used elsewhere.
     */
    private val cameraHandler = Handler()

    var menu: Menu? = null

    /**
     * True means barcode entry through edtBarcode only, with the camera hidden; startCamera and
     * the detection processor both do nothing while it is set.
     */
    var isScanner = true

    /**
     * Lock against repeated camera detections: set when a code is taken, and cleared only
     * SCAN_DELAY after setBarcodeNotDetector(false), so the many frames showing one barcode yield
     * a single scan.
     */
    var isBarcodeDetector = false

    override fun onStart() {
        super.onStart()
        // In scanner mode, the default, this returns at once without asking for the camera
        // permission.
        startCamera()
    }

    override fun onStop() {
        super.onStop()
        // A camera start still pending is cancelled; onStart posts it again.
        cameraHandler.removeCallbacksAndMessages(null)
        stopCamera()
    }

    private fun initialViewHeader(){
        textView_Header.visibility = showValueHeader()
        textView_SubHeader.visibility = showValueSubHeader()
    }

    private fun initialViewFooter(){
        // The size getters return pixel dimensions from resources, so the unit has to be
        // COMPLEX_UNIT_PX to avoid scaling them a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize())
        tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSubTitleTextSize())

        tvTitle.setTextColor(getTitleTextColor())
        tvSubTitle.setTextColor(getSubTitleTextColor())
        tvTitle.typeface = getTitleTypeface()
        tvSubTitle.typeface = getSubTitleTypeface()

        clFooter.visibility = showValueFooter()
        tvTitle.visibility = showValueTitle()
        tvSubTitle.visibility = showValueSubTitle()

        constraint_Qty.visibility = showValueClQty()
        tvSummary.text = getTextFooterButton()
    }

    open fun getTitleTextSize(): Float{
        return mActivity.resources.getDimension(R.dimen.font18)
    }

    open fun getSubTitleTextSize(): Float{
        return mActivity.resources.getDimension(R.dimen.font24)
    }

    open fun getTitleTextColor(): Int{
        return ContextCompat.getColor(mActivity, R.color.color2)
    }

    open fun getSubTitleTextColor(): Int{
        return ContextCompat.getColor(mActivity, R.color.color2)
    }

    open fun getTitleTypeface(): Typeface?{
        return mActivity.getFonts(R.font.prompt)
    }

    open fun getSubTitleTypeface(): Typeface?{
        return mActivity.getFonts(R.font.prompt_bold)
    }

    /**
     * Each visibility getter returns a View visibility constant, and all of them default to
     * VISIBLE.
     */
    open fun showValueHeader():Int{
        return View.VISIBLE
    }

    open fun showValueSubHeader():Int{
        return View.VISIBLE
    }

    open fun showValueFooter():Int{
        return View.VISIBLE
    }

    open fun showValueTitle():Int{
        return View.VISIBLE
    }

    open fun showValueClQty():Int{
        return View.VISIBLE
    }

    open fun showValueSubTitle():Int{
        return View.VISIBLE
    }

    abstract fun notifyAdapter(adapter: RecyclerView.Adapter<*>)

    fun getRecycleView():RecyclerView{
        return recyclerView
    }

    open fun getTextFooterButton(): String{
        return getString(R.string.summary)
    }

    fun setValueFooter(title: String, subTitle: String){
        tvTitle.text = title
        tvSubTitle.text = subTitle
    }

    /**
     * Gates the OK card: the click listener set in setWidgetEvent forwards to
     * setOnMcvOKClickListener only while tvSummary is enabled, and the card colour shows that
     * state.
     */
    fun enableSummary(enable: Boolean){
        tvSummary.isEnabled = enable
        if(enable){
            mcvOK.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.color3))
        }
        else{
            mcvOK.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.color7))
        }
    }

    /**
     * Releases the camera and drops the surface callback, then nulls cameraSource so a later
     * startCamera goes through the full build pass again; a NullPointerException along the way is
     * only printed.
     */
    private fun releaseCamera(){
        try{
            cameraSource?.release()
            callBackCamera?.surfaceDestroyed(cameraView.holder)
            cameraView.holder.removeCallback(callBackCamera)
            cameraSource = null
        }
        catch (e:NullPointerException){
            e.printStackTrace()
        }
    }

    /**
     * Has a side effect: when the permission is missing, or there is no context, it starts the
     * permission request and returns false, and the camera start resumes from
     * onRequestPermissionsResult.
     */
    private fun isGrantedCameraPermission():Boolean{
        context?.let {
            if(ContextCompat.checkSelfPermission(it,Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED){
                return true
            }
        }
        requestPermissions(arrayOf(Manifest.permission.CAMERA),REQUEST_CODE_CAMERA)
        return false
    }

    override fun onResume() {
        super.onResume()
        // Focus goes to edtBarcode so input from a hardware scanner or keyboard lands there; the
        // scan sound is turned off while the fragment is resumed and turned back on in onPause.
        requireView().findViewById<XInputText>(R.id.edtBarcode).requestFocus()

        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(mActivity)
    }

    override fun onPause() {
        super.onPause()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(mActivity)
    }

    /**
     * A null argument becomes an empty string before it reaches the view.
     */
    fun setValueHeader(header: String?= "",subHeader: String? = "") {
        textView_Header.text = header ?: ""
        textView_SubHeader.text = subHeader ?: ""
    }

    private fun startCamera() {
        // The order of the checks matters: the permission check, which may request the permission,
        // runs only in camera mode.
        if(!isScanner && isGrantedCameraPermission()){
            // First pass: build everything and return. The actual start comes from surfaceCreated
            // calling back into this method once cameraSource is set.
            if(cameraSource == null){
                barcodeDetector = BarcodeDetector.Builder(mActivity)
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build()
                cameraSource = CameraSource.Builder(mActivity,barcodeDetector)
                    .setRequestedPreviewSize(1280,640)
                    .setAutoFocusEnabled(true)
                    .build()
                // The camera is started once the preview surface exists
                callBackCamera = object : SurfaceHolder.Callback{
                    override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {

                    }
                    override fun surfaceCreated(p0: SurfaceHolder) {
                        startCamera()
                    }
                    override fun surfaceDestroyed(p0: SurfaceHolder) {
                        stopCamera()
                    }
                }
                cameraView.holder.addCallback(callBackCamera)
                barcodeDetector?.setProcessor(
                    object : Detector.Processor<Barcode> {
                        override fun release() {

                        }

                        // Runs on the detector's thread, not the UI thread. The lock is taken here
                        // before posting, so frames that arrive while the UI work is queued are
                        // ignored. Only the first item, valueAt(0), is put into edtBarcode before
                        // scanBarcode runs on the UI thread.
                        override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                            if(!isBarcodeDetector && !isScanner){
                                val detectedItems = detections?.detectedItems
                                if(detectedItems != null && detectedItems.size() > 0){
                                    setBarcodeNotDetector(true)
                                    mActivity!!.runOnUiThread(object :Runnable{
                                        override fun run() {
                                            requireView().findViewById<XInputText?>(R.id.edtBarcode).also {
                                                if(it != null){
                                                    it.setText(detectedItems.valueAt(0)?.displayValue)
                                                }
                                            }

                                            scanBarcode()
                                        }
                                    })
                                }
                            }
                        }
                    }
                )
                return
            }
            // The delay matches SCAN_DELAY. Any start failure, an IOException too, switches back to
            // scanner mode and shows the camera error dialog.
            cameraHandler.postDelayed({
                try{
                    cameraSource?.start(cameraView.holder)
                }
                catch (e:Exception) {
                    showCameraOrScanner(true)
                    AlertIntervalDialog.Builder()
                        .setMessage(
                            getString(R.string.camera_error)
                        )
                        .show(childFragmentManager)
                    showCameraOrScanner(true)
                }
            },AlertSoundScanBarcodeUtil.SCAN_DELAY)
        }
    }

    override fun onViewReCreated() {
        initialViewHeader()
        initialViewFooter()
        notifyDataItemScanSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The camera source and callback are tied to cameraView's holder, so they are released
        // together with the view.
        releaseCamera()
    }

    private fun stopCamera(){
        cameraSource?.stop()
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_base_scan
    }

    /**
     * Stores the mode and the detection lock under the keys that restoreInstanceState reads back;
     * a null bundle saves nothing.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.putBoolean("isScanner",isScanner)
        savedInstanceState?.putBoolean("isBarcodeDetector",isBarcodeDetector)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        isScanner = savedInstanceState.getBoolean("isScanner")
        isBarcodeDetector = savedInstanceState.getBoolean("isBarcodeDetector")
        // A restored lock is released after SCAN_DELAY so camera detection can resume.
        if(isBarcodeDetector){
            Handler().postDelayed({
                isBarcodeDetector = false
            },AlertSoundScanBarcodeUtil.SCAN_DELAY)
        }
    }

    override fun getTitleToolbar(): String {
        return getString(R.string.scan_barcode)
    }

    override fun initial() {
        initialViewHeader()
        initialViewFooter()
        notifyDataItemScanSetChanged()
    }

    abstract fun getAdapter():RecyclerView.Adapter<*>

    /**
     * The first call sets up the list once, with a vertical layout, the subclass properties and
     * the subclass adapter. Later calls let the subclass update the existing adapter through
     * notifyAdapter and then redraw every row.
     */
    fun notifyDataItemScanSetChanged(){
        if(recyclerView.adapter == null){
            setLinearVertical(recyclerView, mActivity)
            addRecyclerViewProperties(recyclerView)
            val adapter = getAdapter()
            addRecyclerViewAdapter(adapter)
            recyclerView.adapter = adapter
        }
        else{
            val adapter = recyclerView.adapter
            if(adapter is RecyclerView.Adapter<*>){
                notifyAdapter(adapter)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun setWidgetEvent() {
        requireView().findViewById<XInputText?>(R.id.edtBarcode).also {
            if(it != null){
                it.setOnXButtonRightInsideClickListener { v ->
                    scanBarcode()
                }
            }
        }
        requireView().findViewById<XInputText?>(R.id.edtBarcode).also {
            if(it != null){
                // A key-event Enter and IME done both run scanBarcode, but only the Enter key
                // takes the detection lock first, which also changes the flag that enableSound
                // passes on. Returning true consumes every editor action, including those that
                // trigger no scan.
                it.setOnXEditorActionListener { _, actionId, event ->
                    if(keyEnterDown(event) || actionIMEDone(actionId)){
                        if(keyEnterDown(event)){
                            setBarcodeNotDetector(true)
                        }
                        scanBarcode()
                    }
                    true
                }
            }
        }
        requireView().findViewById<XMaterialCardView>(R.id.mcvOK).also {
            it.setOnClickListener {
                // The view is looked up on each click, so the check reads tvSummary's current
                // enabled state.
                if(requireView().findViewById<XTextView>(R.id.tvSummary).isEnabled){
                    setOnMcvOKClickListener()
                }
            }
        }
    }

    abstract fun setOnMcvOKClickListener()

    abstract fun scanBarcode()

    /**
     * Returns an empty string when the field is missing or its text is null.
     */
    fun getBarcode():String{
        return requireView().findViewById<XInputText?>(R.id.edtBarcode)?.text ?: ""
    }

    /**
     * Releasing (false) is delayed by SCAN_DELAY and also dismisses the loading progress while the
     * fragment is added; locking (true) takes effect at once.
     */
    fun setBarcodeNotDetector(value: Boolean){
        if(!value){
            // Detection is allowed again only after the scan delay
            Handler().postDelayed({
                isBarcodeDetector = value
            },AlertSoundScanBarcodeUtil.SCAN_DELAY)
            if(isAdded){
                mActivity!!.dismissLoadingProgress(childFragmentManager)
            }
        }
        else{
            isBarcodeDetector = value
        }
    }

    /**
     * Ends a scan: plays the success or error sound with the current lock flag, resets the barcode
     * and quantity inputs, then schedules the lock release.
     */
    fun enableSound(value: Boolean){
        if(value){
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(mActivity!!,isBarcodeDetector)
        }
        else{
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(mActivity!!,isBarcodeDetector)
        }
        clearBarcode()
        clearInputIncrement()
        setBarcodeNotDetector(false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if(requestCode==REQUEST_CODE_CAMERA){
            // When granted, startCamera checks the permission again. Otherwise scanner mode is shown.
            if(grantResults.isNotEmpty() && grantResults[0] == PermissionChecker.PERMISSION_GRANTED){
                startCamera()
            }
            else{
                showCameraOrScanner(true)
            }
        }
        else {
            popStackFragment(0)
        }
    }

    fun clearBarcode(){
        requireView().findViewById<XInputText?>(R.id.edtBarcode).also {
            if(it != null){
                it.setText("")
            }
        }
    }

    fun clearInputIncrement(){
        requireView().findViewById<XInputNumberIncrementer>(R.id.inputIncrement).also {
            // Resets the quantity to its minimum, formatted with grouping and at most two decimals
            // rounded half up. A minValue of 1234.567 shows "1,234.57" and 1.0 shows "1". If
            // formatting fails, the text is left empty.
            it.text = ("${try{
                val numberFormat = DecimalFormat("#,###.##")
                numberFormat.roundingMode = RoundingMode.HALF_UP
                numberFormat.format(it.minValue)
            }
            catch (e:Exception){""}
            }")
        }
    }

    fun getInputIncrement():Double{
        val number = requireView().findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text
        return try{
            if(number.isNullOrEmpty()){
                1.0
            }
            else{
                // Grouping commas from the clearInputIncrement format are stripped before parsing,
                // so "1,234.57" becomes 1234.57. Empty or unparsable text falls back to a quantity
                // of 1.0.
                number.replace(",","").toDouble()
            }
        }
        catch (e:Exception){
            1.0
        }
    }

    abstract fun showCameraOrScannerMenu(showScanner:Boolean)

    /**
     * The subclass menu is updated first, then the views and isScanner. Switching to the camera
     * runs the permission check and may trigger a permission request. An IllegalStateException
     * from these calls is printed, and the menu change already made stays.
     */
    fun showCameraOrScanner(showScanner:Boolean){
        showCameraOrScannerMenu(showScanner)
        try {
            if(showScanner){
                isScanner = true
                cameraView.visibility = View.GONE
                cameraView_line.visibility = View.GONE
                imageView_Scanner.visibility = View.GONE
                // Only stops the preview: the source stays built, so switching back skips the
                // build pass and goes straight to the delayed start.
                stopCamera()
            }
            else{
                isScanner = false
                cameraView.visibility = View.VISIBLE
                cameraView_line.visibility = View.VISIBLE
                imageView_Scanner.visibility = View.VISIBLE
                startCamera()
            }
        }
        catch (e : IllegalStateException){
            e.printStackTrace()
        }
    }
}
