package brivitia.common.widget

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

/**
 * Shows the default camera in a surface that is always 4:3 portrait. The camera is opened when the
 * surface is created and released when it is destroyed.
 */
class XCameraPreview : SurfaceView, Camera.PreviewCallback, SurfaceHolder.Callback {

    companion object {
        val TAG = XCameraPreview::class.java.simpleName

        private const val PICTURE_SIZE_MAX_WIDTH = 1280
        private const val PREVIEW_SIZE_MAX_WIDTH = 640
        private const val ASPECT_RATIO = 0.75
    }

    private var mCamera: Camera? = null
    private var mHolder: SurfaceHolder? = null

    private var mIsLive = false
    private var mIsPreviewing = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun determineBestPictureSize(parameters: Camera.Parameters): Camera.Size {
        return determineBestSize(parameters.supportedPictureSizes, PICTURE_SIZE_MAX_WIDTH)
    }

    private fun determineBestPreviewSize(parameters: Camera.Parameters): Camera.Size {
        return determineBestSize(parameters.supportedPreviewSizes, PREVIEW_SIZE_MAX_WIDTH)
    }

    /**
     * Picks the widest size, no wider than widthThreshold, whose integer-divided sides match 4:3,
     * e.g. 640x480 gives 160 == 160.
     * If none match, the last listed size is used; an empty list throws.
     */
    private fun determineBestSize(sizes: List<Camera.Size>, widthThreshold: Int): Camera.Size {
        var bestSize: Camera.Size? = null
        for (size in sizes) {
            val isDesireRatio = size.width / 4 == size.height / 3 && size.width <= widthThreshold
            val isBetterSize = bestSize == null || size.width > bestSize.width
            if (isDesireRatio && isBetterSize) {
                bestSize = size
            }
        }

        return bestSize ?: sizes[sizes.size - 1]
    }

    private fun init(context: Context) {
        mHolder = holder
        mHolder!!.addCallback(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Height follows width at 3:4, rounded, e.g. a width of 720 gives 960. The height spec is
        // not consulted.
        val height = (width / ASPECT_RATIO + 0.5).toInt()
        setMeasuredDimension(width, height)
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (mIsPreviewing) {
            // The one-shot callback is re-armed on each frame for as long as the preview runs.
            camera.setOneShotPreviewCallback(this)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Does nothing until startCamera has made the camera live.
        if (mIsLive) {
            if (visibility == View.VISIBLE) {
                startCameraPreview()
            } else {
                stopCameraPreview()
            }
        }
    }

    fun startCamera() {
        // mIsLive keeps the camera from being opened twice.
        if (!mIsLive) {
            mIsPreviewing = false
            mCamera = Camera.open()

            // Bail out now if we couldn't access the camera.
            if (mCamera == null) {
                return
            }

            // If successfully accessed camera hardware, select best picture
            // and preview sizes to apply to camera.
            try {
                val cameraParams = mCamera!!.parameters
                val bestPreviewSize = determineBestPreviewSize(cameraParams)
                val bestPictureSize = determineBestPictureSize(cameraParams)

                cameraParams.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height)
                cameraParams.setPictureSize(bestPictureSize.width, bestPictureSize.height)

                // Apply the chosen sizes to the camera.
                mCamera!!.parameters = cameraParams
            } catch (e: RuntimeException) {
                // Camera failed to set parameters; accept defaults.
            }

            try {
                // Keep preview orientation in portrait mode only.
                mCamera!!.setDisplayOrientation(90)
                mCamera!!.setPreviewCallback(this)
                mCamera!!.setPreviewDisplay(mHolder)
                // Set only after the display is attached, because the start and stop methods
                // require it.
                mIsLive = true
            } catch (e: Exception) {
                mCamera!!.release()
                mCamera = null
            }

        }

    }

    fun startCameraPreview() {
        // Keeps an already running preview from being started again.
        if (mCamera != null && mIsLive && !mIsPreviewing) {
            mCamera!!.setPreviewCallback(this)
            mCamera!!.startPreview()
            mIsPreviewing = true
        }
    }

    fun stopCamera() {
        if (mCamera != null && mIsLive) {
            // The preview is stopped before release, and clearing the fields makes later calls do
            // nothing.
            mCamera!!.stopPreview()
            mCamera!!.release()
            mCamera = null
            mIsPreviewing = false
            mIsLive = false
        }
    }

    fun stopCameraPreview() {
        if (mCamera != null && mIsLive && mIsPreviewing) {
            mCamera!!.stopPreview()
            mIsPreviewing = false
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Stop the preview before re-attaching it to the changed surface.

        if (mHolder!!.surface == null || mCamera == null) {
            // Preview surface or camera does not exist.
            return
        }

        // The holder passed in here replaces the one taken at construction.
        mHolder = holder

        // Stop preview before making changes.
        try {
            mCamera!!.stopPreview()
        } catch (e: Exception) {
        }

        try {
            // Restart preview on the new surface.
            mCamera!!.setPreviewDisplay(mHolder)
            // The stop above leaves mIsPreviewing true, so a preview that was running resumes on
            // the new surface.
            if (mIsLive && mIsPreviewing) {
                mCamera!!.startPreview()
            }

        } catch (e: Exception) {
        }

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        startCamera()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopCamera()
    }

}
