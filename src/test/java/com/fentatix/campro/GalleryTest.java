/*
 * Robolectric tests for Gallery and PostCard, plus helpers that the other test classes share.
 * photo writes a one-colour JPEG, with builds the launching intent, assertStarted checks a started
 * screen and its file, and assertNear compares colours loosely because every picture passes
 * through JPEG. Both tests check where each button leads and what ends up on disk or in the media
 * store.
 */
package com.fentatix.campro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** Writes a 64x48 JPEG of one colour to SnapMe/photo.jpg on external storage. */
	static File photo(int color) throws Exception {
		// Always the same path, so each call overwrites the previous photo.
		File file = new File(Environment.getExternalStorageDirectory(), "SnapMe/photo.jpg");
		// mkdirs creates the SnapMe folder when storage doesn't have it yet.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 keeps a flat colour close to its value, so small deltas suffice.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	static Intent with(File file) {
		// A "filename" extra holding a plain path is what CameraActivity passes to Gallery, and
		// what Gallery passes on to EditImage and PostCard.
		return new Intent().putExtra("filename", file.getPath());
	}

	static void assertStarted(Class<?> screen, File file, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Paths are compared as strings, so each screen must pass on the path exactly as it
		// received it.
		assertEquals(file.getPath(), started.getStringExtra("filename"));
	}

	/** Each of the red, green and blue channels of actual is within delta of expected's. */
	static void assertNear(int expected, int actual, int delta) {
		// Alpha is not compared.
		assertEquals(Color.red(expected), Color.red(actual), delta);
		assertEquals(Color.green(expected), Color.green(actual), delta);
		assertEquals(Color.blue(expected), Color.blue(actual), delta);
	}

	@Test
	public void galleryShowsSharesEditsMakesPostcardsAndAddsToMediaStore() throws Exception {
		File file = photo(Color.rgb(200, 60, 30));
		Gallery gallery = Robolectric.buildActivity(Gallery.class, with(file)).setup().get();
		ImageView iv = gallery.findViewById(R.id.imageView1);
		// The screen shows the 64-wide photo at 32 wide.
		assertEquals(32, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		assertEquals("Picture stored on SDCard in the SnapMe folder ", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, gallery.getRequestedOrientation());
		// The first AdController log line shows that Gallery asked for an ad with this section id.
		assertEquals("loadAd 511327363", ShadowLog.getLogsForTag("AdController").get(0).msg);

		gallery.findViewById(R.id.shareBtn).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		// Share goes through a chooser wrapping an ACTION_SEND whose stream is the file's URI.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		gallery.findViewById(R.id.editBtn).performClick();
		assertStarted(EditImage.class, file, shadowOf(gallery).getNextStartedActivity());
		gallery.findViewById(R.id.pcardBtn).performClick();
		assertStarted(PostCard.class, file, shadowOf(gallery).getNextStartedActivity());

		// The button with id deleteBtn adds the picture to the media store rather than deleting
		// it, and disables itself after one click.
		Button add = gallery.findViewById(R.id.deleteBtn);
		add.performClick();
		assertFalse(add.isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Picture added to Gallery!", shadowOf(dialog).getMessage().toString());
		Cursor images = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		// Exactly one image, the one just added.
		assertEquals(1, images.getCount());
	}

	@Test
	public void postcardFitsThePhotoInTheTappedFrameAndSavesIt() throws Exception {
		int color = Color.rgb(200, 60, 30);
		File file = photo(color);
		PostCard postcard = Robolectric.buildActivity(PostCard.class, with(file)).setup().get();
		// postcard1 is the frame in use before any strip tap.
		Bitmap first = BitmapFactory.decodeResource(postcard.getResources(), R.drawable.postcard1);
		// Save straight after opening writes the first frame
		postcard.findViewById(R.id.btnSave1).performClick();
		assertStarted(Gallery.class, file, shadowOf(postcard).getNextStartedActivity());
		assertEquals(first.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());

		android.widget.Gallery strip = postcard.findViewById(R.id.gallery);
		// The three thumbnails come from ImageAdapter; position 2 picks postcard3.
		assertEquals(3, strip.getAdapter().getCount());
		strip.performItemClick(null, 2, 2);
		Bitmap card = ((BitmapDrawable) ((ImageView) postcard.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		Bitmap third = BitmapFactory.decodeResource(postcard.getResources(), R.drawable.postcard3);
		// The card keeps the frame's size, whatever the photo's size.
		assertEquals(third.getWidth(), card.getWidth());
		assertEquals(third.getHeight(), card.getHeight());
		DisplayMetrics metrics = postcard.getResources().getDisplayMetrics();
		// The point 0.15 inch across and 0.7 inch down, in the display's pixels, plus 5 px, is
		// expected to lie inside the photo; delta 6 allows for JPEG.
		int inPhoto = card.getPixel((int) (metrics.xdpi * 0.15f) + 5, (int) (metrics.ydpi * 0.7f) + 5);
		assertNear(color, inPhoto, 6);
		// Away from the photo, the frame's own pixel is kept unchanged.
		assertEquals(third.getPixel(2, 2), card.getPixel(2, 2));

		postcard.findViewById(R.id.btnSave1).performClick();
		assertStarted(Gallery.class, file, shadowOf(postcard).getNextStartedActivity());
		assertEquals(third.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
		// Revert also returns to Gallery on the same file.
		postcard.findViewById(R.id.btnRevert1).performClick();
		assertStarted(Gallery.class, file, shadowOf(postcard).getNextStartedActivity());

		File missing = new File(file.getParentFile(), "missing.jpg");
		// A path with no file behind it makes PostCard finish during create and show the toast.
		assertTrue(Robolectric.buildActivity(PostCard.class, with(missing)).create().get().isFinishing());
		assertEquals("Could not open picture", ShadowToast.getTextOfLatestToast());
	}
}
