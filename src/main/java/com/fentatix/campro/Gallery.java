/*
 * Shows a picture file named by the launching intent and offers actions on it. The picture is
 * decoded at half width and height for display. Share sends the file through a chooser of
 * ACTION_SEND apps, edit and postcard pass the same "filename" extra to EditImage and PostCard,
 * and the fourth button inserts the file into the device media store. The screen is fullscreen,
 * untitled and fixed to landscape, and it loads an ad once the buttons are wired.
 */
package com.fentatix.campro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.Leadbolt.AdController;

import java.io.File;
import java.io.FileNotFoundException;

public class Gallery extends Activity {
	private String filename;
	ImageView mPhotoImageView;
	boolean mPhotoChanged = false;
	/**
	 * Set only from a successful result for request code 1.
	 */
	Uri currImageURI;
	Bitmap mPhoto;
	private static final int PROCESS_IMAGE = 199;
	private static final int CROP_FROM_CAMERA = 100;
	Uri selectedImageCropped;

	@Override
	protected void onDestroy() {
		mPhoto = null;
		System.gc();
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are read; a PROCESS_IMAGE result is accepted and ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PROCESS_IMAGE:

				break;

			case 1:
				currImageURI = data.getData();
				break;
			}

		}
	}

	/**
	 * Decodes the full-size file first, then scales it by 0.5 on each axis with filtering, so a
	 * 4000x3000 picture is shown at 2000x1500.
	 */
	private void doZoom() {
		// load the image to zoom
		Bitmap bitmapOrg = BitmapFactory.decodeFile(filename);

		// calculate scale and create a matrix
		Matrix matrix = new Matrix();

		float scaleWidth = 0.5f;
		float scaleHeight = 0.5f;
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap & set it to the ImageView
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg
				.getWidth(), bitmapOrg.getHeight(), matrix, true);

		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
		mPhotoImageView.setImageDrawable(bmd);
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallery);
		getWindow().setFormat(PixelFormat.TRANSPARENT);

		mPhotoImageView = (ImageView) findViewById(R.id.imageView1);

		System.gc();
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// Sample size 2 halves both sides, so the displayed bitmap has a quarter of the file's
		// pixels.
		bfo.inSampleSize = 2;

		filename = extras.getString("filename");
		ImageView iv = (ImageView) findViewById(R.id.imageView1);

		Button shareBtn = (Button) findViewById(R.id.shareBtn);

		Button editBtn = (Button) findViewById(R.id.editBtn);

		Button pcardBtn = (Button) findViewById(R.id.pcardBtn);

		Button AddBtn = (Button) findViewById(R.id.deleteBtn);

		Bitmap bm = BitmapFactory.decodeFile(filename, bfo);

		iv.setImageBitmap(bm);
		Toast
				.makeText(this,
						"Picture stored on SDCard in the SnapMe folder ", Toast.LENGTH_LONG).show();

		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent picMessageIntent = new Intent(Intent.ACTION_SEND);

				picMessageIntent.setType("image/jpeg");
				Log.e("ONCLICK", "Button Touched");
				// The stream extra is a file URI built directly from the saved path.
				picMessageIntent.putExtra(Intent.EXTRA_STREAM, Uri
						.fromFile(new File(filename)));

				startActivity(Intent.createChooser(picMessageIntent,
						"Send your picture using:"));
			}
		});

		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Gallery.this, EditImage.class);
				Bundle bundle = new Bundle();
				bundle.putString("filename", filename);
				i.putExtras(bundle);
				startActivity(i);

			}

		});

		pcardBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Gallery.this, PostCard.class);
				Bundle bundle = new Bundle();
				bundle.putString("filename", filename);
				i.putExtras(bundle);
				startActivity(i);

			}

		});

		// Inserts the file into the media store, using its name as both title and description,
		// then disables the button so this screen cannot insert the same picture twice.
		AddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				File f = new File(filename);

				try {
					MediaStore.Images.Media.insertImage(getContentResolver(), f
							.getAbsolutePath(), f.getName(), f.getName());
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}

				final AlertDialog alertDialog = new AlertDialog.Builder(
						Gallery.this).create();
				alertDialog.setTitle("Add to Gallery");
				alertDialog.setMessage("Picture added to Gallery!");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								alertDialog.dismiss();
							}
						});

				AddBtn.setEnabled(false);
				alertDialog.show();

			}

		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		AdController myController = new AdController(this, "511327363");
		myController.setAsynchTask(true);
		myController.loadAd();

	}

}
