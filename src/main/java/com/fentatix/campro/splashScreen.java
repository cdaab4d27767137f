/*
 * Shows the effect menu screen. onCreate binds an empty effectAdapter to the list and starts a
 * background thread that builds the fifteen Effect entries in getEffects. It also shows a progress
 * dialog, which returnRes dismisses once it has copied those entries into the adapter on the UI
 * thread. Tapping row n starts CameraActivity with "Choice" set to n+1. The options menu either
 * opens a system picker, whose result becomes a file path passed to EditImage as "filename", or
 * shows the about dialog.
 */
package com.fentatix.campro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Leadbolt.AdController;

import java.util.ArrayList;

public class splashScreen extends Activity {
	Context mContext;
	ProgressDialog m_ProgressDialog = null; 
	ArrayList<Effect> m_effects = null;
	effectAdapter m_adapter;
	Runnable viewEffects;
	private AdController myController;
	protected static final String MY_LB_SECTION_ID = "YOUR_LEADBOLT_SECTION_ID";
	
    private static final int SELECT_PICTURE = 1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId())
        {
    	case R.id.open_pic:
    		openPic();
    		break;
    	case R.id.about:
    		showDialog();
    		break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
    private void openPic() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // SELECT_PICTURE tags this request so onActivityResult can recognise the picker's answer;
        // the chooser lets the user pick any app that returns an image.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes go only to the superclass. The path from
        // getRealPathFromURI can be null and is forwarded to EditImage as is.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                String filename = getRealPathFromURI(selectedImageUri);
                Intent i = new Intent(splashScreen.this,EditImage.class);
		    	Bundle bundle = new Bundle();
		        bundle.putString("filename", filename);
		        i.putExtras(bundle);
		        startActivity(i);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Reads the DATA column of the first row only; null when the picked URI has no such row or
     * column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to this activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) return null;
        return cursor.getString(column_index);
    }
   
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
	    // Menu items come from R.layout.menudesc; of these, the ids open_pic and about are handled
	    // in onOptionsItemSelected.
	    inflater.inflate(R.layout.menudesc, menu);
	    return super.onCreateOptionsMenu(menu);
	}
    protected void onPause() {
		super.onPause();
	}
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Each orientation gets its own list background; the log lines only record which branch
    	// ran.
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    	getListView().setBackgroundResource(R.drawable.landscape);
    	Log.e("ORIENTATION", "LAndscape");
    	}
    	else
    	{
    	getListView().setBackgroundResource(R.drawable.back);
    	Log.e("ORIENTATION","Portrait");
    	}
	}
    
    private ListView getListView() {
		return (ListView) findViewById(R.id.list);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which would otherwise make the
		// platform throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions are zero-based, so the first row, "Natural Photo", sends Choice 1 and
				// the fifteenth, "Rainbow Warp", sends Choice 15.
				goShoot(position+1);
				
			}
			
		});
        super.onCreate(savedInstanceState);
        mContext = this;
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll1.post(new Runnable(){

			@Override
			public void run() {
			}
        	
        });
		
        m_effects = new ArrayList<Effect>();
        // The adapter keeps this first list. getEffects later assigns a new list to m_effects, so
        // entries reach the adapter only through returnRes copying them in.
        this.m_adapter = new effectAdapter(this, R.layout.row, m_effects);
        getListView().setAdapter(this.m_adapter);
        getListView().setCacheColorHint(0);
		
    	viewEffects = new Runnable(){
    		public void run() {
    			getEffects();
    	    }
    	};
        // The list is built off the UI thread, and getEffects hands the result back through
        // runOnUiThread so that the adapter is only changed on the UI thread.
        Thread thread =  new Thread(null, viewEffects, "MagentoBackground");
        thread.start();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        AdController myController = new AdController(getApplicationContext(), MY_LB_SECTION_ID);
        
        myController.loadNotification();
        
        	Toast.makeText(getApplicationContext(),"Try Instacap for Android for a richer experience! Available on the Android Market!",Toast.LENGTH_LONG).show();
		
        // This assignment completes before returnRes can run. onCreate itself runs on the UI
        // thread, so the runnable posted by the background thread waits in the queue until
        // onCreate returns.
        m_ProgressDialog = ProgressDialog.show(splashScreen.this, "Please wait...", "Retrieving data ...", false);
	}
        /**
         * Runs on the UI thread after getEffects. Each entry of the freshly built m_effects is
         * appended to the adapter, so the list grows from 0 to 15 rows. When the list is empty or
         * null, nothing is added but the progress dialog is still dismissed.
         */
        Runnable returnRes = new Runnable() {

        	@Override
        	public void run() {
    		if(m_effects != null && m_effects.size() > 0){
    			m_adapter.notifyDataSetChanged();
    			for(int i=0;i<m_effects.size();i++)
    			m_adapter.add(m_effects.get(i));
    		}
    		m_ProgressDialog.dismiss();
    		m_adapter.notifyDataSetChanged();
    	  }
        };
    /**
     * Builds a new list in a fixed order, which sets the row order and, through goShoot, each
     * row's Choice number. Preview drawables do not follow that order: Old Film uses preview1
     * while Rainbow Warp uses preview14.
     */
    private void getEffects() {
    	try{
    		m_effects = new ArrayList<Effect>();
    		Effect o1 = new Effect();
    		o1.setEffectName("Natural Photo");
    		o1.setEffectDesc("No inital processing");
    		o1.setEffectImage(R.drawable.preview0);
    		
    		Effect o2 = new Effect();
    		o2.setEffectName("Contrast Frame");
    		o2.setEffectDesc("Increases the contrast and puts it in a frame");
    		o2.setEffectImage(R.drawable.preview2);
    		
    		Effect o3 = new Effect();
    		o3.setEffectName("Hue Blast");
    		o3.setEffectDesc("Increases the hue for dramatic color effects");
    		o3.setEffectImage(R.drawable.preview3);
    		
    		Effect o4 = new Effect();
    		o4.setEffectName("Emboss");
    		o4.setEffectDesc("Embosses the photo to give it a different look");
    		o4.setEffectImage(R.drawable.preview4);
    		
    		Effect o5 = new Effect();
    		o5.setEffectName("Invert");
    		o5.setEffectDesc("Inverts the colours in the photograph");
    		o5.setEffectImage(R.drawable.preview5);
    		
    		Effect o6 = new Effect();
    		o6.setEffectName("Grayscale");
    		o6.setEffectDesc("Turns the image into a Grayscale image");
    		o6.setEffectImage(R.drawable.preview6);
    		
    		Effect o7 = new Effect();
    		o7.setEffectName("Old Paper Texture");
    		o7.setEffectDesc("Blends an old photo texture");
    		o7.setEffectImage(R.drawable.preview7);
    		
    		Effect o8 = new Effect();
    		o8.setEffectName("Raindrops");
    		o8.setEffectDesc("Raindrop overlay");
    		o8.setEffectImage(R.drawable.preview8);
    		
    		Effect o9 = new Effect();
    		o9.setEffectName("Color Burst One");
    		o9.setEffectDesc("Reddish-Green Contrast Viginette");
    		o9.setEffectImage(R.drawable.preview9);
    		
    		Effect o10 = new Effect();
    		o10.setEffectName("Color Burst Two");
    		o10.setEffectDesc("Blueish-Red Contrast Viginette");
    		o10.setEffectImage(R.drawable.preview10);
    		
    		Effect o11 = new Effect();
    		o11.setEffectName("Color Burst Three");
    		o11.setEffectDesc("All Colour Contrast Viginette");
    		o11.setEffectImage(R.drawable.preview11);
    		
    		Effect o12 = new Effect();
    		o12.setEffectName("Oil paint");
    		o12.setEffectDesc("Slight Oil Paint effect");
    		o12.setEffectImage(R.drawable.preview12);
    		
    		Effect o13 = new Effect();
    		o13.setEffectName("Saturation Blast");
    		o13.setEffectDesc("Increases contrast and Saturation");
    		o13.setEffectImage(R.drawable.preview13);
    		
    		Effect o14 = new Effect();
    		o14.setEffectName("Old Film");
    		o14.setEffectDesc("Old Film Texture");
    		o14.setEffectImage(R.drawable.preview1);
    		
    		Effect o15 = new Effect();
    		o15.setEffectName("Rainbow Warp");
    		o15.setEffectDesc("Rainbow effect");
    		o15.setEffectImage(R.drawable.preview14);
    			m_effects.add(o1);
    			m_effects.add(o2);
    			m_effects.add(o3);
    			m_effects.add(o4);
    			m_effects.add(o5);
    			m_effects.add(o6);
    			m_effects.add(o7);
    			m_effects.add(o8);
    			m_effects.add(o9);
    			m_effects.add(o10);
    			m_effects.add(o11);
    			m_effects.add(o12);
    			m_effects.add(o13);
    			m_effects.add(o14);
    			m_effects.add(o15);
        } catch (Exception e) {
        	// A failure while building leaves m_effects holding whatever was added so far,
        	// possibly nothing. returnRes is still posted below, so the progress dialog is
        	// dismissed either way.
        	Log.e("BACKGROUND_PROC", e.getMessage());
        }
        runOnUiThread(returnRes);
    }
   
	
	/**
	 * Passes the 1-based effect number to CameraActivity under the "Choice" key; in this class
	 * only the row listener calls it.
	 */
	public void goShoot(int choice) {
    	
    	Intent i = new Intent(this,CameraActivity.class);
    	Bundle bundle = new Bundle();
        bundle.putInt("Choice", choice);
        i.putExtras(bundle);
    	startActivity(i);
    }
	/**
	 * Builds a new about dialog on each call. Both buttons dismiss it, and the feedback button
	 * also opens the feedback screen.
	 */
	public void showDialog(){
		final Dialog dialog = new Dialog(splashScreen.this);
		dialog.setContentView(R.layout.aboutdialog);
		dialog.setTitle("Photomatic for Android\u00ae");
		dialog.setCancelable(true);
		//set up text
		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText(R.string.aboutString);
		//set up image view
		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView01);
		img.setImageResource(R.drawable.harsh_logo);
		//set up button
		Button button = (Button) dialog.findViewById(R.id.Button01);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		Button feedback = (Button) dialog.findViewById(R.id.Button02);
		feedback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(splashScreen.this,feedback.class);
				startActivity(intent);
			}
			
		});
		
		//now that the dialog is set up, it's time to show it    
		dialog.show();
	}
	
}
