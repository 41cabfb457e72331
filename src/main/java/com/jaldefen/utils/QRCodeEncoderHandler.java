/*
 * Turns text into QR or Code 128 barcode images: ZXing encodes the content into a BitMatrix, and a
 * shared helper paints that matrix black and white into a Bitmap. Encoding errors reach the caller
 * as WriterException.
 */
package com.jaldefen.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码、一维码(条形码)生成
 */
public class QRCodeEncoderHandler {

	private static QRCodeEncoderHandler instance;

	private QRCodeEncoderHandler() {
	}

	public static synchronized QRCodeEncoderHandler getInstance() {
		if (instance == null) {
			instance = new QRCodeEncoderHandler();
		}
		return instance;
	}

	/**
	 * 生成二维码(QR Code)
	 * @param content 编码内容
	 * @param width 期望宽度(像素)
	 * @param height 期望高度(像素)
	 */
	public Bitmap CreateTwoDCode(String content, int width, int height) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Sets UTF-8 so non-ASCII content such as Chinese text is encoded as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		return toBitmap(matrix);
	}

	/**
	 * 生成一维码(Code 128条形码)
	 * @param content 编码内容
	 * @param width 期望宽度(像素)，内容过长时实际宽度会更大
	 * @param height 条码高度(像素)
	 */
	public Bitmap CreateOneDCode(String content, int width, int height) throws WriterException {
		// No hints are passed here, so ZXing's defaults apply to Code 128.
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height);
		return toBitmap(matrix);
	}

	/**
	 * 把编码矩阵转成黑白位图，大小以矩阵为准
	 */
	private Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Row-major layout: with width 200, the pixel at x 5, y 3 sits at index 3*200+5 = 605.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Stride equals width because each run of width entries in pixels is exactly one bitmap
		// row.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
