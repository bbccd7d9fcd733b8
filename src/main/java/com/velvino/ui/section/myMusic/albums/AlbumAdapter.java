/*
 * Fills album cells, recycled where possible, with each album's name, artist and cover art from
 * the list it is given. The cover is loaded from the album's art path each time a row is drawn,
 * and albums without one fall back to a bundled icon.
 */
package com.velvino.ui.section.myMusic.albums;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.managers.FontsManager;
import com.velvino.managers.musicItem.Album;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter 
{
	private Context context;
	private ArrayList<Album> albums;

	/* Constructor */
	public AlbumAdapter(Context context, ArrayList<Album> playlists)
	{
		this.context = context;
		this.albums = playlists;
	}

	@Override
	public int getCount() 
	{
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position, not the Album; callers index the album list themselves, as
		// AlbumActivity does.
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
		// Runs on every row draw, before the cell is filled.
		AppFacade.getInstance().clearMemory();
		
		View view = convertView;
		
		// A cell is inflated only when there is none to recycle; the fields below are overwritten
		// for every row either way.
		if (view == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.album_cell, null);
		}
		
		Album album = this.albums.get(position);
		
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		name.setText(album.getName());
		
		TextView artist = (TextView) view.findViewById(R.id.artist);
		artist.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		artist.setText(album.getArtist());
		
		Drawable img;
		// When an album has no art, the cell shows the plain album icon, so a recycled cell does not
		// keep the previous album's cover.
		if (album.getArt() != null) 
		{
			// The art value is a file path, decoded into a drawable each time the row is drawn.
			img = Drawable.createFromPath(album.getArt());
		    ImageView coverAlbum = (ImageView)view.findViewById(R.id.art_image);
		    coverAlbum.setImageDrawable(img);
		}
		else
		{
			((ImageView) view.findViewById(R.id.art_image)).setImageResource(R.drawable.icon_album);
		}
		
		return view;
	}
}
