/*
 * Tests the QR scanning path: the main activity asks for the camera, starts QrCodeActivity, the
 * scanner reads a camera frame, and its result goes back to the main activity, which saves a
 * ticket and opens the record tab. The camera image is a PNG file whose path is put in the
 * "camera.frame.file" system property before the scanner starts, and frame draws that PNG from a
 * QR code with ZXing. startScanner builds the scanner from the recorded intent and fires its
 * surface callbacks by hand. scan then waits for the scanner to finish and hands its result to the
 * main activity. NATIVE graphics mode lets the guide's pixels be read back from a real bitmap.
 */
package dradatra.lottery.tickets

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import dradatra.lottery.AppStart
import dradatra.lottery.MainActivity
import dradatra.lottery.R
import dradatra.lottery.list.fragment.LottoQrCodeFragment
import dradatra.lottery.list.tools.QrCodeActivity
import dradatra.lottery.list.viewpager.LottoPagerFragment
import dradatra.lottery.tickets.Screens.rows
import dradatra.lottery.tickets.Screens.ticketCount
import dradatra.lottery.tickets.Screens.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTicketTest {

    /**
     * Encoded into the first test's frame and expected back unchanged as the data of the scan
     * result.
     */
    private val url = "http://m.dhlottery.co.kr/?v=1147m010207112426m0102030405060000000001"

    /** A camera frame: the QR code of [text], or a blank page when null. */
    private fun frame(text: String?): String {
        // 400 by 400 pixels; every QR module is painted black (0) and everything else white.
        val image = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        // The matrix is asked for at the image's own size, so matrix.get(x, y) maps to pixel (x,
        // y) one to one.
        val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 400, 400) }
        // With a null text the matrix is null, so matrix?.get gives null rather than true and
        // every pixel is white.
        for (x in 0 until 400) for (y in 0 until 400) image.setRGB(x, y, if (matrix?.get(x, y) == true) 0 else 0xFFFFFF)
        // Returns the path of a temp PNG that is deleted when the JVM exits.
        return File.createTempFile("frame", ".png").also { ImageIO.write(image, "png", it); it.deleteOnExit() }.path
    }

    /** Starts the scanner that MainActivity asked for and lets its surface come up. */
    private fun startScanner(main: MainActivity): ActivityController<QrCodeActivity> {
        // Reading nextStartedActivityForResult consumes the request; the class check fails early
        // if the main activity started something other than the scanner.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(QrCodeActivity::class.java.name, request.intent.component!!.className)
        val scanner = Robolectric.buildActivity(QrCodeActivity::class.java, request.intent).setup()
        val surface = scanner.get().findViewById<SurfaceView>(R.id.surface_view)
        // Robolectric's fake holder never creates a surface on its own, so surfaceCreated is
        // called on each registered callback here.
        shadowOf(surface).fakeSurfaceHolder.let { holder -> holder.callbacks.forEach { it.surfaceCreated(holder) } }
        return scanner
    }

    /** Runs the scanner until it has read a code and hands its result back to MainActivity. */
    private fun scan(main: MainActivity): ShadowActivity {
        val scanner = startScanner(main)
        // The scanner finishes once it has read a code; waitUntil fails after about 5 s of
        // polling.
        waitUntil { scanner.get().isFinishing }
        // The shadow is read before destroy so that its result code and result intent can still be
        // returned.
        val result = shadowOf(scanner.get())
        scanner.pause().stop().destroy()
        // Robolectric does not pass results between activities, so the scanner's result is
        // delivered to the main activity by hand with the request intent.
        shadowOf(main).receiveResult(scanner.intent, result.resultCode, result.resultIntent)
        return result
    }

    @Before
    fun fresh() = AppStart.fresh()

    @Test
    fun scannedTicketIsSavedAndTheRecordTabShows() {
        // Set before launch so that the scanner opened later reads this frame.
        System.setProperty("camera.frame.file", frame(url))
        // Granted, so the start's notification request shows no guide of its own.
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppStart.launch().use { controller ->
            val main = controller.get()
            // Starts on the second main tab so that the later asserts show the save moving the app
            // back to tab 0.
            main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
            AppStart.idle()

            main.findViewById<View>(R.id.menu_camera).performClick()
            AppStart.idle()
            // Without the camera permission, the camera click first shows a guide explaining the
            // request.
            val guide = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(main.getString(R.string.required_to_scan_qr_code), guide.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
            guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            AppStart.idle()
            val asked = shadowOf(main).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
            shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
            // Granting the permission in the shadow does not call back, so the grant is delivered
            // by hand with the request code the activity used.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            AppStart.idle()

            val result = scan(main)
            assertEquals(Activity.RESULT_OK, result.resultCode)
            assertEquals(url, result.resultIntent.dataString)
            // The ticket is saved after the result is handled, so the count is polled.
            waitUntil { ticketCount() == 1 }

            assertEquals(0, main.findViewById<ViewPager2>(R.id.main_view_pager).currentItem)
            // After saving, the main pager is on page 0 and the inner lotto pager on index 3, the
            // ticket record.
            assertEquals(3, Screens.page<LottoPagerFragment>(main).requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem)
            val recycler = Screens.recycler(Screens.page<LottoQrCodeFragment>(main))
            // The saved ticket shows as one row of view type 1.
            waitUntil { rows(recycler, 1).size == 1 }
        }
    }

    @Test
    fun scannedCodesThatAreNoTicketSaveNothing() {
        // Both permissions are granted up front, so the camera click starts the scanner with no
        // guide dialog.
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        AppStart.launch().use { controller ->
            val main = controller.get()
            // No digits after "=" makes parseUrl throw; digits without a game would be a ticket with no games.
            for (code in listOf("https://example.org/hello", "https://shop.example/item?id=20261217")) {
                // Each code gets its own frame file, and the property is replaced before the
                // camera click that starts the scanner.
                System.setProperty("camera.frame.file", frame(code))
                main.findViewById<View>(R.id.menu_camera).performClick()
                AppStart.idle()
                // The scanner still finishes and returns a result, because a QR code was read;
                // only the save must fail.
                scan(main)
                // Polls for a fixed 250 ms instead of using waitUntil, because a count of 0 is
                // already true before any save could happen.
                repeat(5) { Thread.sleep(50); AppStart.idle() }
                assertEquals(0, ticketCount())
            }
            assertEquals(3, Screens.page<LottoPagerFragment>(main).requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem)
        }
    }

    @Test
    fun frameWithoutQrCodeSavesNothingAndTheScannerStays() {
        System.setProperty("camera.frame.file", frame(null))
        shadowOf(AppStart.app).grantPermissions(Manifest.permission.CAMERA)
        AppStart.launch().use { controller ->
            val main = controller.get()
            main.findViewById<View>(R.id.menu_camera).performClick()
            AppStart.idle()
            val scanner = startScanner(main)
            // About one second of polling on a blank frame; the scanner must still be open at the
            // end.
            repeat(10) { Thread.sleep(100); AppStart.idle() }
            assertFalse(scanner.get().isFinishing)
            // The guide dims all but its square on every draw, not only the first.
            val guide = scanner.get().findViewById<View>(R.id.guide_view)
            repeat(2) {
                // Each pass draws the guide into a fresh bitmap; pixel (0, 0) lies outside the
                // square, so it must have alpha 170 every time.
                val picture = Bitmap.createBitmap(guide.width, guide.height, Bitmap.Config.ARGB_8888)
                guide.draw(Canvas(picture))
                assertEquals(170, Color.alpha(picture.getPixel(0, 0)))
            }
            // Torn down by hand because the scanner never finishes on its own.
            scanner.pause().stop().destroy()
            assertEquals(0, ticketCount())
        }
    }
}
