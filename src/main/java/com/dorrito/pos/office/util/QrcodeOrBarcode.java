package com.dorrito.pos.office.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

/**
 * Builds the images that the built-in printer prints under a ticket or parcel sticker: a QR
 * code, a strip with the code's text, the two joined, and the result as bytes.
 */
public class QrcodeOrBarcode {

    private static final int QR_SIZE = 300;
    private static final int INFO_HEIGHT = 40;

    /** QR code of the text, black on white, QR_SIZE pixels square. */
    public static Bitmap createQRCode(String strText) throws WriterException {
        BitMatrix objMatrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] arrPixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                arrPixels[y * QR_SIZE + x] = objMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(arrPixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }

    /** White strip as wide as the QR code with the text centred on it. */
    public static Bitmap createInfo(String strText) {
        Bitmap objBitmap = Bitmap.createBitmap(QR_SIZE, INFO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas objCanvas = new Canvas(objBitmap);
        objCanvas.drawColor(Color.WHITE);
        Paint objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        objPaint.setColor(Color.BLACK);
        objPaint.setTextSize(24);
        objPaint.setTextAlign(Paint.Align.CENTER);
        objCanvas.drawText(strText, QR_SIZE / 2f, INFO_HEIGHT / 2f - (objPaint.descent() + objPaint.ascent()) / 2, objPaint);
        return objBitmap;
    }

    /** The first bitmap with the second below it, both centred, on white. */
    public static Bitmap toConformBitmap(Bitmap bmpTop, Bitmap bmpBottom) {
        int intWidth = Math.max(bmpTop.getWidth(), bmpBottom.getWidth());
        Bitmap objBitmap = Bitmap.createBitmap(intWidth, bmpTop.getHeight() + bmpBottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas objCanvas = new Canvas(objBitmap);
        objCanvas.drawColor(Color.WHITE);
        objCanvas.drawBitmap(bmpTop, (intWidth - bmpTop.getWidth()) / 2f, 0, null);
        objCanvas.drawBitmap(bmpBottom, (intWidth - bmpBottom.getWidth()) / 2f, bmpTop.getHeight(), null);
        return objBitmap;
    }

    /** The bitmap as PNG bytes, the form the built-in printer's printBitmap_bDate takes. */
    public static byte[] getPrintQRcodeByteArray(Bitmap objBitmap) {
        ByteArrayOutputStream objStream = new ByteArrayOutputStream();
        objBitmap.compress(Bitmap.CompressFormat.PNG, 100, objStream);
        return objStream.toByteArray();
    }
}
