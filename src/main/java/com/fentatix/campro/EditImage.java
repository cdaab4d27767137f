/*
 * Lets the user adjust one picture file with four sliders and save the result over the same file.
 * The file named by the launching intent is decoded once into source; the brightness and contrast
 * sliders each rebuild bm from source through both filters, using the other slider's last value,
 * while the saturation and tint sliders draw bm through one filter into bm2. LastPressed records
 * whether bm or bm2 was built last, and writeFile compresses that one before opening Gallery. Each
 * filter step allocates a new bitmap, and an out-of-memory failure shows a dialog that leads to
 * the feedback screen or closes the activity.
 */
package com.fentatix.campro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.Leadbolt.AdController;

import java.io.FileOutputStream;

public class EditImage extends Activity {

	/**
	 * Last slider positions. currB and currC are read by the opposite slider when it rebuilds bm,
	 * so until the brightness slider moves, a contrast change scales channels by 10/50 = 0.2.
	 */
	public int currB = 10;
	public int currC = 10;
	public int currT = 10;
	public int currS = 0;

	/**
	 * 0 means bm holds the latest edit (brightness or contrast) and 1 means bm2 does (saturation
	 * or tint); writeFile picks the bitmap to save by this flag.
	 */
	private int LastPressed = 0;

	public boolean isTinted = false;

	/**
	 * Output of the saturation or tint slider. It is always built from bm, so these two effects
	 * replace each other rather than stack.
	 */
	Bitmap bm2;

	/**
	 * RGB_565 stores 2 bytes per pixel and no alpha, so each 2000x1500 result takes about
	 * 6,000,000 bytes.
	 */
	public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;

	/**
	 * Current brightness and contrast result, and the input for the saturation and tint sliders;
	 * it is the same object as source until one of those two sliders moves.
	 */
	public Bitmap bm;
	public String filename;
	/**
	 * Brightness and contrast always restart from this decoded picture, so repeated moves never
	 * compound.
	 */
	Bitmap source;

	// EDIT IMAGE ACTIVITY
	@Override
	protected void onPause() {

		super.onPause();
		// When the screen is finishing, drops drawable callbacks and empties rl1 so the views stop
		// holding references to this activity; a screen left for another one keeps its views.
		if (isFinishing())
			unbindDrawables(findViewById(R.id.rl1));
		System.gc();
	}

	@Override
	protected void onDestroy() {

		bm = null;
		// This runs even if onPause already emptied rl1; with no children left, the call only
		// clears rl1's own background callback.
		unbindDrawables(findViewById(R.id.rl1));
		System.gc();
		super.onDestroy();

	}

	// FUNCTION TO DISPOSE VIEWS AND FREE MEMORY GULP
	private void unbindDrawables(View view) {
		// Clearing the callback keeps the background drawable from referring back to this view.
		if (view.getBackground() != null) {

			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are visited before removeAllViews, while they can still be reached through
			// getChildAt.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Loops only while decodeFile runs out of memory, doubling the sample size 2, 4, 8 and so on.
	 * At 2 a 4000x3000 file decodes to 2000x1500, a quarter of the pixels. Returns null when the
	 * file is missing or not an image.
	 */
	private Bitmap createImageTrialAndError(String filen) {
		int aSize = 2; // this is base that will be used as sample size
		Bitmap image = null;
		while (image == null) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = aSize;
				image = BitmapFactory.decodeFile(filen, opts);
				Log.i("SAMPLE SIZE", "trying using: " + aSize);
				// The break ends the loop after any decode that did not throw, including a null
				// result, so a missing file returns null instead of being retried.
				break;
			} catch (OutOfMemoryError e) {
				aSize = 2 * aSize;
				Log.i("OUT OF MEMORY", "trying using: " + aSize);
			}
		}
		return image;
	}

