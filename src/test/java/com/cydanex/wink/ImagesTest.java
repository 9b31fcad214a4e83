/*
 * Checks profile pictures. A small picture is fetched, cached on the User and set as the view's
 * background. A big request first shows the cached small picture, then swaps in the big one when
 * it arrives. Both pictures come square with transparent corners and an opaque centre, and uid "0"
 * yields no big picture.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.cydanex.wink.images.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
	@Before
	public void setUp() throws Exception {
		server();
	}

	/** Small, then big: the big request shows the cached small one until its own arrives. */
	@Test
	public void profilePicturesComeSquareWithRoundedCorners() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		User ben = new User("1002", "Ben Cole");
		View view = new View(activity);
		ImageManager.setProfilePicture(view, ben, false);
		waitUntil(() -> ben.getPicture() != null);
		assertSame(ben.getPicture(), view.getBackground());
		assertRounded(ben.getPicture(), 75);

		ImageManager.setProfilePicture(view, ben, true);
		assertSame(ben.getPicture(), view.getBackground());
		waitUntil(() -> ben.getBigPicture() != null);
		assertSame(ben.getBigPicture(), view.getBackground());
		assertRounded(ben.getBigPicture(), 150);

		assertNull(ImageManager.getProfilePic("0", true));
	}

	private static void assertRounded(BitmapDrawable picture, int side) {
		Bitmap bitmap = picture.getBitmap();
		assertEquals(side, bitmap.getWidth());
		assertEquals(side, bitmap.getHeight());
		// Rounding must leave the corners fully transparent and the centre opaque; for side 75 the
		// centre pixel is at 37,37.
		assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
		assertEquals(0, Color.alpha(bitmap.getPixel(side - 1, side - 1)));
		assertEquals(255, Color.alpha(bitmap.getPixel(side / 2, side / 2)));
	}
}
