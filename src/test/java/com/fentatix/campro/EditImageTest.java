/*
 * Walks splashScreen's open-picture menu into EditImage. It covers the chooser intent, a cancelled
 * pick, a URI the media store can't resolve, and then a real picture whose sliders are moved and
 * saved back over the same file. Expected pixels are traced through the contrast and brightness
 * mappings, with tolerances for JPEG.
 */
package com.fentatix.campro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditImageTest {

	@Test
	public void openPictureFromTheMenuThenEditAndSaveIt() throws Exception {
		splashScreen activity = SplashScreenTest.start().get();
		// Inserting the photo into the media store yields the content URI used for the good pick
		// below.
		String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
				GalleryTest.photo(Color.rgb(100, 60, 30)).getPath(), "photo", "photo");
		shadowOf(activity).clickMenuItem(R.id.open_pic);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		// A cancelled chooser starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// a picked URI that the media store doesn't back gives the editor nothing to open
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/1")));
		Intent none = shadowOf(activity).getNextStartedActivity();
		// An EditImage created from that intent finishes at once and shows the toast checked next.
		assertTrue(Robolectric.buildActivity(EditImage.class, none).create().get().isFinishing());
		assertEquals("Could not open picture", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditImage.class.getName(), opened.getComponent().getClassName());
		// The editor is handed a file path, not the content URI; the bytes are kept to prove that
		// revert leaves the file untouched.
		File file = new File(opened.getStringExtra("filename"));
		byte[] before = Files.readAllBytes(file.toPath());

		ActivityController<EditImage> controller = Robolectric.buildActivity(EditImage.class, opened).setup();
		EditImage edit = controller.get();
		ImageView iv = edit.findViewById(R.id.imageView1);
		// The 64-wide photo is shown 32 wide.
		assertEquals(32, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		edit.findViewById(R.id.revertBtn).performClick();
		GalleryTest.assertStarted(Gallery.class, file, shadowOf(edit).getNextStartedActivity());
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
		// Pausing and resuming must keep the listeners and the current bitmap, so the slider
		// changes below still redraw.
		controller.pause().resume(); // back from Gallery, the sliders are still there

		// contrast 10 scales each channel by 1.1 and moves it by -12.75, brightness 100 then
		// doubles it and adds 1
		((SeekBar) edit.findViewById(R.id.seekBar1)).setProgress(100);
		// Red: 100 * 1.1 - 12.75 = 97.25, doubled plus 1 is 195.5. Green gives 53.25, then 107.5;
		// blue gives 20.25, then 41.5. The delta of 8 covers rounding and JPEG.
		GalleryTest.assertNear(Color.rgb(195, 107, 41), ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(16, 12), 8);
		// contrast 100 doubles and moves by -127.5, and brightness 100 stays
		((SeekBar) edit.findViewById(R.id.seekBar2)).setProgress(100);
		int c = ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(16, 12);
		// Red: 100 * 2 - 127.5 = 72.5, doubled plus 1 is 146. Green and blue fall below 0, and the
		// expected 1 is 0 doubled plus 1.
		GalleryTest.assertNear(Color.rgb(146, 1, 1), c, 8);

		edit.findViewById(R.id.saveBtn).performClick();
		GalleryTest.assertStarted(Gallery.class, file, shadowOf(edit).getNextStartedActivity());
		// Saving overwrites the opened file itself with the edited pixels, within JPEG tolerance.
		GalleryTest.assertNear(c, BitmapFactory.decodeFile(file.getPath()).getPixel(16, 12), 4);
	}
}
