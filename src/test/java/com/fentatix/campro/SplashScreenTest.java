/*
 * Robolectric tests for the launcher screen, splashScreen. They cover the effect list filled
 * behind a loading dialog, the background swap on rotation, and the about dialog with its feedback
 * link. One more checks that every generated resource id resolves to its own type and name. start
 * is shared with other test classes so that they begin from a filled list.
 */
package com.fentatix.campro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/** Starts the launcher activity and waits until getEffects has filled the list. */
	static ActivityController<splashScreen> start() throws InterruptedException {
		// setup runs create, start and resume, and the list may still be empty afterwards.
		ActivityController<splashScreen> controller = Robolectric.buildActivity(splashScreen.class).setup();
		ListView list = controller.get().findViewById(R.id.list);
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// that posted work gets done. After the last round the caller gets the controller as it
		// is.
		for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	@Test
	public void startListsTheFifteenEffectsBehindTheLoadingDialog() throws Exception {
		splashScreen activity = start().get();
		ListView list = activity.findViewById(R.id.list);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Please wait...", shadowOf(loading).getTitle());
		// The dialog was shown during loading and has been dismissed by the time the list is full.
		assertTrue(shadowOf(loading).hasBeenDismissed());
		// Row order matches the Choice numbers: row i is effect i + 1.
		String[] names = { "Natural Photo", "Contrast Frame", "Hue Blast", "Emboss", "Invert", "Grayscale",
				"Old Paper Texture", "Raindrops", "Color Burst One", "Color Burst Two", "Color Burst Three",
				"Oil paint", "Saturation Blast", "Old Film", "Rainbow Warp" };
		assertEquals(15, list.getAdapter().getCount());
		for (int i = 0; i < 15; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.toptext)).getText().toString());
			// The bottom line of each row is printed, not checked.
			System.out.println(names[i] + ": " + ((TextView) row.findViewById(R.id.bottomtext)).getText());
		}
		assertNotNull(ShadowToast.getLatestToast());
		// The AdController stub logs each call, so this shows the splash screen asked for a
		// notification with that section id string.
		assertEquals("loadNotification YOUR_LEADBOLT_SECTION_ID", ShadowLog.getLogsForTag("AdController").get(0).msg);

		// The README's start command: a picture of the first screen
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The PNG goes into target under the working directory, which must already exist for
		// FileOutputStream to open it.
		shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
	}

	@Test
	public void rotatingSwapsTheListBackground() throws Exception {
		ActivityController<splashScreen> controller = start();
		ListView list = controller.get().findViewById(R.id.list);
		Resources res = controller.get().getResources();
		// The leading + changes only the orientation and keeps the other qualifiers.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Getting the same ListView back means the activity was kept rather than recreated, so it
		// must change the background itself.
		assertSame(controller.get().findViewById(R.id.list), list);
		// getDrawable returns a new object on each call, so the drawables are compared by their
		// constant state.
		assertSame(res.getDrawable(R.drawable.landscape).getConstantState(), list.getBackground().getConstantState());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertSame(res.getDrawable(R.drawable.back).getConstantState(), list.getBackground().getConstantState());
	}

	@Test
	public void everyResourceIdNamesItsOwnResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// R.styleable is skipped because its int fields are indexes into attribute arrays,
				// not resource ids; int[] fields fail the int.class test anyway.
				if (field.getType() == int.class && type != R.styleable.class) {
					// Each id must map back to the type and name it is declared under; for
					// example, R.drawable.back must resolve to drawable/back.
					int id = field.getInt(null);
					assertEquals(type.getSimpleName() + "/" + field.getName(),
							res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
				}
			}
		}
	}

	@Test
	public void aboutDialogClosesOrOpensTheFeedbackPage() throws Exception {
		splashScreen activity = start().get();
		shadowOf(activity).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.aboutString),
				((TextView) about.findViewById(R.id.TextView01)).getText().toString());
		// Button01 only closes the dialog.
		about.findViewById(R.id.Button01).performClick();
		assertFalse(about.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).clickMenuItem(R.id.about);
		about = ShadowDialog.getLatestDialog();
		// Button02 closes the dialog and opens feedback.
		about.findViewById(R.id.Button02).performClick();
		assertFalse(about.isShowing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(feedback.class.getName(), next.getComponent().getClassName());
		feedback page = Robolectric.buildActivity(feedback.class, next).setup().get();
		// The WebView shadow records the URL that the feedback screen loaded.
		assertEquals(feedback.FEEDBACK_URL, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
