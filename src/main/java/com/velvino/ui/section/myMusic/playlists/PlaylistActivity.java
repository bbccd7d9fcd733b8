/*
 * Playlist picker. onCreate loads the playlists from MusicManager once and shows them through
 * PlaylistAdapter. A tap configures MusicManager for that playlist, rebuilds its play order, and
 * closes the screen with RESULT_OK.
 */
package com.velvino.ui.section.myMusic.playlists;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvino.R;
import com.velvino.managers.MusicManager;
import com.velvino.managers.musicItem.Playlist;
import com.core.ui.activity.BackPageActivity;

import java.util.ArrayList;

/**
 * Lists the available playlists. Picking one makes it the music source and returns RESULT_OK to
 * MyMusicActivity.
 */
public class PlaylistActivity extends BackPageActivity
{
	private ArrayList<Playlist> playlists;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, "Playlist");

		this.setMainView(R.layout.playlist_view);

		// Kept in a field so that the click handler reads from the same list the adapter shows;
		// positions map one to one.
		this.playlists = MusicManager.getInstance().getPlaylists();

		ListView playlistList = (ListView) findViewById(R.id.playlist_list);
		playlistList.setAdapter(new PlaylistAdapter(this, this.playlists));
		playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	    	{
	    		// Selection type and playlist id are set before generatePlaylist, which is the
	    		// last of the three calls.
	    		MusicManager.getInstance().setSelectedType(MusicManager.SelectedType.ePlaylist);
	    		MusicManager.getInstance().setSelectedPlaylistId(playlists.get(position).getId());
	    		MusicManager.getInstance().generatePlaylist();

	    		// The result is set before finish so the calling screen receives RESULT_OK.
	    		PlaylistActivity.this.setResult(RESULT_OK);
	    		PlaylistActivity.this.finish();
	    	}
	    });
	}
}
