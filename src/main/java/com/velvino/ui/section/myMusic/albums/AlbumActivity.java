/*
 * Lists the albums MusicManager reports. A tap makes that album the music source, rebuilds the
 * playlist and closes the screen with RESULT_OK, which MyMusicActivity treats as a change.
 */
package com.velvino.ui.section.myMusic.albums;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvino.R;
import com.velvino.managers.MusicManager;
import com.velvino.managers.musicItem.Album;
import com.core.ui.activity.BackPageActivity;

import java.util.ArrayList;

public class AlbumActivity extends BackPageActivity 
{
	private ArrayList<Album> albums;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, "Album");
		
		this.setMainView(R.layout.album_view);
		
		// The same list goes to the adapter and to the click handler, so a row position indexes
		// both in the same way.
		this.albums = MusicManager.getInstance().getAlbums();
		
		ListView albumList = (ListView) findViewById(R.id.album_list);
		albumList.setAdapter(new AlbumAdapter(this, this.albums));
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	    	{
	    		// The type and album id are set first, and the playlist is rebuilt only after
	    		// that.
	    		MusicManager.getInstance().setSelectedType(MusicManager.SelectedType.eAlbum);
	    		MusicManager.getInstance().setSelectedAlbumId(albums.get(position).getId());
	    		MusicManager.getInstance().generatePlaylist();
	    		
	    		AlbumActivity.this.setResult(RESULT_OK);
	    		AlbumActivity.this.finish();
	    	}
	    });
	}
}
