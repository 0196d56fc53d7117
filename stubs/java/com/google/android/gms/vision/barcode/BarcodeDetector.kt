// Stand-in for Mobile Vision's barcode detector (not served here): reads QR codes with zxing.
package com.google.android.gms.vision.barcode

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import com.google.android.gms.vision.Detector
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class Barcode(@JvmField val displayValue: String?) {
    companion object {
        const val QR_CODE = 256
    }
}

class BarcodeDetector private constructor() : Detector<Barcode>() {
    override fun detect(frame: Bitmap): SparseArray<Barcode> {
        val barcodes = SparseArray<Barcode>()
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val source = RGBLuminanceSource(frame.width, frame.height, pixels)
        try {
            barcodes.put(0, Barcode(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text))
        } catch (e: ReaderException) {
        }
        return barcodes
    }

    class Builder(context: Context) {
        fun setBarcodeFormats(format: Int) = this
        fun build() = BarcodeDetector()
    }
}
