/*
 * Encodes a bitmap as full-quality PNG bytes in memory; the optional recycle happens after
 * compression, so the bytes are unaffected by it.
 */
package object.p2pipcam.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class UtilByWeiXin {

	/**
	 * PNG bytes of the bitmap, which is recycled afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
