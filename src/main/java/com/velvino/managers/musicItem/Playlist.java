package com.velvino.managers.musicItem;

import java.util.ArrayList;

/**
 * A playlist starts with an empty song list; songs are appended in call order.
 */
public class Playlist {

    private long id;
    private String name;
    private ArrayList<String> songs;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
        // Never null, so getSongs and addSong work right after construction.
        songs = new ArrayList<String>();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, not a copy: changes made by a caller show in this playlist.
     */
    public ArrayList<String> getSongs() {
        return songs;
    }

    public void addSong(String song) {
        this.songs.add(song);
    }
}
