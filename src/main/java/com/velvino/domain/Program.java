/*
 * Holds a training program read from a Parse object: names and descriptions in four languages, an
 * image URL and an ordered list of exercises. decode copies the fields and keeps the ParseObject,
 * which loadExercises needs in order to query the exercises relation in the background.
 * decodeWithExercises does both steps in one call. encode and generateMemento turn the program
 * into property-list form through each Exercise's encode, and parseMemento rebuilds only the
 * exercise list from the memento bytes. getName and getDescription pick a language at each call
 * from the app model's current language code.
 */
package com.velvino.domain;

import android.util.Log;

import com.velvino.app.AppConstants;
import com.velvino.app.AppFacade;
import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Program implements BaseDomain{

    private String uid;
    /**
     * URL of the Parse image file, or whatever setImage stored. encode writes an empty string when
     * it is null.
     */
    private String image;
    private String iconPath;
    private String name_no;
    private String name_en;
    private String name_dk;
    private String name_se;
    private String description_no;
    private String description_en;
    private String description_dk;
    private String description_se;
    private ParseFile bilde;
    /**
     * Filled by background queries, so it can still be empty right after decode returns.
     */
    private ArrayList<Exercise> exercises = new ArrayList<Exercise>();
    private boolean isCustom = false;
    /**
     * Set by decode and decodeWithExercises, and required by loadExercises.
     */
    private ParseObject parseObject;

    /**
     * The field initializer already creates a list, so the fresh list here gives the same empty
     * state.
     */
    public static Program newProgram() {
        Program program = new Program();
        program.exercises = new ArrayList<Exercise>();
        return program;
    }

    /**
     * Only the Norwegian name and description are encoded, under the plain keys "name" and
     * "description"; the other languages are left out.
     */
    public NSObject encode() {
        NSDictionary exercise = new NSDictionary();
        exercise.put("uid", this.uid);
        exercise.put("name", this.name_no);
        exercise.put("description", this.description_no);

        NSArray exercises = new NSArray(this.exercises.size());

        for (int i = 0; i < this.exercises.size(); i++) {
            // Each exercise encodes itself, so the array keeps the list's order.
            exercises.setValue(i, ((Exercise) this.exercises.get(i)).encode());
        }
        exercise.put("exercises", exercises);

        exercise.put("image", image == null ? "" : image);

        return exercise;
    }

    /**
     * Needs parseObject from a prior decode. Results arrive in a callback after this method
     * returns, sorted ascending by the sort column, and are appended to the current list. Calling
     * it twice, or after decodeWithExercises, therefore adds each exercise again.
     */
    public void loadExercises() {
        ParseRelation<ParseObject> exercisesRelations = this.parseObject.getRelation("exercises");
        ParseQuery<ParseObject> exercisesQuery = exercisesRelations.getQuery();
        exercisesQuery.orderByAscending("sort");

        exercisesQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> exercises, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < exercises.size(); i++) {
                        ParseObject exerciseObject = (ParseObject) exercises.get(i);

                        Exercise exercise = new Exercise();
                        exercise.decode(exerciseObject);

                        Program.this.exercises.add(exercise);
                    }
                } else {
                    // On error the list is left as it was and the message is only logged.
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Overwrites every localized field with what the object holds, or with null where a key is
     * missing. image keeps its previous value when the object has no image file.
     */
    public void decode(ParseObject parseObject) {
        this.uid = parseObject.getObjectId();

        this.name_no = parseObject.getString("name_no");
        this.name_en = parseObject.getString("name_en");
        this.name_se = parseObject.getString("name_se");
        this.name_dk = parseObject.getString("name_dk");


        this.description_no = parseObject.getString("description_no");

        this.description_en = parseObject.getString("description_en");
        this.description_dk = parseObject.getString("description_dk");
        this.description_se = parseObject.getString("description_se");
        this.parseObject = parseObject;
        bilde = (ParseFile) parseObject.getParseFile("image");

        if (parseObject.getParseFile("image") != null) {
            String image = parseObject.getParseFile("image").getUrl();
            // A null URL yields a null image even though a file exists.
            this.image = image != null ? image.toString() : null;
        }

    }

    /**
     * Same field copy as decode, plus the exercise query. The list fills after this method returns
     * and is appended to, not replaced.
     */
    public void decodeWithExercises(ParseObject parseObject) {
        this.uid = parseObject.getObjectId();

        this.name_no = parseObject.getString("name_no");
        this.name_en = parseObject.getString("name_en");
        this.name_se = parseObject.getString("name_se");
        this.name_dk = parseObject.getString("name_dk");


        this.description_no = parseObject.getString("description_no");

        this.description_en = parseObject.getString("description_en");
        this.description_dk = parseObject.getString("description_dk");
        this.description_se = parseObject.getString("description_se");
        this.parseObject = parseObject;

        ParseRelation<ParseObject> exercisesRelations = parseObject.getRelation("exercises");
        ParseQuery<ParseObject> exercisesQuery = exercisesRelations.getQuery();
        exercisesQuery.orderByAscending("sort");

        exercisesQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> exercises, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < exercises.size(); i++) {
                        ParseObject exerciseObject = (ParseObject) exercises.get(i);

                        Exercise exercise = new Exercise();
                        exercise.decode(exerciseObject);
                        Program.this.exercises.add(exercise);
                    }
                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
        // The image is read after the query has been started; the query's callback does not depend
        // on it.
        bilde = (ParseFile) parseObject.getParseFile("image");

        if (parseObject.getParseFile("image") != null) {
            String image = parseObject.getParseFile("image").getUrl();
            this.image = image != null ? image.toString() : null;
        }

    }

    /**
     * Stores only the exercises, as an ASCII property list. uid, names and image are not included.
     * getBytes without a charset uses the platform default encoding.
     */
    public byte[] generateMemento() {
        NSDictionary exercise = new NSDictionary();

        NSArray exercises = new NSArray(this.exercises.size());

        for (int i = 0; i < this.exercises.size(); i++) {
            exercises.setValue(i, ((Exercise) this.exercises.get(i)).encode());
        }
        exercise.put("exercises", exercises);

        return exercise.toASCIIPropertyList().getBytes();
    }

    /**
     * The list is replaced before parsing. A parse error therefore leaves it empty, or holding the
     * exercises decoded before the failure, and a missing exercises key gives an empty list. Any
     * exception, including a failed cast, is logged and swallowed.
     */
    public void parseMemento(byte[] data) {
        try {
            exercises = new ArrayList<Exercise>();
            NSDictionary rootDict = (NSDictionary) ASCIIPropertyListParser.parse(data);
            NSArray propsArray = (NSArray) rootDict.objectForKey("exercises");
            if (propsArray != null) {
                for (int i = 0; i < propsArray.count(); i++) {
                    Exercise exercise = new Exercise();
                    exercise.decode(propsArray.objectAtIndex(i));
                    exercises.add(exercise);
                }
            }
        } catch (Exception e) {
            Log.e(AppConstants.TAG, "History: Cann't parse asciiPropertyList");
        }
    }

    /**
     * Any code other than no, se or dk falls back to English: "de" returns name_en. A missing
     * translation returns null rather than falling back to another language.
     */
    public String getName() {
        return AppFacade.getInstance().getModel().getLanguage().equals("no") ? name_no : AppFacade.getInstance().getModel().getLanguage().equals("se") ? name_se : AppFacade.getInstance().getModel().getLanguage().equals("dk") ? name_dk : name_en;
    }

    public String getDescription() {
        return AppFacade.getInstance().getModel().getLanguage().equals("no") ? description_no : AppFacade.getInstance().getModel().getLanguage().equals("se") ? description_se : AppFacade.getInstance().getModel().getLanguage().equals("dk") ? description_dk : description_en;

    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<Exercise> getExercises() {
        return this.exercises;
    }

    public void setExercises(ArrayList<Exercise> exercises) {
        this.exercises = exercises;
    }

    /**
     * Second resolution, so two programs given a uid within the same second get the same value.
     */
    public void generateUid() {
        this.uid = new Date().toGMTString();
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public boolean isCustom() {
        return this.isCustom;
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public String getName_no() {
        return name_no;
    }

    public void setName_no(String name_no) {
        this.name_no = name_no;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_dk() {
        return name_dk;
    }

    public void setName_dk(String name_dk) {
        this.name_dk = name_dk;
    }

    public String getName_se() {
        return name_se;
    }

    public void setName_se(String name_se) {
        this.name_se = name_se;
    }

    public String getDescription_no() {
        return description_no;
    }

    public void setDescription_no(String description_no) {
        this.description_no = description_no;
    }

    public String getDescription_en() {
        return description_en;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public String getDescription_dk() {
        return description_dk;
    }

    public void setDescription_dk(String description_dk) {
        this.description_dk = description_dk;
    }

    public String getDescription_se() {
        return description_se;
    }

    public void setDescription_se(String description_se) {
        this.description_se = description_se;
    }

    public ParseFile getBilde() {
        return bilde;
    }

    public void setBilde(ParseFile bilde) {
        this.bilde = bilde;
    }

    public ParseObject getParseObject() {
        return parseObject;
    }

    public void setParseObject(ParseObject parseObject) {
        this.parseObject = parseObject;
    }
}
