/*
 * Holds one album's id, name, artist and art string, with a list of song strings that starts empty
 * and grows through addSong.
 */
package com.velvino.managers.musicItem;

import java.util.ArrayList;

public class Album {

    private long id;
    private String name;
    private String artist;
    private String art;
    private ArrayList<String> songs;

    public Album(long id, String name, String artist, String art) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.art = art;
        songs = new ArrayList<String>();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Returns the list itself, so a caller's changes to it show up in this album.
     */
    public ArrayList<String> getSongs() {
        return songs;
    }

    public String getArt() {
        return art;
    }

    public void addSong(String song) {
        this.songs.add(song);
    }
}
