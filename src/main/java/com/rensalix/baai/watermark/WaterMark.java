/*
 * Composes a new ARGB_8888 bitmap the size of a base image, with a second image drawn over it,
 * either centered or on the left.
 */
package com.rensalix.baai.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class WaterMark {

	public static Bitmap createBitmap(Bitmap background, Bitmap can) {
		// 返回该图片
		Bitmap newb = null;
		// A null overlay gives null; the background is not checked.
		if (can == null) {
			return newb;
		}
		int bw = background.getWidth();
		int bh = background.getHeight();
		int w = can.getWidth();
		int h = can.getHeight();

		newb = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);

		cv.drawBitmap(background, 0, 0, null);

		// Integer division centers it: a 100x80 background and a 20x10 overlay put it at (40, 35).
		cv.drawBitmap(can, (bw - w) / 2, (bh - h) / 2, null);

		cv.save(Canvas.ALL_SAVE_FLAG);
		// 存储新合成的图片
		cv.restore();

		return newb;
	}

	public static Bitmap createBitmap(Bitmap src, Bitmap watermark, boolean isLB) {
		// 返回该图片
		Bitmap newb = null;
		if (src == null) {
			return newb;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark.getWidth();
		int wh = watermark.getHeight();

		newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);

		cv.drawBitmap(src, 0, 0, null);
		if (isLB) {
			// The mark sits 10 px from the left and bottom edges: h 100 and wh 20 give y 70.
			cv.drawBitmap(watermark, 10, h-wh-10, null);
		}else {
			cv.drawBitmap(watermark, 0, ((h-wh)/2), null);
		}
		
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newb;
	}
}
