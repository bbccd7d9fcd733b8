/*
 * Builds the four fixed rows of the music-source list, reading names, descriptions and the current
 * selection from MusicManager each time a row is drawn. Rows 0 and 1 (playlist, album) use one
 * cell layout and show the selected item's name, if any. Rows 2 and 3 (library, no music) use
 * another layout with fixed text. A row shows its check mark only when the manager's SelectedType
 * matches it.
 */
package com.velvino.ui.section.myMusic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.managers.FontsManager;
import com.velvino.managers.MusicManager;

public class MyMusicAdapter extends BaseAdapter 
{
	private Context context;

	/* Constructor */
	public MyMusicAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		// Fixed at four, matching the positions handled in getView and in MyMusicActivity's click
		// switch.
		return 4;
	}

	@Override
	public Object getItem(int position) 
	{
		// The item is just the position; clicks are dispatched on the position alone.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is replaced in every branch below, so each call inflates a fresh cell.
		View view = convertView;
		MusicManager musicManager = MusicManager.getInstance();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		String name = "";
		// Stays empty for the playlist and album rows when nothing is selected, which clears the
		// description text.
		String description = "";
		boolean cheked = false;
		
		if (position == 0) 
		{
			view = inflater.inflate(R.layout.my_music_cell, null);
			
			name = "Playlist";
			if (musicManager.getSelectedPlaylist() != null)
			{
				description = musicManager.getSelectedPlaylist().getName();
			}
			
			if (musicManager.getSelectedType() == MusicManager.SelectedType.ePlaylist)
			{
				cheked = true;
			}
		}
		else if (position == 1)
		{
			view = inflater.inflate(R.layout.my_music_cell, null);
			
			name = "Album";
			if (musicManager.getSelectedAlbum() != null)
			{
				description = musicManager.getSelectedAlbum().getName();
			}
			
			if (musicManager.getSelectedType() == MusicManager.SelectedType.eAlbum)
			{
				cheked = true;
			}
		}
		else if (position == 2)
		{
			view = inflater.inflate(R.layout.my_no_music_cell, null);
			
			name = "Library";
			description = "Listen to your entire music library";
			if (musicManager.getSelectedType() == MusicManager.SelectedType.eLibrary)
			{
				cheked = true;
			}
		}
		else if (position == 3)
		{
			view = inflater.inflate(R.layout.my_no_music_cell, null);
			
			name = "No music";
			description = "Select if using alternate music source";
			if (musicManager.getSelectedType() == MusicManager.SelectedType.eNoMusic)
			{
				cheked = true;
			}
		}
		
		// The four branches cover positions 0 to 3, the only ones getCount allows, so view is
		// always set by this point.
		TextView nameTextView = (TextView) view.findViewById(R.id.name);
		nameTextView.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		nameTextView.setText(name);
		
		TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
		descriptionTextView.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		descriptionTextView.setText(description);
		
		ImageView checkBox = (ImageView) view.findViewById(R.id.check_box);
		if (cheked)
		{
			checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so an unchecked row gives up the check box's space.
			checkBox.setVisibility(View.GONE);
		}
		
		return view;
	}
}
