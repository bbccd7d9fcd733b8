/*
 * Lets the user pick a music source from four rows (playlist, album, whole library or none) and
 * toggle shuffle, keeping each choice in the MusicManager singleton. The playlist and album rows
 * open picker screens for a result; the library and no-music rows set the type at once and redraw
 * the list so its check mark moves. A musicChanged flag records whether the music changed here and
 * becomes RESULT_OK for the caller on going back. The manager's state is saved in onDestroy.
 */
package com.velvino.ui.section.myMusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velvino.R;
import com.velvino.managers.ActivityManager;
import com.velvino.managers.MusicManager;
import com.core.ui.activity.BackPageActivity;

public class MyMusicActivity extends BackPageActivity 
{
	/**
	 * These serve as both row positions and request codes, and onActivityResult checks the same
	 * values.
	 */
	private static final int PLAYLIST = 0;
	private static final int ALBUM = 1;
	
	private ImageButton shuffleButton;
	private ListView listView;
	/**
	 * Becomes true when the playlist row is tapped or a picker returns OK, and is read when going
	 * back.
	 */
	private boolean musicChanged;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, "My Music");
		
		this.setMainView(R.layout.my_music_view);
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(
		  LAYOUT_INFLATER_SERVICE);
		View shuffleHeader = inflater.inflate(R.layout.shuffle_header, null);
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header_view);
		shuffleHeader.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		headerView.addView(shuffleHeader);
		
		shuffleButton = (ImageButton) findViewById(R.id.shuffle_button);
		shuffleButton.setOnClickListener(this.onShuffle);
		shuffleButton.setBackgroundResource(MusicManager.getInstance().isShuffle() ? R.drawable.button_shuffle_on : R.drawable.button_shuffle_off);
		
		listView = (ListView) findViewById(R.id.my_music_list);
		listView.setAdapter(new MyMusicAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	    	{
	    		switch (position) 
	    		{
	    		case PLAYLIST:
	    			// musicChanged is set as soon as the playlist picker is launched, whatever
	    			// that screen returns.
	    			ActivityManager.startActivityForResult(MyMusicActivity.this, PLAYLIST, "PlaylistActivity");
	    			musicChanged = true;
	    			break;
	
	    		case ALBUM:
	    			// The album row sets musicChanged only through onActivityResult, once
	    			// AlbumActivity returns OK.
	    			ActivityManager.startActivityForResult(MyMusicActivity.this, ALBUM, "AlbumActivity");
	    			break;
	    			
	    		case 2:
	    			MusicManager.getInstance().setSelectedType(MusicManager.SelectedType.eLibrary);
	    			((MyMusicAdapter)listView.getAdapter()).notifyDataSetChanged();
	    			break;
	    			
	    		case 3:
	    			MusicManager.getInstance().setSelectedType(MusicManager.SelectedType.eNoMusic);
	    			((MyMusicAdapter)listView.getAdapter()).notifyDataSetChanged();
	    			break;
	    		}
	    	}
	    });
		
		// Starts false; the click listener above runs only later, on user taps.
		this.musicChanged = false;
	}

	@Override
	protected void onResume() 
	{
		((MyMusicAdapter)listView.getAdapter()).notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Persists the selection and the shuffle setting when the screen is destroyed.
		MusicManager.getInstance().save(this);
		super.onDestroy();
	}

	@Override
	protected void onBack() 
	{
		if (musicChanged)
		{
			this.setResult(RESULT_OK);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The result is set before super closes the screen.
		if (musicChanged)
		{
			this.setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// A cancelled or other result leaves musicChanged as it was.
		if ((requestCode == PLAYLIST || requestCode == ALBUM) && resultCode == RESULT_OK)
		{
			this.musicChanged = true;
		}
    }

	private View.OnClickListener onShuffle = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			MusicManager.getInstance().setShuffle(!MusicManager.getInstance().isShuffle());
			// The playlist is rebuilt after the shuffle flag flips, and the button image is then
			// read back from the manager.
			MusicManager.getInstance().generatePlaylist();
			
			shuffleButton.setBackgroundResource(MusicManager.getInstance().isShuffle() ? R.drawable.button_shuffle_on : R.drawable.button_shuffle_off);
		}
	};
}
