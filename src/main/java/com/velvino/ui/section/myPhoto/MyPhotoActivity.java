package com.velvino.ui.section.myPhoto;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.managers.ActivityManager;
import com.velvino.ui.section.myPhoto.imageViewer.ImageViewerActivity;
import com.core.ui.activity.TabPageActivity;

/**
 * Photos tab: lists the saved colour photos; a tap opens the viewer on that photo.
 */
public class MyPhotoActivity extends TabPageActivity {

	private MyPhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getString(R.string.tab_photos_name));
		setMainView(R.layout.my_photo_view);

		// The adapter is built once here; onResume only asks it to redraw from the list it holds.
		adapter = new MyPhotoAdapter(this, AppFacade.getInstance().getPhotos());
		ListView photoList = (ListView) findViewById(R.id.my_photo_list);
		photoList.setAdapter(adapter);
		photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Set before the viewer starts because it reads the index in onCreate. position
				// follows the order of AppFacade's photos, which the viewer indexes too.
				ImageViewerActivity.setCurrentIndex(position);
				ActivityManager.startActivity(MyPhotoActivity.this, ActivityManager.IMAGE_VIEWER_ACTIVITY);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Photos saved on other screens since the last visit show up here.
		adapter.notifyDataSetChanged();
	}
}
