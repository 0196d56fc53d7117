// Stand-in for Mobile Vision's camera (a device): frames are the image file named by system property camera.frame.file.
package com.google.android.gms.vision

import android.content.Context
import android.graphics.BitmapFactory
import android.view.SurfaceHolder
import java.io.File
import java.io.IOException

class CameraSource private constructor(private val detector: Detector<*>) {
    private var thread: Thread? = null

    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        val path = System.getProperty("camera.frame.file") ?: throw IOException("No camera")
        val bytes = File(path).readBytes()
        val frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("Cannot decode $path")
        stop()
        thread = Thread {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    detector.receiveFrame(frame)
                    Thread.sleep(200)
                }
            } catch (e: InterruptedException) {
            }
        }.apply {
            isDaemon = true
            start()
        }
        return this
    }

    fun stop() {
        thread?.also { it.interrupt(); it.join() }
        thread = null
    }

    fun release() {
        stop()
    }

    class Builder(context: Context, private val detector: Detector<*>) {
        fun setFacing(facing: Int) = this
        fun setRequestedPreviewSize(width: Int, height: Int) = this
        fun setAutoFocusEnabled(autoFocusEnabled: Boolean) = this
        fun build() = CameraSource(detector)
    }

    companion object {
        const val CAMERA_FACING_BACK = 0
    }
}
