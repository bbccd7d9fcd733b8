/*
 * List adapter for saved photos, one row per Photo, read by position from the list it is given.
 * Rows are inflated once and reused, and the thumbnail, title and date are refilled on every
 * getView call.
 */
package com.velvino.ui.section.myPhoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.domain.Photo;
import com.velvino.managers.FontsManager;
import com.velvino.utils.DateUtils;

import java.util.ArrayList;

/**
 * One row per saved photo: thumbnail, name and date.
 */
public class MyPhotoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Photo> photos;

	public MyPhotoAdapter(Context context, ArrayList<Photo> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Photo; the photos screen passes the position on to
		// the viewer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.my_photo_cell, null);
		}

		Photo photo = photos.get(position);

		ImageView image = (ImageView) view.findViewById(R.id.image);
		// Uses the small image for the thumbnail; the viewer shows the full-size one.
		image.setImageBitmap(photo.getSmallImage());

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		// Shows the training's name when the photo has one and falls back to the photo's own name
		// when it is null.
		name.setText(photo.getTrainingName() != null ? photo.getTrainingName() : photo.getName());

		TextView date = (TextView) view.findViewById(R.id.date_text);
		// The stored date is turned into text by DateUtils for display.
		date.setText(DateUtils.stringFromDate(photo.getDate()));

		return view;
	}
}
