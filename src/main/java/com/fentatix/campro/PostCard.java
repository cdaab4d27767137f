/*
 * Frames a picture file as a postcard. onCreate decodes the path from the "filename" extra into
 * source and builds a style-0 composite into bm. A gallery strip then rebuilds bm from source in
 * another style and shows it. Because each style is redrawn from the untouched source, switching
 * styles never stacks frames. The save button writes whatever bm holds back over the same file, so
 * saving before any gallery pick stores the style-0 composite. Both save and revert then open the
 * Gallery activity with the same path.
 */
package com.fentatix.campro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileOutputStream;

public class PostCard extends Activity {
	
	public Bitmap bm;
	public String filename;
	public Bitmap source;

	/**
	 * Decodes the file, raising inSampleSize by 1 after each OutOfMemoryError. A sample size of 2
	 * on a 4000x3000 image gives about 2000x1500. Returns null when the file is missing or not an
	 * image.
	 */
	private Bitmap createImageTrialAndError(String filename) {
		 Bitmap image = null;
		 int downsample = 1; // use 1 as default size.
		  while(image == null) {
			  try {
				   
				   BitmapFactory.Options options = new BitmapFactory.Options();
				   options.inSampleSize = downsample;
				   image =  BitmapFactory.decodeFile(filename, options);
				   // Leaving here even when decodeFile returns null (missing or non-image file)
				   // keeps the loop from spinning forever. Only an OutOfMemoryError skips the
				   // break and retries with a larger sample size.
				   break;
				  }
				  catch(OutOfMemoryError e) {
				   downsample++; // each time we fail to create the image, we increase the dowsample used by 1
				  }
		  }
		  return image;
		 }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postcard);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        filename = extras.getString("filename");
        ImageView iv = (ImageView) findViewById(R.id.imageView1);
        source = createImageTrialAndError(filename);
        // Without this guard FitPhoto would scale a null bitmap; finish plus return ends setup
        // before any listener is attached.
        if (source == null) {
            Toast.makeText(this, "Could not open picture", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bm = FitPhoto(source,0,2);
        iv.buildDrawingCache();
        android.widget.Gallery gallery = (android.widget.Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(this));

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The gallery position is used as the style index, so any position other than 0, 1
                // or 2 makes FitPhoto return null and clears the image view.
                bm = FitPhoto(source,position,2);
                iv.setImageBitmap(bm);
            }
        });
        Button saveBtn = (Button)findViewById(R.id.btnSave1);
        saveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				writeFile();
			}
        	
        });
        Button revertBtn = (Button)findViewById(R.id.btnRevert1);
    	revertBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Revert discards the preview: nothing is written, the file at filename is
				// reopened unchanged, and this activity stays on the back stack.
				Intent i = new Intent(PostCard.this,Gallery.class);
				Bundle bundle = new Bundle();
	        	bundle.putString("filename", filename);
	        	i.putExtras(bundle);
	        	startActivity(i);
			}
    		
    	});
    }
    /**
     * Returns a new composite for style pos, or null when pos is not 0, 1 or 2. totscale divides
     * the fixed thumbnail sizes with integer division, so with 2, style 0 scales the picture to
     * 160x120 and style 2 to 177x145. Style 1 instead stretches the picture to the full background
     * size and draws the background on top of it.
     */
    public Bitmap FitPhoto(Bitmap pic, int pos, int totscale){
    	Bitmap postcard = null;
    	BitmapFactory.Options bfo = new BitmapFactory.Options();
    	bfo.inSampleSize = 1;
    	switch(pos){
    	case 0: //first style :)
    		postcard = BitmapFactory.decodeResource(getResources(), R.drawable.postcard1, bfo);
    		Bitmap b1 = Bitmap.createScaledBitmap(pic, 320/totscale, 240/totscale, false);
    		postcard = overlay(postcard,b1,0.15f,0.7f);
    		
    		break;
    	case 1: //second style :)
    		bfo.inSampleSize = 1;
    		postcard = BitmapFactory.decodeResource(getResources(), R.drawable.postcard2, bfo);
    		Bitmap b2 = Bitmap.createScaledBitmap(pic, (postcard.getWidth()), (postcard.getHeight()), false);
    		postcard = overlay(b2, postcard,0,0);
    		break;
    	case 2: //third style :)
    		postcard= BitmapFactory.decodeResource(getResources(), R.drawable.postcard3, bfo);
    		Bitmap b3 = Bitmap.createScaledBitmap(pic, 354/totscale, 290/totscale, false);
    		postcard = overlay(postcard,b3,0.15f,0.7f);
    		break;
    	}
    	return postcard;
    }
    /**
     * Draws bmp1 at the origin of a canvas with bmp1's own size and config, then draws bmp2 at an
     * offset given in inches and converted with the screen's dpi. The pixel offset therefore
     * differs per device: with xdpi and ydpi of 160, left 0.15 and top 0.7 give 24 px and 112 px.
     * The result keeps bmp1's size, so any part of bmp2 beyond it is cut off.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, float left, float top) { //Overlay Code
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        float y = metrics.ydpi * top;
        float x = metrics.xdpi * left;
        canvas.drawBitmap(bmp2, x, y, null);
        return bmOverlay;
    }
    /**
     * Overwrites the source file with the framed image as a JPEG at quality 100, then reopens
     * Gallery on the same path. If an exception occurs, it is printed, a message is shown and no
     * navigation happens.
     */
    public void writeFile(){
		try { 
    		FileOutputStream out = new FileOutputStream(filename);
    		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
    		out.close();
    		Intent i = new Intent(PostCard.this,Gallery.class);
    		Bundle bundle = new Bundle();
            bundle.putString("filename", filename);
            i.putExtras(bundle);
    		startActivity(i);
			} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(this, "Could not save picture", Toast.LENGTH_SHORT).show();
		}
		}
    
}
