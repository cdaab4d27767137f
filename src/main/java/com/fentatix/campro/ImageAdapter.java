/*
 * Supplies the thumbnails of a horizontal image strip, one fixed-size ImageView per entry of
 * mThumbIds, each styled with the theme's gallery item background.
 */
package com.fentatix.campro;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Fills PostCard's strip with one thumbnail per frame; position N is the frame FitPhoto draws
 * for N.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private int mGalleryItemBackground;
	private int[] mThumbIds = { R.drawable.post_thumb_1, R.drawable.post_thumb_2,
			R.drawable.post_thumb_3 };

	public ImageAdapter(Context c) {
		mContext = c;
		// The styled attributes must be recycled after reading; a theme without
		// galleryItemBackground gives 0, which means no background.
		TypedArray a = c.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = a.getResourceId(
				R.styleable.HelloGallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		// The item is just the position boxed as an Integer; callers use the index to choose a
		// frame.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new view.
		ImageView i = new ImageView(mContext);
		i.setImageResource(mThumbIds[position]);
		// Each view is 96 by 72 pixels, and FIT_XY stretches the thumbnail to exactly that size.
		i.setLayoutParams(new android.widget.Gallery.LayoutParams(96, 72));
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setBackgroundResource(mGalleryItemBackground);
		return i;
	}
}
