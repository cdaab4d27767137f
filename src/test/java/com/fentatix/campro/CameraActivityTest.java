/*
 * Robolectric tests for CameraActivity. One drives the whole path from the splash list through the
 * camera shadow to the saved file and the Gallery intent. The other calls applyEffect directly on
 * a two-colour 20x20 bitmap and checks pixel values worked out by hand.
 */
package com.fentatix.campro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ShadowPictureCamera replaces the camera, so takePicture hands over the bytes set in its picture
 * field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class CameraActivityTest {

	@Test
	public void tappingInvertShootsSavesTheInvertedPictureAndOpensGallery() throws Exception {
		splashScreen list = SplashScreenTest.start().get();
		((ListView) list.findViewById(R.id.list)).performItemClick(null, 4, 4);
		// Row index 4 is the fifth effect, Invert, so the intent carries Choice 5.
		Intent shoot = shadowOf(list).getNextStartedActivity();
		assertEquals(5, shoot.getIntExtra("Choice", 0));
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shoot).setup().get();
		SurfaceView preview = camera.findViewById(R.id.preview);
		// The surface callbacks are fired by hand, so surfaceCreated opens mCamera and
		// surfaceChanged starts the preview before the click.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 64, 48);
		}
		// This must be set before the click, because the shadow reads it when takePicture runs.
		ShadowPictureCamera.picture = Files.readAllBytes(GalleryTest.photo(Color.rgb(200, 60, 30)).toPath());
		camera.findViewById(R.id.buttonClick).performClick();

		Intent gallery = shadowOf(camera).getNextStartedActivity();
		assertEquals(Gallery.class.getName(), gallery.getComponent().getClassName());
		File saved = new File(gallery.getStringExtra("filename"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "SnapMe"), saved.getParentFile());
		// Inverting (200, 60, 30) gives (255 - 200, 255 - 60, 255 - 30) = (55, 195, 225); the
		// tolerance of 4 absorbs two rounds of JPEG coding.
		GalleryTest.assertNear(Color.rgb(55, 195, 225), BitmapFactory.decodeFile(saved.getPath()).getPixel(32, 24), 4);
	}

	@Test
	public void effectsChangeThePixelsAsTheirRowsSay() {
		// Choice only has to exist for onCreate; the effects below are chosen by applyEffect's
		// argument.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent().putExtra("Choice", 1)).setup().get();
		// left half brightness 98, right half brightness 156, and one speck of the right colour at 5,15
		int left = Color.rgb(200, 60, 30), right = Color.rgb(40, 200, 240);
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(left);
		for (int y = 0; y < 20; y++)
			for (int x = 10; x < 20; x++)
				photo.setPixel(x, y, right);
		photo.setPixel(5, 15, right);

		// sameAs compares pixels, and effect 1 returns the input itself.
		assertTrue(camera.applyEffect(photo, 1).sameAs(photo));
		assertEquals(Color.rgb(55, 195, 225), camera.applyEffect(photo, 5).getPixel(2, 2));
		int gray = camera.applyEffect(photo, 6).getPixel(2, 2);
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.green(gray), Color.blue(gray));
		Bitmap emboss = camera.applyEffect(photo, 4);
		assertEquals(Color.rgb(128, 128, 128), emboss.getPixel(2, 2));
		// (10, 5) has its upper-left neighbour (9, 4) at brightness 98 and its lower-right
		// neighbour (11, 6) at 156, giving 128 + 156 - 98 = 186. At (2, 2) both neighbours match,
		// giving 128.
		assertEquals(Color.rgb(186, 186, 186), emboss.getPixel(10, 5));
		Bitmap oil = camera.applyEffect(photo, 12);
		// At x = 9 the 5x5 window covers columns 7 to 11, and 15 left samples (level 7) beat 10
		// right ones (level 11). At x = 10 it is 10 left against 15 right, and the speck at (5,
		// 15) loses 1 to 24. Means of identical colours return that exact colour.
		assertEquals(left, oil.getPixel(9, 5));
		assertEquals(right, oil.getPixel(10, 5));
		assertEquals(left, oil.getPixel(5, 15));
		for (int n = 2; n <= 15; n++) {
			Bitmap out = camera.applyEffect(photo, n);
			assertEquals(20, out.getWidth());
			// Each effect from 2 to 15 must change at least one pixel.
			assertFalse("effect " + n, out.sameAs(photo));
		}
	}
}
