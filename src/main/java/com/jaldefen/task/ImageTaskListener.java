/*
 * Callback receiving a BaseImageTask together with the bitmap it produced.
 */
package com.jaldefen.task;

import android.graphics.Bitmap;

public interface ImageTaskListener {
	public void onPostExecute(BaseImageTask task,Bitmap bitmap);
}
