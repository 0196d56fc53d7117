/*
 * Scans a QR code with the back camera and returns its text as the data URI of the activity
 * result. onCreate builds a detector limited to QR codes and attaches the processor. It sizes the
 * camera source and the root view to a 4:3 preview derived from the shorter screen side, and
 * registers a surface callback that starts the camera once the surface exists and stops it when
 * the surface goes away. Detections arrive off the UI thread and are posted back to it before
 * finishing. onDestroy releases the detector and camera and unregisters the callback, while the
 * companion parseUrl turns a scanned URL into a LottoQrCode record.
 */
package dradatra.lottery.list.tools

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.WindowCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException
import java.util.Calendar
import dradatra.library.tools.Log
import dradatra.library.tools.getScreenSize
import dradatra.library.tools.substring
import dradatra.lottery.BaseActivity
import dradatra.lottery.R
import dradatra.lottery.list.database.LottoQrCode
import dradatra.lottery.list.view.PunchView
import dradatra.lottery.tools.ad.InterstitialAdLoader

class QrCodeActivity : BaseActivity(R.layout.activity_qr_code) {

    override val isSupportDarkMode = false

    // Hands the first detected QR code back to the caller and closes the scanner
    private val barcodeProcessor = object : Detector.Processor<Barcode> {

        override fun release() {
        }

        override fun receiveDetections(detections: Detector.Detections<Barcode>) {
            val barcodes = detections.detectedItems
            // Frames with no code are ignored, and when several codes are seen only the first item
            // is used.
            if (barcodes.size() == 0) return
            val url = barcodes.valueAt(0).displayValue ?: return
            log.d { "receiveDetections() - $url" }
            runOnUiThread {
                // Several detection callbacks can be queued before finish takes effect, so this
                // check makes sure the result is set and finish is called only once.
                if (isFinishing) return@runOnUiThread
                setResult(RESULT_OK, Intent().setData(Uri.parse(url)))
                finish()
            }
        }
    }

    private lateinit var barcodeDetector: BarcodeDetector
    private lateinit var cameraSource: CameraSource
    private lateinit var surfaceView: SurfaceView

    private val surfaceHolderCallback = object : SurfaceHolder.Callback {

        override fun surfaceCreated(holder: SurfaceHolder) {
            log.d { "surfaceCreated()" }
            // The camera needs a live surface, so starting is deferred to this callback; an
            // IOException is only logged and leaves the preview blank.
            try {
                cameraSource.start(holder)
            } catch (e: IOException) {
                log.e { "surfaceCreated() - $e" }
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            log.d { "surfaceDestroyed()" }
            cameraSource.stop()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back shows an interstitial ad and finishes without calling setResult, so the
                // caller receives the default canceled result.
                InterstitialAdLoader.getInstance(this@QrCodeActivity).show()
                finish()
            }
        })

        // Content is drawn edge to edge behind the system bars, and the black background set below
        // fills any area outside the preview.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()

        barcodeDetector.setProcessor(barcodeProcessor)

        val screenSize = getScreenSize()
        val previewSize = getOptimalPreviewSize(screenSize.width, screenSize.height, resources.configuration.orientation)
        val previewWidth = previewSize.width
        val previewHeight = previewSize.height

        log.d { "onCreate() - previewWidth: $previewWidth, previewHeight: $previewHeight" }

        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setRequestedPreviewSize(previewWidth, previewHeight)
            .setAutoFocusEnabled(true)
            .build()

        surfaceView = findViewById(R.id.surface_view)
        surfaceView.holder.addCallback(surfaceHolderCallback)

        findViewById<View>(android.R.id.content).setBackgroundColor(Color.BLACK)

        // The root view takes the same width and height that were requested for the camera
        // preview.
        findViewById<View>(R.id.root_view).apply {
            val params = layoutParams
            params.width = previewWidth
            params.height = previewHeight
            layoutParams = params
        }

        // The guide overlay is sized against the same preview dimensions as the root view.
        findViewById<PunchView>(R.id.guide_view).setPunchSize(0.65f, previewWidth, previewHeight)
    }

    override fun onDestroy() {
        log.d { "onDestroy()" }
        barcodeDetector.release()
        cameraSource.release()
        surfaceView.holder.removeCallback(surfaceHolderCallback)

        super.onDestroy()
    }

    /**
     * Example: a portrait screen of 1080x2340 gives a standard width of 1080 and a height of
     * 1080*4/3 = 1440, so the result is 1080x1440; in landscape it becomes 1440x1080. The integer
     * division truncates.
     */
    private fun getOptimalPreviewSize(screenWidth: Int, screenHeight: Int, orientation: Int): Size {
        val standardWidth = if (screenWidth < screenHeight) screenWidth else screenHeight
        val standardHeight = standardWidth * 4 / 3

        return if (orientation == Configuration.ORIENTATION_PORTRAIT)
            Size(standardWidth, standardHeight)
        else Size(standardHeight, standardWidth)
    }

    companion object {
        private val log = Log(QrCodeActivity::class.java.simpleName)

        /**
         * All non-digits are stripped from the part picked by substring("="). The first four
         * digits become gameOrder, so fewer than four digits throws. The rest is cut into 12-digit
         * groups, all-zero groups are skipped, and the kept groups are joined with spaces. Because
         * the loop runs only while more than 12 digits remain, the final chunk of at most 12
         * digits is never added. For example, 36 digits after the order yield two groups.
         */
        fun parseUrl(url: String): LottoQrCode {
            val digits = url.substring("=").replace(Regex("\\D+"), "")
            val order = digits.substring(0, 4).toInt()
            val numberList = StringBuilder()
            var rest = digits.substring(4)
            while (rest.length > 12) {
                val group = rest.substring(0, 12)
                if ("000000000000" != group) {
                    numberList.append(group).append(" ")
                }
                rest = rest.substring(12)
            }

            return LottoQrCode().apply {
                timeStamp = Calendar.getInstance()
                gameOrder = order
                numbers = numberList.toString().trim()
                this.url = url
            }.also { log.d { "parseUrl() - $it" } }
        }
    }
}
