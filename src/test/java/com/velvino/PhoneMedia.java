package com.velvino;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the phone's media library (MediaStore "media" authority): albums with songs and
 * playlists with members, as rows a test puts in.
 */
public class PhoneMedia extends ContentProvider {
    /**
     * Album rows go into cursors whole, so the caller's projection must have exactly four columns
     * or MatrixCursor.addRow throws.
     */
    public static final List<Object[]> ALBUMS = new ArrayList<>();    // _id, album, album_art, artist
    public static final List<Object[]> SONGS = new ArrayList<>();     // _data, title, album_id
    public static final List<Object[]> PLAYLISTS = new ArrayList<>(); // _id, name, songs (String[])

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor = new MatrixCursor(projection);
        // The members check comes before the playlists check so that a members path, which can
        // also hold a playlists segment, reaches the member branch.
        if (path.contains("albums")) {
            for (Object[] album : ALBUMS) cursor.addRow(album);
        } else if (path.contains("members")) {
            for (Object[] playlist : PLAYLISTS) {
                // A playlist matches when its id, as text, equals any path segment; each member
                // name becomes a one-column row.
                if (path.contains(String.valueOf(playlist[0]))) {
                    for (String song : (String[]) playlist[2]) cursor.addRow(new Object[] {song});
                }
            }
        } else if (path.contains("playlists")) {
            for (Object[] playlist : PLAYLISTS) cursor.addRow(new Object[] {playlist[0], playlist[1]});
        } else if (path.contains("media")) {
            for (Object[] song : SONGS) {
                // With no selection arguments every song is listed; otherwise only songs whose
                // album_id equals args[0] by equals(), so both must be the same type, such as
                // String.
                if (args == null || args[0].equals(song[2])) cursor.addRow(new Object[] {song[0], song[1]});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
