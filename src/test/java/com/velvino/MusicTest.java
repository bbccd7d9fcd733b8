/*
 * Tests the music manager and the music screens against a phone library made of PhoneMedia's
 * static lists. Before each test they are filled with two albums, four songs and one playlist, and
 * the manager singleton's choice and shuffle are reset. The tests pick music through the my-music,
 * playlist and album screens, then restart the app to see which choice and which shuffle setting
 * come back. Songs are played by moving the looper's clock past each song's minute, and volumes
 * are set and read back. The player is read by reflection, and the song playing is found by
 * matching the shadow player's data source against each song path.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velvino.app.AppFacade;
import com.velvino.managers.MusicManager;
import com.velvino.ui.section.circle.programs.exercises.workout.WorkoutActivity;
import com.velvino.ui.section.myMusic.MyMusicActivity;
import com.velvino.ui.section.myMusic.albums.AlbumActivity;
import com.velvino.ui.section.myMusic.playlists.PlaylistActivity;
import com.velvino.ui.section.settings.volume.SettingVolumeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MusicTest extends AppTest {

    /**
     * The singleton outlives each test, which is why phoneLibrary puts its selection and shuffle
     * back before every test.
     */
    private final MusicManager music = MusicManager.getInstance();

    @Before
    public void phoneLibrary() {
        // The lists are static and keep what earlier tests added, so they are cleared before being
        // filled again.
        PhoneMedia.ALBUMS.clear();
        PhoneMedia.SONGS.clear();
        PhoneMedia.PLAYLISTS.clear();
        // Songs point at their album with the id as a string, "11" or "12", while albums and
        // playlists hold long ids. Sea has no art path, and playlist 7 lists b1 before a2, which
        // is why the playlist is expected to start with b1.
        PhoneMedia.ALBUMS.add(new Object[] {11L, "Road", "/music/road.png", "Trio"});
        PhoneMedia.ALBUMS.add(new Object[] {12L, "Sea", null, "Duo"});
        PhoneMedia.SONGS.add(new Object[] {"/music/a1.mp3", "A1", "11"});
        PhoneMedia.SONGS.add(new Object[] {"/music/a2.mp3", "A2", "11"});
        PhoneMedia.SONGS.add(new Object[] {"/music/a3.mp3", "A3", "11"});
        PhoneMedia.SONGS.add(new Object[] {"/music/b1.mp3", "B1", "12"});
        PhoneMedia.PLAYLISTS.add(new Object[] {7L, "Run", new String[] {"/music/b1.mp3", "/music/a2.mp3"}});
        // what an earlier start in this process chose
        music.setSelectedType(MusicManager.SelectedType.eNone);
        music.setSelectedAlbumId(-1);
        music.setSelectedPlaylistId(-1);
        music.setShuffle(false);
    }

    private static String checked(ListView list) {
        StringBuilder rows = new StringBuilder();
        // Exactly four rows are read, one for each choice on the screen; "-x--", for example,
        // means only the second row, Album, is checked.
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(row.findViewById(R.id.check_box).getVisibility() == View.VISIBLE ? "x" : "-");
        }
        return rows.toString();
    }

    private MediaPlayer player() throws Exception {
        // The manager keeps its MediaPlayer in a private field, reached here so the test can read
        // the data source, the playing state and the volume through its shadow. A renamed field
        // makes getDeclaredField throw NoSuchFieldException.
        Field field = MusicManager.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(music);
    }

    private String playing() throws Exception {
        // Idling first runs any posted switch to the next song before the source is read.
        shadowOf(Looper.getMainLooper()).idle();
        DataSource source = shadowOf(player()).getDataSource();
        for (Object[] song : PhoneMedia.SONGS) {
            if (DataSource.toDataSource((String) song[0]).equals(source)) return (String) song[0];
        }
        // A source that matches no library song, null included, gives null.
        return null;
    }

    @Test
    public void musicIsChosenFromThePhonesLibraryAndKeptForTheNextStart() throws Exception {
        startMain();
        ActivityController<MyMusicActivity> screen = Robolectric.buildActivity(MyMusicActivity.class).setup();
        MyMusicActivity myMusic = screen.get();
        ListView list = (ListView) myMusic.findViewById(R.id.my_music_list);
        assertEquals("Playlist;Album;Library;No music;", MyProgramsTest.names(list));
        assertEquals("----", checked(list));

        WorkoutTest.click(list, 0);
        // The my-music screen starts its pickers for a result, so the intent is taken from the
        // started-for-result record.
        PlaylistActivity playlists = (PlaylistActivity) Host.build(shadowOf(myMusic).getNextStartedActivityForResult().intent);
        ListView playlistList = (ListView) playlists.findViewById(R.id.playlist_list);
        assertEquals("Run;", MyProgramsTest.names(playlistList));
        WorkoutTest.click(playlistList, 0);
        // Picking a playlist is expected to finish the picker with RESULT_OK at once; resuming
        // my-music then shows the new check and the playlist's name.
        assertTrue(playlists.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(playlists).getResultCode());
        screen.resume();
        assertEquals("x---", checked(list));
        assertEquals("Run", WorkoutTest.text(list.getAdapter().getView(0, null, list), R.id.description));

        WorkoutTest.click(list, 1);
        AlbumActivity albums = (AlbumActivity) Host.build(shadowOf(myMusic).getNextStartedActivityForResult().intent);
        ListView albumList = (ListView) albums.findViewById(R.id.album_list);
        assertEquals("Road;Sea;", MyProgramsTest.names(albumList));
        View road = albumList.getAdapter().getView(0, null, albumList);
        // Passing Road's cell back in tests reuse: Sea has no art, so the reused cell must show
        // the default album icon rather than keep Road's picture.
        View sea = albumList.getAdapter().getView(1, road, albumList); // the cell is used again
        assertEquals(R.drawable.icon_album, shadowOf(((ImageView) sea.findViewById(R.id.art_image)).getDrawable()).getCreatedFromResId());
        WorkoutTest.click(albumList, 1);
        assertEquals("-x--", checked(list));
        assertEquals("Sea", WorkoutTest.text(list.getAdapter().getView(1, null, list), R.id.description));

        // Library and No music are chosen in place with no picker, and the check moves to row 2
        // and then to row 3.
        WorkoutTest.click(list, 2);
        assertEquals("--x-", checked(list));
        WorkoutTest.click(list, 3);
        assertEquals("---x", checked(list));
        WorkoutTest.click(list, 1); // the album once more, now Road
        albums = (AlbumActivity) Host.build(shadowOf(myMusic).getNextStartedActivityForResult().intent);
        WorkoutTest.click((ListView) albums.findViewById(R.id.album_list), 0);

        ImageButton shuffle = (ImageButton) myMusic.findViewById(R.id.shuffle_button);
        shuffle.performClick();
        assertEquals(R.drawable.button_shuffle_on, shadowOf(shuffle.getBackground()).getCreatedFromResId());
        myMusic.onBackPressed();
        assertTrue(myMusic.isFinishing());
        // The choice and shuffle are stored only as the screen is taken through pause, stop and
        // destroy.
        screen.pause().stop().destroy(); // saved as the screen closes

        // Changing the in-memory values first means that whatever comes back after the restart
        // must have been read from storage.
        music.setShuffle(false);
        music.setSelectedType(MusicManager.SelectedType.eNoMusic);
        restartMain();
        assertEquals(MusicManager.SelectedType.eAlbum, music.getSelectedType());
        assertEquals("Road", music.getSelectedAlbum().getName());
        assertTrue(music.isShuffle());

        // an album no longer on the phone is forgotten
        PhoneMedia.ALBUMS.remove(0);
        restartMain();
        assertEquals(MusicManager.SelectedType.eNone, music.getSelectedType());
        assertNull(music.getSelectedAlbum());
    }

    @Test
    public void songsPlayInTurnAndStartOverAfterTheLast() throws Exception {
        startMain();
        music.setSelectedType(MusicManager.SelectedType.eAlbum);
        music.setSelectedAlbumId(11L);
        music.generatePlaylist();
        music.play();
        assertEquals("/music/a1.mp3", playing());
        for (String next : new String[] {"/music/a2.mp3", "/music/a3.mp3", "/music/a1.mp3"}) {
            // The host's media player reports every song as 60 s long, so 61 s of looper time ends
            // one. After a3 the turn is expected to wrap back to a1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the song ends
            assertEquals(next, playing());
        }
        music.stop();

        // the playlist and the whole library are sources too
        music.setSelectedType(MusicManager.SelectedType.ePlaylist);
        music.setSelectedPlaylistId(7L);
        music.generatePlaylist();
        music.play();
        assertEquals("/music/b1.mp3", playing());
        music.stop();
        music.setSelectedType(MusicManager.SelectedType.eLibrary);
        music.generatePlaylist();
        music.play();
        // The test does not fix the library's order, so either first song is accepted.
        assertTrue(Arrays.asList("/music/a1.mp3", "/music/b1.mp3").contains(playing()));
        music.stop();
    }

    @Test
    public void aWorkoutPlaysTheChosenMusicAndANewChoiceFromItsFirstSong() throws Exception {
        startSignedIn();
        music.setSelectedType(MusicManager.SelectedType.eAlbum);
        music.setSelectedAlbumId(11L);
        WorkoutActivity workout = WorkoutTest.startWithoutBreaks(WorkoutTest.openUpperBody());
        // The workout starts the music during its own setup, so playing is polled rather than read
        // at once.
        assertTrue(await(() -> "/music/a1.mp3".equals(playing()) && player().isPlaying()));
        workout.findViewById(R.id.pause_button).performClick();
        assertFalse(player().isPlaying());
        workout.findViewById(R.id.music_button).performClick();
        Intent toMusic = shadowOf(workout).getNextStartedActivityForResult().intent;
        MyMusicActivity myMusic = (MyMusicActivity) Host.build(toMusic);
        WorkoutTest.click((ListView) myMusic.findViewById(R.id.my_music_list), 0);
        PlaylistActivity playlists = (PlaylistActivity) Host.build(shadowOf(myMusic).getNextStartedActivityForResult().intent);
        WorkoutTest.click((ListView) playlists.findViewById(R.id.playlist_list), 0);
        // The picker's OK is handed to the workout as the system would on return. Resuming is then
        // expected to play the new playlist from its first song, b1.
        shadowOf(workout).receiveResult(toMusic, Activity.RESULT_OK, null);
        workout.findViewById(R.id.resume_button).performClick();
        assertEquals("/music/b1.mp3", playing());
        assertTrue(player().isPlaying());
        workout.findViewById(R.id.pause_button).performClick();
    }

    @Test
    public void shuffleKeepsEverySongOnce() throws Exception {
        startMain();
        music.setShuffle(true);
        music.setSelectedType(MusicManager.SelectedType.eAlbum);
        music.setSelectedAlbumId(11L);
        // Twenty rounds, each with a fresh shuffled order, give a repeated or dropped song many
        // chances to show. Each round plays three times, and the sorted list must hold every song
        // exactly once.
        for (int round = 0; round < 20; round++) {
            music.generatePlaylist();
            ArrayList<String> heard = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                music.play();
                heard.add(playing());
                music.stop();
            }
            Collections.sort(heard);
            assertEquals(Arrays.asList("/music/a1.mp3", "/music/a2.mp3", "/music/a3.mp3"), heard);
        }
        // Shuffling must reorder only the playing list, leaving the album's own three songs in
        // place.
        assertEquals(3, music.getSelectedAlbum().getSongs().size());
    }

    @Test
    public void noMusicAndNoChoicePlayNothing() throws Exception {
        startMain();
        // Whatever source the player held before is the baseline, and neither eNone nor eNoMusic
        // may change it.
        String before = playing();
        for (MusicManager.SelectedType type : new MusicManager.SelectedType[] {MusicManager.SelectedType.eNone, MusicManager.SelectedType.eNoMusic}) {
            music.setSelectedType(type);
            music.generatePlaylist();
            music.play();
            assertEquals(before, playing());
        }
    }

    @Test
    public void volumesAreAppliedSavedAndReadAtTheNextStart() throws Exception {
        startMain();
        AppFacade.getInstance().getModel().setVideoVolume(0.3f);
        SettingVolumeActivity volume = Robolectric.buildActivity(SettingVolumeActivity.class).setup().get();
        SeekBar video = (SeekBar) volume.findViewById(R.id.video_volume);
        SeekBar audio = (SeekBar) volume.findViewById(R.id.audio_volume);
        // Volumes kept as fractions from 0 to 1 show on the bars as 0 to 100, so 0.3 reads 30 and
        // the unset audio volume reads 100.
        assertEquals(30, video.getProgress());
        assertEquals(100, audio.getProgress());
        video.setProgress(60);
        audio.setProgress(40);
        volume.findViewById(R.id.back_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(volume).getResultCode());
        assertTrue(volume.isFinishing());
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Progress 60 sets the music stream to the maximum times 0.6, cut to an int; with a
        // maximum of 15, that is 9.
        assertEquals((int) (max * 0.6f), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The player is set back to full volume, so the left volume of 0.4 read after the restart
        // can only come from the stored audio volume.
        player().setVolume(1f, 1f); // as a new process's player plays
        restartMain();
        assertEquals(0.6f, AppFacade.getInstance().getModel().getVideoVolume(), 0.0001f);
        assertEquals(0.4f, AppFacade.getInstance().getModel().getAudioVolume(), 0.0001f);
        assertEquals(0.4f, shadowOf(player()).getLeftVolume(), 0.0001f);
    }
}
