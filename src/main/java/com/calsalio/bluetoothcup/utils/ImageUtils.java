/*
 * Bitmap helpers that snapshot a view, start a crop, mask to a circle and blur. Each one builds a
 * new ARGB_8888 bitmap and leaves its input bitmap unchanged.
 */
package com.calsalio.bluetoothcup.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

public class ImageUtils {

	/** The laid-out view drawn into a new bitmap. */
	public static Bitmap getViewBitmap(View view) {
		// createBitmap throws IllegalArgumentException for a width or height of 0, so the view
		// must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Starts the system crop, square, returning the bitmap as extra "data" to request code 3. */
	public static void startPicCut(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// The result arrives in this activity's onActivityResult under request code 3, as a 150 x
		// 150 bitmap.
		activity.startActivityForResult(intent, 3);
	}

	/** The largest centred circle of the bitmap, transparent outside. */
	public static Bitmap toRoundBitmap(Bitmap bm) {
		int size = Math.min(bm.getWidth(), bm.getHeight());
		// For example 300 x 200 gives size 200, left 50 and top 0, so the middle 200 x 200 square
		// is used.
		int left = (bm.getWidth() - size) / 2, top = (bm.getHeight() - size) / 2;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is drawn first; SRC_IN then keeps bitmap pixels only where the circle
		// is, with an anti-aliased edge.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** A blurred copy: three box-blur passes over a quarter-size copy. */
	public static Bitmap BoxBlurFilter(Bitmap bm) {
		// For example 1000 x 600 becomes 250 x 150, at least 1 x 1. The result stays at quarter
		// size, and the caller scales it.
		int w = Math.max(1, bm.getWidth() / 4), h = Math.max(1, bm.getHeight() / 4);
		int[] a = new int[w * h], b = new int[w * h];
		Bitmap.createScaledBitmap(bm, w, h, true).getPixels(a, 0, w, 0, 0, w, h);
		for (int i = 0; i < 3; i++) {
			// Each call blurs rows and writes them transposed, so the second call (w and h
			// swapped) blurs the original columns and puts a back into w x h row order. Three such
			// pairs approximate a Gaussian blur.
			blurRows(a, b, w, h, 4);
			blurRows(b, a, h, w, 4);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(a, 0, w, 0, 0, w, h);
		return out;
	}

	// Averages each row of in (w x h) over +-r pixels and writes the result transposed to out.
	private static void blurRows(int[] in, int[] out, int w, int h, int r) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int sa = 0, sr = 0, sg = 0, sb = 0, n = 0;
				// The window is clipped at the edges, and n counts only the pixels summed; for
				// example x = 0 with r = 4 averages 5 pixels.
				for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++, n++) {
					int p = in[y * w + k];
					// The unsigned shift keeps alpha in 0 to 255 instead of going negative for
					// opaque pixels.
					sa += p >>> 24;
					sr += (p >> 16) & 0xFF;
					sg += (p >> 8) & 0xFF;
					sb += p & 0xFF;
				}
				// Index x * h + y stores row y, column x at row x, column y of an h-wide layout,
				// which is the transpose; division truncates.
				out[x * h + y] = (sa / n) << 24 | (sr / n) << 16 | (sg / n) << 8 | sb / n;
			}
		}
	}
}
