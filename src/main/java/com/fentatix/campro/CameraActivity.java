/*
 * Takes one photo from the device camera, runs it through one of the listed effects and saves it
 * as a JPEG before handing the path to Gallery. onCreate reads the effect number into choice and
 * registers this activity for the preview surface's callbacks, which open, start and release
 * mCamera; the shutter button works only between surfaceCreated and surfaceDestroyed, while
 * mCamera is set. The JPEG callback decodes the bytes, growing the sample size until they fit in
 * memory. applyEffect then picks a colour-matrix filter, a drawable overlay or a per-pixel
 * routine, some of them chained, and each returns a new bitmap.
 */
package com.fentatix.campro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera preview and takes a picture on buttonClick. The effect picked in the list
 * ("Choice", 1 Natural Photo to 15 Rainbow Warp) is applied, the result is written as JPEG to the
 * SnapMe folder on external storage and Gallery opens on it.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

	Camera mCamera;
	public int choice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// A missing "Choice" key gives 0, which no case in applyEffect's switch matches, so the
		// picture is saved unchanged, as for 1.
		choice = getIntent().getExtras().getInt("Choice");

		SurfaceView preview = (SurfaceView) findViewById(R.id.preview);
		SurfaceHolder holder = preview.getHolder();
		holder.addCallback(this);
		// Older Android versions need push buffers for a camera preview; newer ones ignore this
		// setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		Button buttonClick = (Button) findViewById(R.id.buttonClick);
		buttonClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the JPEG callback is passed, so shutter and raw data are not reported; the
				// effect used is whatever choice holds when the picture arrives.
				mCamera.takePicture(null, null, jpegCallback);
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the first back-facing camera each time the surface appears; surfaceDestroyed
		// releases it, so the two must stay paired.
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The preview can start only after setPreviewDisplay has bound the surface, which
		// surfaceCreated does before any surfaceChanged.
		mCamera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Order matters: the preview stops before the camera is released, and the field is cleared
		// so no released camera object is kept.
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	/**
	 * Decodes the picture, applies the chosen effect, writes JPEG at quality 100 to a new file in
	 * SnapMe and opens Gallery on it; on an exception the trace is only printed.
	 */
	PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// The effect works on the decoded bitmap, which may be downsampled, so the saved
			// picture can be smaller than the camera's.
			Bitmap bm = applyEffect(createImageTrialAndError(data), choice);
			File dir = new File(Environment.getExternalStorageDirectory(), "SnapMe");
			// mkdirs returns false when SnapMe already exists, which is fine; a folder that can't
			// be made shows up as an exception from FileOutputStream, caught below.
			dir.mkdirs();
			// The current millisecond count keeps successive shots from overwriting each other.
			String filename = new File(dir, "SnapMe" + System.currentTimeMillis() + ".jpg")
					.getAbsolutePath();
			try {
				FileOutputStream out = new FileOutputStream(filename);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// The stream is closed before Gallery starts, so the file is complete when Gallery
				// reads it.
				out.close();

				Intent i = new Intent(CameraActivity.this, Gallery.class);
				i.putExtra("filename", filename);
				startActivity(i);
			} catch (Exception e) {
				// Any failure in writing the file or starting Gallery leaves the activity on the
				// preview with no message to the user.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Decodes at full size first and doubles the sample size after each OutOfMemoryError.
	 */
	private Bitmap createImageTrialAndError(byte[] data) {
		// aSize runs 1, 2, 4, 8 and so on, each step halving the decoded width and height; the
		// loop has no upper bound and ends only when a decode returns without OutOfMemoryError.
		for (int aSize = 1;; aSize = 2 * aSize) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = aSize;
				return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			} catch (OutOfMemoryError e) {
				// The logged number is the sample size of the next attempt, so a failure at 2 logs
				// 4.
				Log.i("OUT OF MEMORY", "trying using: " + 2 * aSize);
			}
		}
	}

	/**
	 * Applies effect n, numbered as the rows of the list; 1, Natural Photo, leaves the picture as
	 * it is.
	 */
	Bitmap applyEffect(Bitmap pic, int n) {
		// Built on every call but used only by Grayscale (6) and Old Film (14); setSaturation(0)
		// maps each pixel to a weighted grey.
		ColorMatrix gray = new ColorMatrix();
		gray.setSaturation(0);
		switch (n) {
		case 2: // Contrast Frame
			return overlay(filter(pic, contrast(1.5f, 1.5f, 1.5f)), R.drawable.overlay1,
					PorterDuff.Mode.SRC_OVER);
		case 3: // Hue Blast: red becomes green, green blue and blue red, more saturated
			// Row by row this gives R' = B, G' = R and B' = G, with alpha unchanged, so (200, 60,
			// 30) becomes (30, 200, 60) before saturation.
			ColorMatrix hue = new ColorMatrix(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1,
					0, 0, 0, 0, 0, 0, 1, 0 });
			ColorMatrix sat = new ColorMatrix();
			sat.setSaturation(1.5f);
			// postConcat puts the saturation after the channel swap, so saturation acts on the
			// swapped colours.
			hue.postConcat(sat);
			return filter(pic, hue);
		case 4: // Emboss
			return emboss(pic);
		case 5: // Invert
			// Each colour row is -1 times its channel plus 255, so (200, 60, 30) becomes (55, 195,
			// 225); alpha is kept.
			return filter(pic, new ColorMatrix(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255,
					0, 0, -1, 0, 255, 0, 0, 0, 1, 0 }));
		case 6: // Grayscale
			return filter(pic, gray);
		case 7: // Old Paper Texture
			return overlay(pic, R.drawable.overlay7, PorterDuff.Mode.MULTIPLY);
		case 8: // Raindrops
			return overlay(pic, R.drawable.overlay3, PorterDuff.Mode.SRC_OVER);
		case 9: // Color Burst One: reddish-green
			return overlay(filter(pic, contrast(1.6f, 1.5f, 0.8f)), R.drawable.overlay4,
					PorterDuff.Mode.SRC_OVER);
		case 10: // Color Burst Two: blueish-red
			return overlay(filter(pic, contrast(1.5f, 0.8f, 1.6f)), R.drawable.overlay4,
					PorterDuff.Mode.SRC_OVER);
		case 11: // Color Burst Three: all colours
			return overlay(filter(pic, contrast(1.6f, 1.6f, 1.6f)), R.drawable.overlay4,
					PorterDuff.Mode.SRC_OVER);
		case 12: // Oil paint
			return oilPaint(pic, 2, 20);
		case 13: // Saturation Blast
			// postConcat applies saturation 2 to the result of contrast 1.3.
			ColorMatrix blast = contrast(1.3f, 1.3f, 1.3f);
			ColorMatrix more = new ColorMatrix();
			more.setSaturation(2);
			blast.postConcat(more);
			return filter(pic, blast);
		case 14: // Old Film
			// The picture is turned grey first and the overlay is multiplied in after, so the
			// overlay's colours tint a colourless picture.
			return overlay(filter(pic, gray), R.drawable.overlay51, PorterDuff.Mode.MULTIPLY);
		case 15: // Rainbow Warp
			// SCREEN only lightens: where the overlay is black the warped picture shows unchanged.
			return overlay(warp(pic), R.drawable.overlay2, PorterDuff.Mode.SCREEN);
		}
		// Any n outside 2 to 15, including 0 and 1, returns pic itself, not a copy.
		return pic;
	}

	/**
	 * Scales each channel away from mid grey by its own factor: more contrast, pushed toward the
	 * channels with the larger factors.
	 */
	ColorMatrix contrast(float r, float g, float b) {
		// Each colour row is c' = f * c + 127.5 * (1 - f) = 127.5 + f * (c - 127.5), so 127.5
		// stays put. With f = 1.5, 200 becomes 236.25 and 60 becomes 26.25, and the filter clamps
		// results to 0..255.
		return new ColorMatrix(new float[] { r, 0, 0, 0, 127.5f * (1 - r), 0, g, 0, 0,
				127.5f * (1 - g), 0, 0, b, 0, 127.5f * (1 - b), 0, 0, 0, 1, 0 });
	}

	private Bitmap filter(Bitmap pic, ColorMatrix matrix) {
		// The filtered drawing goes into a new ARGB_8888 bitmap of the same size, so pic is left
		// as it was.
		Bitmap obm = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(obm);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(pic, 0, 0, paint);
		return obm;
	}

	/**
	 * Stretches the drawable over the whole picture and draws it with the given mode.
	 */
	private Bitmap overlay(Bitmap pic, int drawable, PorterDuff.Mode mode) {
		// Canvas needs a mutable bitmap, hence the mutable copy; pic itself is not drawn on.
		Bitmap obm = pic.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(obm);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(mode));
		Bitmap art = BitmapFactory.decodeResource(getResources(), drawable);
		// A null source rect takes the whole drawable and the target rect is the whole picture, so
		// the art is stretched to fit whatever the two aspect ratios are.
		canvas.drawBitmap(art, null, new Rect(0, 0, obm.getWidth(), obm.getHeight()), paint);
		return obm;
	}

	static int brightness(int c) {
		// The weights sum to 100, so the result stays within 0 to 255. For example (200, 60, 30)
		// gives (6000 + 3540 + 330) / 100 = 98, and the integer division drops the fraction.
		return (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
	}

	/**
	 * Each pixel becomes mid grey plus the brightness of its lower right neighbour less that of its
	 * upper left one; edges repeat the border pixels.
	 */
	Bitmap emboss(Bitmap pic) {
		int w = pic.getWidth(), h = pic.getHeight();
		// Pixels are read into row-major arrays at index y * w + x, and the output goes to a
		// separate array, so later pixels still see the original neighbours.
		int[] p = new int[w * h], o = new int[w * h];
		pic.getPixels(p, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = p[Math.max(y - 1, 0) * w + Math.max(x - 1, 0)];
				int b = p[Math.min(y + 1, h - 1) * w + Math.min(x + 1, w - 1)];
				// Flat areas give 128. At a border with brightness 98 to the upper left and 156 to
				// the lower right, the pixel gets 128 + 156 - 98 = 186, and results are clamped to
				// 0..255. Color.rgb makes the output opaque grey.
				int v = Math.max(0, Math.min(255, 128 + brightness(b) - brightness(a)));
				o[y * w + x] = Color.rgb(v, v, v);
			}
		}
		return Bitmap.createBitmap(o, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Each pixel takes the mean colour of the most common brightness level, out of levels, among
	 * the pixels within radius r of it.
	 */
	Bitmap oilPaint(Bitmap pic, int r, int levels) {
		int w = pic.getWidth(), h = pic.getHeight();
		int[] p = new int[w * h], o = new int[w * h];
		pic.getPixels(p, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The four per-level tallies are reset for every pixel, so each pixel costs
				// (2r+1)² samples, 25 for r = 2.
				int[] count = new int[levels], red = new int[levels], green = new int[levels],
						blue = new int[levels];
				int best = 0;
				for (int dy = -r; dy <= r; dy++) {
					for (int dx = -r; dx <= r; dx++) {
						// Coordinates are clamped into the picture, so near the border the edge
						// pixels are counted more than once.
						int c = p[Math.min(Math.max(y + dy, 0), h - 1) * w
								+ Math.min(Math.max(x + dx, 0), w - 1)];
						// Maps brightness 0..255 to level 0..levels-1; with 20 levels, brightness
						// 98 gives 98 * 19 / 255 = 7 and brightness 156 gives 11.
						int l = brightness(c) * (levels - 1) / 255;
						count[l]++;
						red[l] += Color.red(c);
						green[l] += Color.green(c);
						blue[l] += Color.blue(c);
						// The strict comparison keeps the earlier level on a tie. For r ≥ 0 the
						// first sample always makes its own level best, so count[best] is at least
						// 1 when the division below runs.
						if (count[l] > count[best])
							best = l;
					}
				}
				// The pixel takes the mean of the winning level's colours, not its own colour: a
				// lone level-11 pixel among 24 level-7 pixels takes the level-7 mean.
				o[y * w + x] = Color.rgb(red[best] / count[best], green[best] / count[best],
						blue[best] / count[best]);
			}
		}
		return Bitmap.createBitmap(o, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Shifts each row sideways along three waves of a sine, by up to a twentieth of the width.
	 */
	Bitmap warp(Bitmap pic) {
		int w = pic.getWidth(), h = pic.getHeight();
		int[] p = new int[w * h], o = new int[w * h];
		pic.getPixels(p, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			// w / 20 is integer division, so pictures narrower than 20 px are not shifted. The
			// sine runs through three full periods over the height, and the cast truncates toward
			// zero.
			int shift = (int) (w / 20 * Math.sin(y * 6 * Math.PI / h));
			// Adding w after % keeps negative indices in range, so rows wrap around instead of
			// leaving gaps: for w = 20, x = 0 and shift = -1, (-1 % 20 + 20) % 20 = 19.
			for (int x = 0; x < w; x++)
				o[y * w + x] = p[y * w + ((x + shift) % w + w) % w];
		}
		return Bitmap.createBitmap(o, w, h, Bitmap.Config.ARGB_8888);
	}
}