	// ONCREATE EDIT IMAGE ACTIVITY
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);

		AdController myController = new AdController(getApplicationContext(),
				"232312040");

		myController.loadNotification();
		// RETRIEVE EXTRAS FROM INTENT
		Intent i = getIntent();
		// The launching intent must carry a "filename" extra; Gallery's edit button supplies it.
		filename = i.getExtras().getString("filename");

		ImageView iv = (ImageView) findViewById(R.id.imageView1);

		Log
				.e("ALLOCATION", Long
						.toString(Debug.getNativeHeapAllocatedSize()));

		source = createImageTrialAndError(filename);
		// Stops before any listener is attached, so no slider can act on a null source.
		if (source == null) {
			Toast.makeText(this, "Could not open picture", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		bm = source;
		iv.setImageBitmap(bm);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog is built once and reused by every slider's failure handler. It cannot be
		// cancelled, so the user must choose between feedback and closing.
		builder
				.setMessage("The memory on your phone is insufficient! Report Bug?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						goFeedBack();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						EditImage.this.finish();
					}
				});
		final AlertDialog alert = builder.create();

		// THE BUTTONS

		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				writeFile();

			}
		});

		Button revertBtn = (Button) findViewById(R.id.revertBtn);
		revertBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Opens Gallery on the file as it is on disk, since nothing is written until save;
				// this activity is not finished.
				Intent i = new Intent(EditImage.this, Gallery.class);
				Bundle bundle = new Bundle();
				bundle.putString("filename", filename);

				i.putExtras(bundle);
				startActivity(i);
			}
		});
		// END OF BUTTONS
		// THE SEEKBARS

		SeekBar brightness = (SeekBar) findViewById(R.id.seekBar1);
		brightness
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int val,
							boolean fromUser) {
						currB = val;
						LastPressed = 0;
						Log.e("VALUES", "CURR B " + Integer.toString(currB)
								+ "C:" + Integer.toString(currC));
						try {
							// Applies contrast first and then brightness to its output, the same
							// order the contrast slider uses, so the same pair of values gives the
							// same image from either slider.
							Bitmap s1 = EditImage.this.contrast(source, currC / 100f);

							Log
									.e("CONTRAST", "Allocated Contrast:"
											+ Long
													.toString(Debug
															.getNativeHeapAllocatedSize()));

							// val/50 is the channel multiplier: 50 keeps colors, 25 halves them
							// and 100 doubles them, with results capped at 255.
							bm = EditImage.this.lighten(s1, val / 50f);

							Log
									.e("LIGHTEN", "Allocated Brighten:"
											+ Long
													.toString(Debug
															.getNativeHeapAllocatedSize()));

							iv.setImageBitmap(bm);
							iv.buildDrawingCache();

						}

						catch (OutOfMemoryError t) {
							t.printStackTrace();
							alert.show();
						}

					}
				});

		SeekBar saturate = (SeekBar) findViewById(R.id.seekBar4);
		saturate
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int val,
							boolean fromUser) {
						currS = val;
						try {

							// Starts from bm, not source, so saturation is laid over the current
							// brightness and contrast; val 50 gives 0.5.
							bm2 = saturate(bm, val / 100f);

							// Set only after saturate returns, so a failed attempt leaves the flag
							// as it was.
							LastPressed = 1;
							iv.setImageBitmap(bm2);
							iv.buildDrawingCache();

						}

						catch (Throwable t) {
							t.printStackTrace();
							alert.show();
						}

					}
				});

		SeekBar contrast = (SeekBar) findViewById(R.id.seekBar2);
		contrast
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int val,
							boolean fromUser) {

						currC = val;
						LastPressed = 0;
						try {

							// Reapplies the last brightness value the way the brightness slider
							// does, so both settings show together.
							Bitmap bm1 = EditImage.this.contrast(source, val / 100f);
							bm = EditImage.this.lighten(bm1, currB / 50f);
							iv.setImageBitmap(bm);
							iv.buildDrawingCache();
							Log.e("VALUES", "CURR B " + Integer.toString(currB)
									+ "C:" + Integer.toString(currC));
						}

						catch (Throwable e1) {
							Toast.makeText(EditImage.this.getApplicationContext(),
									"Out of Memory", Toast.LENGTH_SHORT).show();
							alert.show();
						}

					}
				});

		SeekBar tint = (SeekBar) findViewById(R.id.seekBar3);
		tint.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
				currT = val;

				isTinted = true;
				LastPressed = 1;

				try {

					// val/200 sets the green weight: at val 100, alpha is 0.5, and a gray pixel
					// (100,100,100) becomes about (89.7,150,89.7).
					bm2 = tintMe(bm, val / 200f);

					iv.setImageBitmap(bm2);
					iv.buildDrawingCache();
				}

				catch (Throwable t) {
					t.printStackTrace();
					alert.show();
				}
				Log.e("VALUES", "CURR B " + Integer.toString(currB) + "C:"
						+ Integer.toString(currC));
			}
		});

	}

	ColorMatrixColorFilter brightenFilter(float d) {
		// Multiplies R, G and B by d and adds 1 to each on the 0-255 scale; alpha passes through
		// unchanged.
		float[] array = { d, 0, 0, 0, 1, 0, d, 0, 0, 1, 0, 0, d, 0, 1, 0, 0, 0,
				1, 0 };
		ColorMatrix matrix = new ColorMatrix(array);
		return new ColorMatrixColorFilter(matrix);
	}

	ColorMatrixColorFilter contrastFilter(float t) {
		// Scales each channel around the middle: t=0.1 gives scale 1.1 and offset -12.75, so
		// colors move away from mid gray; t=0 leaves colors as they are.
		float scale = t + 1.f;
		float translate = (-.5f * scale + .5f) * 255.f;
		// At val 100, t=1 gives scale 2 and translate -127.5, so a channel of 100 becomes 72.5 and
		// a channel of 200 is capped at 255.
		float[] mat = new float[] { scale, 0, 0, 0, translate, 0, scale, 0, 0,
				translate, 0, 0, scale, 0, translate, 0, 0, 0, 1, 0 };
		ColorMatrix mMatrix = new ColorMatrix(mat);
		return new ColorMatrixColorFilter(mMatrix);
	}

	ColorMatrixColorFilter saturateFilter(float sat) {
		float invSat = 1 - sat;

		float R = 0.3086f;
		float G = 0.6094f;
		float B = 0.0820f;
		float a = invSat * R + sat;
		float b = invSat * R;
		float c = invSat * R;
		float d = invSat * G;
		float e = invSat * G + sat;
		float f = invSat * G;
		float g = invSat * B;
		float h = invSat * B;
		float i = invSat * B + sat;
		float[] matrix = { a, b, c, 0, 0, d, e, f, 0, 0, g, h, i, 0, 0, 0, 0,
				0, 1, 0 };
		ColorMatrix mMatrix = new ColorMatrix(matrix);
		// setSaturation sets the effect, with sat above 1 capped at 1: 0 gives grayscale and 1
		// leaves colors unchanged.
		mMatrix.setSaturation(sat > 1 ? 1 : sat);
		return new ColorMatrixColorFilter(mMatrix);
	}

	ColorMatrixColorFilter tintFilter(float alpha) {
		// Red and blue become 0.299 times R+G+B and green becomes alpha times R+G+B, so the output
		// is a gray shade pushed toward or away from green by alpha.
		float[] matrix = { 0.299f, 0.299f, 0.299f, 0, 0, alpha, alpha, alpha,
				0, 0, 0.299f, 0.299f, 0.299f, 0, 0, 0, 0, 0, 1, 0 };
		ColorMatrix mMatrix = new ColorMatrix(matrix);
		return new ColorMatrixColorFilter(mMatrix);
	}

	private Bitmap lighten(Bitmap bmp1, float d) {
		Log
				.e("HEAP", "In fnctn:"
						+ Long.toString(Debug.getNativeHeapAllocatedSize()));

		// Each filter helper draws into a fresh bitmap of the same size and leaves its input
		// untouched, so every call costs one full bitmap.
		Bitmap obm = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
				FAST_BITMAP_CONFIG);
		Log
				.e("HEAP", "In fnctn:"
						+ Long.toString(Debug.getNativeHeapAllocatedSize()));
		Canvas canvas = new Canvas(obm);
		Paint paint = new Paint();
		paint.setColorFilter(brightenFilter(d));
		canvas.drawBitmap(bmp1, 0, 0, paint);
		return obm;
	}

	private Bitmap contrast(Bitmap bmp1, float d) {

		Log
				.e("HEAP", "In fnctn:"
						+ Long.toString(Debug.getNativeHeapAllocatedSize()));
		Bitmap obm = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
				FAST_BITMAP_CONFIG);
		Log
				.e("HEAP", "In fnctn:"
						+ Long.toString(Debug.getNativeHeapAllocatedSize()));
		Canvas canvas = new Canvas(obm);
		Paint paint = new Paint();
		paint.setColorFilter(contrastFilter(d));
		canvas.drawBitmap(bmp1, 0, 0, paint);
		return obm;
	}

	private Bitmap tintMe(Bitmap bmp1, float valT) {
		Bitmap obm = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
				FAST_BITMAP_CONFIG);
		Canvas canvas = new Canvas(obm);
		Paint paint = new Paint();
		paint.setColorFilter(tintFilter(valT));
		canvas.drawBitmap(bmp1, 0, 0, paint);
		return obm;
	}

	private Bitmap saturate(Bitmap bmp1, float d) {

		Bitmap obm = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
				FAST_BITMAP_CONFIG);
		Canvas canvas = new Canvas(obm);
		Paint paint = new Paint();
		paint.setColorFilter(saturateFilter(d));
		canvas.drawBitmap(bmp1, 0, 0, paint);
		return obm;
	}

	/**
	 * Writes JPEG at quality 100 over the source file and then opens Gallery on it; on any
	 * exception the trace is printed, a message is shown and Gallery is not opened.
	 */
	public void writeFile() {
		try {
			FileOutputStream out = new FileOutputStream(filename);

			// With no slider moved, LastPressed is 0 and bm is still source. Because source was
			// decoded at sample size 2 or more, the file is rewritten at that reduced size, so
			// 4000x3000 becomes 2000x1500.
			if (LastPressed == 0) {

				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} else {
				bm2.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.close();

			Intent i = new Intent(EditImage.this, Gallery.class);
			Bundle bundle = new Bundle();
			bundle.putString("filename", filename);

			i.putExtras(bundle);
			startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Could not save picture", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reached from the Yes button of the out-of-memory dialog; opens the feedback activity with no
	 * extras.
	 */
	public void goFeedBack() {
		Intent i = new Intent(EditImage.this, feedback.class);
		startActivity(i);

	}
}
