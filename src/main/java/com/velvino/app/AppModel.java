/*
 * Holds the app's in-memory state: base programs split into men's and women's lists, the user's
 * own programs, training history, photos, the current setting and the video and audio volumes.
 * load starts a background Parse download of history, reads photos, computes points from whatever
 * history is present, then reads the two volumes from a private file. save writes those volumes
 * back in the same order. Points are summed history durations divided by 60, mapped to a level
 * through AppConstants.POINTS_LEVEL. Most lists are filled by Parse callbacks, so they can be
 * empty or partly filled when read.
 */
package com.velvino.app;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.widget.TabHost;

import com.velvino.dataManagement.dataManagers.PhotosDataManager;
import com.velvino.domain.Exercise;
import com.velvino.domain.History;
import com.velvino.domain.MyProgram;
import com.velvino.domain.Photo;
import com.velvino.domain.Program;
import com.velvino.domain.Setting;
import com.velvino.domain.Training;
import com.velvino.ui.section.circle.myPrograms.MyProgramsActivity;
import com.velvino.utils.ExternalReaderUtil;
import com.velvino.utils.IOUtils;
import com.parse.FindCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Getters return the live lists, not copies, so callers that change them change the model's state
 * directly.
 */
public class AppModel {
	private static final String TAG = "AppModel";
	/**
	 * Name of the private file shared by loadSettings and saveSettings; it holds two floats, audio
	 * volume first and video volume second.
	 */
	private static final String USER_INFO = "user_info";
	private ArrayList<Program> baseMenPrograms = new ArrayList<Program>();
	private ArrayList<Program> baseWomenPrograms = new ArrayList<Program>();
	private Setting setting;
	private Training training;
	private TabHost mainTabHost;
	private ArrayList<History> historys = new ArrayList<History>();
	private ArrayList<MyProgram> myPrograms = new ArrayList<MyProgram>();
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	/**
	 * Both volumes start at 1.0 and keep that value until loadSettings reads the file;
	 * loadSettings uses videoVolume as a fraction of the music stream's maximum.
	 */
	private float videoVolume = 1.0f;
	private float audioVolume = 1.0f;

	/**
	 * Whole units of total history duration divided by 60, truncated by integer division.
	 */
	private int points;
	/**
	 * Set by calculatePoints when the level moves and cleared only through setChangeLevel.
	 */
	private boolean changeLevel = false;

	public AppModel() {
	}

