// Stand-in for the native jpegli JPEG encoder (JNI bridge, no .so available): encodes with Android's own JPEG encoder (Bitmap.compress).
package com.dalviria.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class JpegliCompressor {
    private JpegliCompressor() {}

    /** The same pixel budget as ImageCompressor.encodeBitmap (100,663,296 RGB bytes). */
    private static final long MAX_PIXELS = 100663296L / 3L;

    /**
     * Re-encodes a whole JPEG file at quality (percent). BitmapFactory keeps the stored,
     * unrotated pixels, so the caller may copy the Orientation tag unchanged. Returns null when
     * the input cannot be decoded or is over the pixel budget.
     */
    public static byte[] compress(byte[] jpeg, int quality) {
        if (jpeg == null || jpeg.length == 0) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        if ((long) bounds.outWidth * bounds.outHeight > MAX_PIXELS) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) return null;
        try {
            return encode(bitmap, quality);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Encodes packed 8-bit R,G,B pixels (row-major, width*height*3 bytes) at the quality that the
     * jpegli distance stands for. The chroma subsampling cannot be chosen with Android's encoder
     * and is ignored.
     */
    public static byte[] nativeCompressRgb(int width, int height, byte[] rgb, float distance, String subsampling) {
        if (width <= 0 || height <= 0 || rgb == null || rgb.length != (long) width * height * 3L) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            int[] row = new int[width];
            int offset = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    row[x] = 0xFF000000
                            | (rgb[offset] & 0xFF) << 16
                            | (rgb[offset + 1] & 0xFF) << 8
                            | (rgb[offset + 2] & 0xFF);
                    offset += 3;
                }
                bitmap.setPixels(row, 0, width, 0, y, width, 1);
            }
            return encode(bitmap, qualityForDistance(distance));
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Inverse of ImageCompressor's quality-to-distance map: q >= 30 maps to 0.1 + (100 - q) * 0.09
     * (distance up to 6.4), below that a quadratic.
     */
    static int qualityForDistance(float distance) {
        double d = distance;
        double q;
        if (d <= 0.1) {
            q = 100;
        } else if (d <= 6.4) {
            q = 100 - (d - 0.1) / 0.09;
        } else {
            double disc = 1.3225 - 0.0706666664 * (25.0 - d);
            q = disc <= 0 ? 30 : (1.15 - Math.sqrt(disc)) / 0.0353333332;
        }
        return (int) Math.max(1, Math.min(100, Math.round(q)));
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int q = Math.max(1, Math.min(100, quality));
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, q, out)) return null;
        byte[] bytes = out.toByteArray();
        return bytes.length == 0 ? null : bytes;
    }
}
