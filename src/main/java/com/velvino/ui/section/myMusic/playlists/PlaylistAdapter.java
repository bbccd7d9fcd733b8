/*
 * List adapter showing one row per Playlist, read by position from the list it is given. Rows are
 * inflated once and reused, and the name and song count are rewritten on every getView call.
 */
package com.velvino.ui.section.myMusic.playlists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.managers.FontsManager;
import com.velvino.managers.musicItem.Playlist;

import java.util.ArrayList;

/**
 * Shows each playlist's name and song count.
 */
public class PlaylistAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Playlist> playlists;

	public PlaylistAdapter(Context context, ArrayList<Playlist> playlists)
	{
		this.context = context;
		this.playlists = playlists;
	}

	@Override
	public int getCount()
	{
		return this.playlists.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position rather than the Playlist; the picker looks playlists up in its own
		// list by position.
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
		View view = convertView;

		// Inflates only when the list has no row to reuse; both texts below are set on every call
		// either way.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.playlist_cell, null);
		}

		Playlist playlist = this.playlists.get(position);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		name.setText(playlist.getName());

		TextView description = (TextView) view.findViewById(R.id.description);
		// Counts the songs at display time, so a playlist holding 12 entries shows "12 songs" and
		// an empty one shows "0 songs".
		description.setText(playlist.getSongs().size() + " songs");

		return view;
	}
}
