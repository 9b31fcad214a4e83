/*
 * Static image helpers: fetch a user's profile picture over the network, crop it to a square with
 * rounded corners, map wink numbers to drawable IDs and forward keyed lookups to a shared
 * BitmapHolder. setBitmapHolder must be called before getBitmap or getDrawable, which read from
 * that holder. setProfilePicture shows a user's cached picture on a view, or starts a
 * GetPictureTask for it when the picture is not cached.
 */
package com.cydanex.wink.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cydanex.wink.R;
import com.cydanex.wink.User;
import com.cydanex.wink.adapters.GetPictureTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageManager {
	private static BitmapHolder bitmapHolder;
	
	public static Bitmap getProfilePic(String uid, boolean large) {
		Bitmap pic = null;
		// A uid of "0" returns null without any network request.
		if (uid.equals("0")) {
			return pic;
		}
		
		String size;
		
		if (large) {
			size = "large";
		} else {
			size = "normal";
		}
		
		try {
			// URL is base + "/" + uid + "/picture?type=" + size, with the base taken from the
			// facebook.graph system property or its default. URL or I/O failures are only printed
			// and leave pic null, which roundPicCorners returns unchanged.
			URL img_value = new URL(System.getProperty("facebook.graph", "http://graph.facebook.com") + "/" + uid + "/picture?type=" + size );
		    pic = BitmapFactory.decodeStream(img_value.openConnection().getInputStream());
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    
		pic = roundPicCorners(pic);
		
	    return pic;
	}
	
	public static Bitmap roundPicCorners(Bitmap bitmap) {
		Bitmap image;
		if (bitmap == null)
			return null;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int xCut = 0;
		
		// Crops to a square of the shorter side. For 120x80, xCut = (120-80)/2 = 20, so the output
		// is 80x80 and the source is drawn at x = -20, keeping its middle columns. A taller image
		// keeps its top rows, since no vertical offset is used.
		if (width > height) {
			xCut = (width - height) / 2;
			width = height;
		}
		else {
			height = width;
		}
		
		// inputBitmap is a mask: an opaque rounded rectangle with a corner radius of 10 pixels.
		Bitmap inputBitmap = Bitmap.createBitmap(width, height, 
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(inputBitmap);
		Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		xferPaint.setColor(Color.RED);
		canvas.drawRoundRect(new RectF(0,0,width,height), 10, 10, xferPaint);
		// The transfer mode is set only after the mask is drawn. DST_IN then keeps the picture
		// already on the output only where the mask is opaque, so the corners become transparent.
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas output = new Canvas(image);
		output.drawBitmap(bitmap, -xCut, 0, null);
		output.drawBitmap(inputBitmap, 0, 0, xferPaint);
		return image;
	}
	
	public static int getWinkResource (int num) {
		// Numbers outside 1 to 8 reach the empty default and return 0.
		int resource = 0;
		switch (num) {
		case 1:
			resource = R.drawable.wink_1;
			break;
		case 2:
			resource = R.drawable.wink_2;
			break;
		case 3:
			resource = R.drawable.wink_3;
			break;
		case 4:
			resource = R.drawable.wink_4;
			break;
		case 5:
			resource = R.drawable.wink_5;
			break;
		case 6:
			resource = R.drawable.wink_6;
			break;
		case 7:
			resource = R.drawable.wink_7;
			break;
		case 8:
			resource = R.drawable.wink_8;
			break;
		default:
		}
		
		return resource;
	}
	
	public static void setBitmapHolder(BitmapHolder holder) {
		bitmapHolder = holder;
	}
	
	public static Bitmap getBitmap(String key) {
		return bitmapHolder.getBitmap(key);
	}
	
	public static Drawable getDrawable(String key) {
		return bitmapHolder.getDrawable(key);
	}
	
	
	public static void setProfilePicture(View view, User user, boolean big) {
		BitmapDrawable picture;
		if (big) {
			picture = user.getBigPicture();
		} else {
			picture = user.getPicture();
		}
		
		// When the picture is not cached, the view is handed to a GetPictureTask. For a big
		// request, the small picture is also shown right away if it is cached.
		if (picture == null) {
			(new GetPictureTask(user, view, big)).execute("");
			
			if (big) {
				picture = user.getPicture();
				if (picture != null) {
					view.setBackgroundDrawable(picture);
				}
			}
		} else {
			view.setBackgroundDrawable(picture);
		}
	}
}
