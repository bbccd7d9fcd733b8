/*
 * Lists every base program from the shared model, men's then women's, so the user can pick one to
 * take exercises from. Picking starts SelectExerciseActivity with the MyProgram received in
 * startActivity and closes this screen. When the model holds no programs, it queries the Parse
 * "Program" class instead and builds the list from that result, decoded together with exercises.
 * The MyProgram and the Context used by the background callback are static fields, set by
 * startActivity and initList.
 */
package com.velvino.ui.section.circle.myPrograms.createProgram.selectExercise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.MyProgram;
import com.velvino.domain.Program;
import com.velvino.ui.section.circle.programs.AbilicaProgramsAdapter;
import com.core.ui.activity.BackPageActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectProgramActivity extends BackPageActivity {
	
	private static final String TAG = "SelectProgramActivity";
	
	private static MyProgram myProgram;
	/**
	 * Set in initList so the find callback can build its adapter; it keeps a reference to this
	 * activity until the next initList.
	 */
	private static Context context;
	
	public static void startActivity(Activity parentActivity, MyProgram myProgram) {
		SelectProgramActivity.myProgram = myProgram;
		Intent intent = new Intent(parentActivity, SelectProgramActivity.class);
		parentActivity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getString(R.string.abilica_programs_header));
		setMainView(R.layout.abilica_program_view);
		initList();
	}
	
	private void initList() {
		ListView list = (ListView) findViewById(R.id.abilica_programs_list);
		
		context = this;
		
		final ArrayList<Program> totalPrograms = new ArrayList<Program>();
		
		// Men's programs are copied first, then women's, by index from the model lists.
		for (int i = 0; i < AppFacade.getInstance().getModel().getBaseMenPrograms().size(); i++) {
			totalPrograms.add(AppFacade.getInstance().getModel().getBaseMenPrograms().get(i));
		}
		for (int i = 0; i < AppFacade.getInstance().getModel().getBaseWomenPrograms().size(); i++) {
			totalPrograms.add(AppFacade.getInstance().getModel().getBaseWomenPrograms().get(i));
		}
		
		
		// Boolean.compare puts false before true, so non-custom programs come first;
		// Collections.sort is stable, so each group keeps its men-then-women order. Example:
		// [custom A, base B, custom C] becomes [B, A, C].
		Collections.sort(totalPrograms, new Comparator<Program>() {
			@Override
			public int compare(Program lhs, Program rhs) {
				return Boolean.compare(lhs.isCustom(), rhs.isCustom());
			}
		});
		
		// Only taken when both model lists are empty.
		if (totalPrograms.size() == 0) {
			Log.i(TAG, "new Download: download type: ");

			ParseQuery<ParseObject> query = ParseQuery.getQuery("Program");
			
			// CACHE_THEN_NETWORK can invoke the callback twice, once from cache and once from the
			// network; each run clears totalPrograms before filling it.
			query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
			// The cache check only chooses a log message; the query runs the same either way.
			boolean isInCache = query.hasCachedResult();
			if (isInCache) {
				Log.i(TAG, "Has cached Category");
			}
			else {
				Log.i(TAG, "Has no cached Categires");
			}
			
			query.findInBackground(new FindCallback<ParseObject>() {
				
				@Override
				public void done(List<ParseObject> objects, ParseException ee) {
					if (ee == null) {

			            Log.i(TAG, "parseProgramObjects : nr of programs: " + objects.size() + " programs");
			            totalPrograms.clear();
			            for (int j = 0; j < objects.size(); j++) {
			                ParseObject programObject = objects.get(j);
			                Program program = Program.newProgram();

			                // decodeWithExercises gives each Program its exercises, which
			                // SelectExerciseActivity lists after a pick.
			                program.decodeWithExercises(programObject);

			                totalPrograms.add(program);

			                Log.i(TAG, "program " + programObject.get("name_no"));

			            }
			            // Adapter and click handler are set inside the callback, so the list stays
			            // empty until results arrive.
			            ListView list = (ListView) findViewById(R.id.abilica_programs_list);
			    		list.setAdapter(new AbilicaProgramsAdapter(context, totalPrograms));
			    		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    			@Override
			    			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			    				// position indexes totalPrograms, the same list the adapter shows.
			    				SelectExerciseActivity.startActivity(SelectProgramActivity.this, myProgram, totalPrograms.get(position));
			    				finish();
			    			}
			    		});
					} else {
						// On error the list gets no adapter and the screen stays empty; the error
						// is only logged.
						Log.e(TAG, "Eroro i henting av category: " + ee);
					}
				}
			});
		}
		else {
			// Programs listed on the programs screen come without their exercises.
			for (Program program : totalPrograms) {
				// Only programs with an empty exercise list are loaded; those already holding
				// exercises are left as they are.
				if (program.getExercises().isEmpty()) {
					program.loadExercises();
				}
			}
			list.setAdapter(new AbilicaProgramsAdapter(this, totalPrograms));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					SelectExerciseActivity.startActivity(SelectProgramActivity.this, myProgram, totalPrograms.get(position));
					// Closing here keeps one picker at most, since SelectExerciseActivity reopens
					// this screen on back.
					finish();
				}
			});
		}
		
	}
	
	
	
}
