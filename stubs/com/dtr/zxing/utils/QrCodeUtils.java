// Stand-in for the zxing demo helper com.dtr.zxing.utils.QrCodeUtils: a QR code written to an image file, on com.google.zxing:core.
package com.dtr.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {
    /**
     * Encodes content (UTF-8, margin 1) as a width x height black-on-white QR code and saves it at filePath:
     * JPEG when the path ends in .jpg/.jpeg, PNG otherwise. Returns whether the file was written.
     */
    public static boolean createQrImage(String content, int width, int height, String filePath) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            String lower = filePath.toLowerCase();
            Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                return bitmap.compress(format, 100, out);
            }
        } catch (WriterException | IOException e) {
            return false;
        }
    }
}
