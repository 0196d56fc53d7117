// Stand-in for Mobile Vision's detector (not served here): frames come from CameraSource as bitmaps.
package com.google.android.gms.vision

import android.graphics.Bitmap
import android.util.SparseArray

abstract class Detector<T> {
    @Volatile
    private var processor: Processor<T>? = null

    fun setProcessor(processor: Processor<T>) {
        this.processor = processor
    }

    fun release() {
        processor?.release()
        processor = null
    }

    protected abstract fun detect(frame: Bitmap): SparseArray<T>

    internal fun receiveFrame(frame: Bitmap) {
        val processor = processor ?: return
        processor.receiveDetections(Detections(detect(frame)))
    }

    interface Processor<T> {
        fun release()
        fun receiveDetections(detections: Detections<T>)
    }

    class Detections<T>(val detectedItems: SparseArray<T>)
}
