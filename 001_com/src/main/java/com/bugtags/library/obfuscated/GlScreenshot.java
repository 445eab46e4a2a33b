package com.bugtags.library.obfuscated;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the current GL framebuffer into a JPEG file.
 */
public class GlScreenshot {


	/**
	 * Saves the GL content as a JPEG file at the given path.
	 * 
	 * @param filepath
	 *            the file path
	 */
	public static void saveScreenshot(GL10 gl, String filepath, int w, int h) {
		// Must run on the thread that owns the GL context, since it reads pixels from it.
		Bitmap bitmap = captureBitmap(w, h, gl);
		File cameraFile = new File(filepath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cameraFile);
			// Quality 80; write failures are printed and the bitmap is still recycled in finally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * From the given GL10 view, captures its content on a bitmap.
	 * 
	 * @param w
	 *            width of the view
	 * @param h
	 *            height of the view
	 * @param gl
	 *            OpenGL view to capture
	 * @return captured bitmap
	 */
	private static Bitmap captureBitmap(int w, int h, GL10 gl) {
		int screenshotSize = w * h;
		// Two buffers of w*h ints each, so memory grows with the full frame twice.
		int[] bitmapBuffer = new int[screenshotSize];
		int[] bitmapSource = new int[screenshotSize];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

		int offset1;
		int offset2;
		int texturePixel;
		int blue;
		int red;
		int pixel;

		for (int i = 0; i < h; i++) {
			offset1 = i * w;
			// GL rows start at the bottom, so row i is written to row h-1-i to flip the image
			// upright.
			offset2 = (h - i - 1) * w;
			for (int j = 0; j < w; j++) {
				texturePixel = bitmapBuffer[offset1 + j];
				// Swaps the bytes at bits 0-7 and 16-23, turning GL RGBA memory order into Android
				// ARGB ints; alpha and green stay in place.
				blue = (texturePixel >> 16) & 0xff;
				red = (texturePixel << 16) & 0x00ff0000;
				pixel = (texturePixel & 0xff00ff00) | red | blue;
				bitmapSource[offset2 + j] = pixel;
			}
		}
		return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
	}
}