	/**
	 * A non-empty language from the setting wins; with no setting or an empty language, the device
	 * locale is mapped instead, so a device locale of "nb" gives "no", "sv" gives "se", "da" gives
	 * "dk" and anything else gives "en".
	 */
	public String getLanguage() {
		if (setting != null) {
			Log.i(TAG, "getLanguage: " + setting + ", lang: "
					+ setting.getLanguage());
			if (!"".equals(setting.getLanguage())) {
				Log.i(TAG, "getLanguage != null: " + setting + ", lang: "
						+ setting.getLanguage());
				return setting.getLanguage();
			}
		}
		Log.e(TAG, "Settings finens ikke");
		// Locale can report either a two-letter or a three-letter code, which is why both forms of
		// each language are checked.
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("nb") || lang.equals("nn") || lang.equals("no")
				|| lang.equals("nob") || lang.equals("nno"))
			return "no";
		else if (lang.equals("sv") || lang.equals("swe"))
			return "se";
		else if (lang.equals("da") || lang.equals("dan"))
			return "dk";
		return "en";
	}

	/**
	 * Turns the code from getLanguage into a display name; any code other than "no", "se" or "dk"
	 * yields "English".
	 */
	public String getLanguageString() {
		String lang = getLanguage();
		String tittel;
		Log.i(TAG, "getLanguageString: '" + lang + "'");
		if (lang.equals("no")) {
			Log.i(TAG, "norsk");
			tittel = "Norsk";
		} else if (lang.equals("se")) {
			Log.i(TAG, "svensk");
			tittel = "Svensk";
		} else if (lang.equals("dk")) {
			Log.i(TAG, "sansk");
			tittel = "Dansk";
		} else {
			Log.i(TAG, "Engelsk");
			tittel = "English";
		}
		return tittel;
	}

	public Setting getSetting() {
		return setting;
	}

	/**
	 * The argument must not be null, because its language is read for logging before it is stored;
	 * the first log line resolves the name from the old setting, the second from the new one.
	 */
	public void setSetting(Setting setting) {
		Log.i(TAG, "Lagrer setting: " + setting + ", lang: "
				+ setting.getLanguage() + " string: " + getLanguageString());
		this.setting = setting;
		Log.i(TAG, "Lagrer setting: " + setting + ", lang: "
				+ setting.getLanguage() + " string: " + getLanguageString());
	}

	public Training getTraining() {
		return training;
	}

	public void setTraining(Training training) {
		this.training = training;
	}

	public ArrayList<Program> getBaseMenPrograms() {
		return baseMenPrograms;
	}

	public void setBaseMenPrograms(ArrayList<Program> basePrograms) {
		this.baseMenPrograms = basePrograms;
	}

	public ArrayList<Program> getBaseWomenPrograms() {
		return baseWomenPrograms;
	}

	public void setBaseWomenPrograms(ArrayList<Program> basePrograms) {
		this.baseWomenPrograms = basePrograms;
	}

	public TabHost getMainTabHost() {
		return mainTabHost;
	}

	public void setMainTabHost(TabHost mainTabhost) {
		this.mainTabHost = mainTabhost;
	}

	public ArrayList<History> getHistorys() {
		return historys;
	}

	public void setHistorys(ArrayList<History> pay) {
		this.historys = pay;
	}

	public ArrayList<MyProgram> getMyPrograms() {
		return myPrograms;
	}

	public void setMyPrograms(ArrayList<MyProgram> myprogram) {
		this.myPrograms = myprogram;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public float getVideoVolume() {
		return videoVolume;
	}

	public void setVideoVolume(float videoVolume) {
		this.videoVolume = videoVolume;
	}

	public float getAudioVolume() {
		return audioVolume;
	}

	public void setAudioVolume(float audioVolume) {
		this.audioVolume = audioVolume;
	}

	public int getPoints() {
		return points;
	}

	/**
	 * For example, history durations of 3000 and 1500 sum to 4500, giving 75 points; the level is
	 * found before and after the change, and the flag is only ever set here, never cleared.
	 */
	public void calculatePoints() {
		int oldLevel = getPointLevel(points);// get level before change points
		points = calculateTotalTime() / 60;
		int newLevel = getPointLevel(points); // get level after change points

		if (oldLevel != newLevel)// compar levels
			changeLevel = true;
	}

	/**
	 * If thresholds were 0, 50 and 100 and points were 75, the level is 1 and the result is 100 -
	 * 75 = 25; at the last level there is no next threshold, so the result is 0.
	 */
	public int getPointsToNextLevel() {// get points to next level
		int level = getPointLevel(points);
		if (level == (AppConstants.POINTS_LEVEL.length - 1))
			return 0;

		return (AppConstants.POINTS_LEVEL[level + 1] - points);
	}

	private int calculateTotalTime() {
		int time = 0;
		for (History history : historys) {
			time += history.getDuration();
		}
		return time;
	}

	/**
	 * Returns the index i where POINTS_LEVEL[i] <= points < POINTS_LEVEL[i + 1], which relies on
	 * the thresholds being ascending; any value that fits no range, such as one at or above the
	 * last threshold, gets the last index.
	 */
	public int getPointLevel(int points) {
		for (int i = 0; i < AppConstants.POINTS_LEVEL.length - 1; i++) {
			if (AppConstants.POINTS_LEVEL[i] <= points
					&& points < AppConstants.POINTS_LEVEL[i + 1])
				return i;
		}
		return AppConstants.POINTS_LEVEL.length - 1;

	}

	public boolean isChangeLevel() {
		return changeLevel;
	}

	public void setChangeLevel(boolean changeLevel) {
		this.changeLevel = changeLevel;
	}

	/**
	 * downloadHistory completes asynchronously, so the points computed below are based on whatever
	 * historys holds at this moment, which may be empty or only cached results. They are worked
	 * out again when the download arrives.
	 */
	public void load(Context context) {
		Log.i("AppModel", "languages: " + Locale.getDefault().getISO3Language());
		for (int i = 0; i < Locale.getISOLanguages().length; i++) {
		}
		// Returns at once; the history list is replaced later, when the callback runs.
		downloadHistory();
		photos = PhotosDataManager.getPhotos(context);
		// Assigned directly rather than through calculatePoints, so loading never sets
		// changeLevel.
		points = calculateTotalTime() / 60;
		// Runs last, so the volumes are read after the history request has been started and the
		// photos loaded.
		loadSettings(context);

	}

	/**
	 * Asks for the current user's HistoryProgram rows that are not marked deleted, with the nested
	 * exercises and programs fetched in the same request. With CACHE_THEN_NETWORK the callback can
	 * run once for cached results and again for the network answer.
	 */
	public void downloadHistory() {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("HistoryProgram");
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.whereNotEqualTo("deleted", true);
		query.include("exercises.exercise");
		query.include("myProgram");
		query.include("program");
		query.include("program");

		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
		Log.i("AppModel", "History == 0");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					Log.i("AppModel", "Retrieved histories: " + scoreList.size() + " scores");
					// Emptying the list before each fill stops a cached answer followed by a
					// network answer from adding every entry twice.
					historys.clear();
					for (int i = 0; i < scoreList.size(); i++) {
						final ParseObject ob = scoreList.get(i);
						Log.i("AppModel", "download for(" + i + "): " + ob);
						History history = new History();
						history.decode(ob);
						historys.add(history);
					}
					setHistorys(historys);
					// Points are refreshed from the new history without comparing levels, so
					// changeLevel is left as it was.
					points = calculateTotalTime() / 60;
				} else {
					// A failed query leaves the old history and points in place and reports the
					// Parse error code and this class's name as an "error" analytics event.
					Map<String, String> dimensions = new HashMap<String, String>();

					// Send information to Parse: the error code and the class
					// where it happened.
					dimensions.put("code", Integer.toString(e.getCode()));
					dimensions.put("class", AppModel.class.toString());
					ParseAnalytics.trackEvent("error", dimensions);
					Log.e("AppModel", "Error: " + e.getMessage());
				}
			}
		});
	}

	public void loadMyPrograms() {
		Log.i("------------", "LoadMyPrograms");
		ParseQuery<ParseObject> query = ParseQuery.getQuery("MyProgram");
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		query.include("exercises.exercise");
		// The list is emptied before the query runs and filled later on the callback, so readers
		// in between see an empty list. Each answer empties it again, so two calls do not add each
		// program twice.
		myPrograms.clear();
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					Log.d("----------", "Retrieved my programs "
							+ scoreList.size() + " scores");
					myPrograms.clear();
					for (int i = 0; i < scoreList.size(); i++) {
						final ParseObject ob = scoreList.get(i);
						MyProgram myProgram = new MyProgram();
						myProgram.decode(ob);
						myPrograms.add(myProgram);
					}
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});
	}

	public void loadMyPrograms(final MyProgramsActivity activity) {
	}

	/**
	 * Only the two volumes are persisted here; history, programs and the setting are not written.
	 */
	public void save(Context context) {
		saveSettings(context);
	}

	/**
	 * Runs two independent chains, one per Category objectId. Each chain reads that category's
	 * "programs" relation in ascending "sort" order and appends the decoded programs to the men's
	 * or women's list. Both lists are emptied at once, before the callbacks run, and are filled in
	 * the order the answers arrive.
	 */
	private void loadBasePrograms() {
		Log.d("score:", "starter");
		final ArrayList<ParseObject> objectMen = new ArrayList<ParseObject>();
		final ArrayList<ParseObject> objectWomen = new ArrayList<ParseObject>();
		baseMenPrograms.clear();
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Category");
		query.whereEqualTo("objectId", "Fo1GxKwpcq");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(final List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					for (final ParseObject ob : scoreList) {
						ParseRelation relation = ob.getRelation("programs");
						ParseQuery query = relation.getQuery();
						query.orderByAscending("sort");
						query.include("ecercises");
						query.findInBackground(new FindCallback<ParseObject>() {
							public void done(final List<ParseObject> scoreList,
									ParseException e) {
								if (e == null) {
									Log.e("score", "Retrieved " + scoreList.size()
											+ " scores");
									for (final ParseObject ob : scoreList) {
										Program program = Program.newProgram();
										program.decode(ob);
										baseMenPrograms.add(program);
										Log.e("score",
												"Retrieved " + ob.get("name_no"));
									}

								} else {
									Log.d("score", "Error: " + e.getMessage());
								}
							}
						});

					}
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});

		// The women's chain mirrors the men's and does not wait for it, so the two lists can
		// finish filling in either order.
		baseWomenPrograms.clear();
		ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Category");
		query2.whereEqualTo("objectId", "eJDprOZMr1");
		query2.findInBackground(new FindCallback<ParseObject>() {
			public void done(final List<ParseObject> scoreList, ParseException e) {
				if (e == null) {
					for (final ParseObject ob : scoreList) {
						ParseRelation relation = ob.getRelation("programs");
						ParseQuery query = relation.getQuery();
						query.orderByAscending("sort");
						query.include("ecercises");
						query.findInBackground(new FindCallback<ParseObject>() {
							public void done(final List<ParseObject> scoreList,
									ParseException e) {
								if (e == null) {
									Log.e("score", "Retrieved " + scoreList.size()
											+ " scores");
									for (final ParseObject ob : scoreList) {
										Program program = Program.newProgram();
										program.decode(ob);
										baseWomenPrograms.add(program);
										Log.e("score",
												"Retrieved " + ob.get("name_no"));
									}

								} else {
									Log.d("score", "Error: " + e.getMessage());
								}
							}
						});

					}
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});

	}

	/**
	 * Collects the asset image paths belonging to each exercise of the base
	 * programs.
	 * 
	 * @param context
	 */
	private void loadExerciseImages(Context context) {
		String path;

		String basePath;
		/**
		 * Images for men exercises
		 */
		basePath = "ui/icon_exercises/men/";

		for (int j = 0; j < baseMenPrograms.size(); j++) {
			Program program = baseMenPrograms.get(j);
			// Asset folders are named by 1-based position and program name, so the first program
			// named "Core" is looked up under "1.Core".
			path = (j + 1) + "." + program.getName();

			List<String> Imagesfiles = null;
			try {
				Imagesfiles = IOUtils.getFileListFromAssets(context, basePath
						+ path);
				Log.i(TAG, "path: " + basePath + path + ", Imagesfiles: "
						+ Imagesfiles);
			} catch (IOException e1) {
				Log.e(TAG, "Cann't load image names");
			}

			for (int i = 0; i < program.getExercises().size(); i++) {
				Exercise e = program.getExercises().get(i);
				ArrayList<String> images = new ArrayList<String>();
				for (int k = 0; k < Imagesfiles.size(); k++) {
					String fileName = Imagesfiles.get(k);
					// A file belongs to an exercise when its name contains the program and
					// exercise positions, both 1-based; the second exercise of the first program
					// matches names containing "1.2.".
					if (fileName.contains((j + 1) + "." + (i + 1) + ".")) {
						Log.e(TAG, "Finnes: " + basePath + path + "/"
								+ Imagesfiles.get(k));
						images.add(basePath + path + "/" + Imagesfiles.get(k));
					}

				}
			}

		}

		/**
		 * Images for women exercises
		 */
		basePath = "ui/icon_exercises/women/";

		// Same lookup for the women's programs under their own base folder; positions count from 1
		// within this list.
		for (int j = 0; j < baseWomenPrograms.size(); j++) {
			Program program = baseWomenPrograms.get(j);
			path = (j + 1) + "." + program.getName();

			List<String> Imagesfiles = null;
			try {
				Imagesfiles = IOUtils.getFileListFromAssets(context, basePath
						+ path);
				Log.i(TAG, "path: " + basePath + path + ", Imagesfiles: "
						+ Imagesfiles);
			} catch (IOException e1) {
				Log.e(AppConstants.TAG, "Cann't load image names");
			}

			for (int i = 0; i < program.getExercises().size(); i++) {
				Exercise e = program.getExercises().get(i);
				ArrayList<String> images = new ArrayList<String>();
				for (int k = 0; k < Imagesfiles.size(); k++) {
					String fileName = Imagesfiles.get(k);
					if (fileName.contains((j + 1) + "." + (i + 1) + ".")) {
						Log.e(TAG, "Finnes: " + basePath + path + "/"
								+ Imagesfiles.get(k));
						images.add(basePath + path + "/" + Imagesfiles.get(k));
					}

				}
			}

		}
	}

	private void loadVideos(Context context) {
		// Builds the video folder path under the app's external storage path and only logs it.
		String basePath = ExternalReaderUtil.getExternalPathen(context)
				+ "/video";
		Log.e(TAG, basePath);

	}

	private void loadCustomProgram() {

	}

	/**
	 * Reads the floats in the order saveSettings writes them. The music stream is set to its
	 * maximum times videoVolume, truncated, so a maximum of 15 and a volume of 0.5 give 7; the
	 * flag value 0 asks for no volume UI. Any failure, including a missing file on first run, is
	 * reported to analytics with the exception's hash code, and values read before the failure are
	 * kept.
	 */
	private void loadSettings(Context context) {
		FileInputStream fis = null;
		try {
			Log.e(TAG, "laster: " + USER_INFO);
			fis = context.openFileInput(USER_INFO);
			DataInputStream dis = new DataInputStream(fis);
			audioVolume = dis.readFloat();
			videoVolume = dis.readFloat();
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					(int) (audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * videoVolume),
					0);
			dis.close();
			fis.close();

		} catch (Exception e) {
			Map<String, String> dimensions = new HashMap<String, String>();
			dimensions.put("code", Integer.toString(e.hashCode()));
			dimensions.put("class", AppModel.class.toString());
			ParseAnalytics.trackEventInBackground("error", dimensions);
			Log.i(AppConstants.TAG, "Cann't load setting");
		} finally {
			// Closes the input stream again in case the try block failed before reaching its own
			// close; errors from this second close are ignored.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier file, and the write order must stay audio first, then
	 * video, for loadSettings to read it back; failures are only logged.
	 */
	private void saveSettings(Context context) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(USER_INFO,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeFloat(audioVolume);
			dos.writeFloat(videoVolume);
			dos.close();
			fos.close();
		} catch (Exception e) {
			Log.i(AppConstants.TAG, "Cann't save setting");
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}
}
