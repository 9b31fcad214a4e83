/*
 * Decodes a fixed set of drawable resources once and keeps each as both a Bitmap and a Drawable
 * under a string key, so later lookups need no decoding. The wink images are stored as wink1 to
 * wink8 and the two bubbles as rBubble and lBubble. A lookup for a key that was never loaded
 * returns null.
 */
package com.cydanex.wink.images;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cydanex.wink.R;

import java.util.Hashtable;

public class BitmapHolder {
	private Hashtable<String, Bitmap> bitmaps = new Hashtable<String, Bitmap>();
	private Hashtable<String, Drawable> drawables = new Hashtable<String, Drawable>();
	private Resources res;
	
	public BitmapHolder (Resources res) {
		this.res = res;
	}
	
	public void loadWinkBitmaps() {
		// Runs 1 to 8 inclusive, the numbers ImageManager.getWinkResource maps to drawables.
		for (int i = 1; i <= 8; i++) {
			loadBitmap("wink" + i, ImageManager.getWinkResource(i));
		}
	}
	
	public void loadBubbleBitmaps() {
		loadBitmap("rBubble", R.drawable.globo_der);
		loadBitmap("lBubble", R.drawable.globo_izq);
	}
	
	public Bitmap getBitmap(String key) {
		return bitmaps.get(key);
	}
	
	public Drawable getDrawable(String key) {
		return drawables.get(key);
	}
	
	private void loadBitmap(String key, int resource) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, resource);
		// The Drawable wraps the same decoded Bitmap, and both tables are filled together, so each
		// key is in both or in neither.
		Drawable drawable = new BitmapDrawable(res, bitmap);
		bitmaps.put(key, bitmap);
		drawables.put(key, drawable);
	}
}
