/*
 * Shows a tab page whose list rows come from the program_names string array and opens a different
 * screen for each of the first three rows. Rows 0 and 1 open the programs screen with the model's
 * base men's or women's program set and a "men" or "woman" label. Row 2 opens "MyProgramsActivity"
 * by name through ActivityManager. The header's logo button opens a web page in the browser, and
 * its settings button opens the settings screen by name.
 */
package com.velvino.ui.section.circle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.managers.ActivityManager;
import com.velvino.ui.section.circle.programs.AbilicaProgramsActivity;
import com.core.ui.activity.TabPageActivity;

public class AbilicaTypeActivity extends TabPageActivity {
	private static final String TAG = "AbilicaTypeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base page gets its tab title and header layout here, before the main view is set and
		// its widgets are looked up.
		super.onCreate(savedInstanceState, getString(R.string.tab_programs_name),
				R.layout.default_page_header_with_image);

		setMainView(R.layout.abilica_type_view);

		fillList();

		ImageButton logoButton = (ImageButton)findViewById(R.id.logo_button);
		logoButton.setOnClickListener(onLogo);

		ImageButton settingsButton = (ImageButton)findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(onSettings);

		Log.e(TAG, "Start");
	}

	private void fillList() {
		ListView listView = (ListView)findViewById(R.id.programs_list);

		String[] names = getResources().getStringArray(R.array.program_names);

		listView.setAdapter(new AbilicaTypeAdapter(this, names));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cases depend on the order of the program_names array: reordering it without
				// changing these cases opens the wrong screens. Positions past 2 match no case and
				// do nothing.
				switch (position) {
					case 0:
						AbilicaProgramsActivity.startActivity(AbilicaTypeActivity.this,
								AppFacade.getInstance().getModel().getBaseMenPrograms(), "men");
						break;
					case 1:
						AbilicaProgramsActivity.startActivity(AbilicaTypeActivity.this,
								AppFacade.getInstance().getModel().getBaseWomenPrograms(), "woman");
						break;
					case 2:
						ActivityManager.startActivity(AbilicaTypeActivity.this, "MyProgramsActivity");
						break;
				}
			}
		});
	}

	private View.OnClickListener onLogo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_VIEW with a web address lets the system choose an installed app that can show
			// it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/"));
			startActivity(browserIntent);
		}
	};

	private View.OnClickListener onSettings = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e(TAG, "Open settings");
			ActivityManager.startActivity(AbilicaTypeActivity.this, "SettingsActivity");
		}
	};
}
