/*
 * Shows the result screen for a training left before its end: it reports how many exercises were
 * reached out of the total, slides a gradient strip to match the app-wide point progress, and
 * offers two ways out. The training comes in through a static field set by startActivity. onCreate
 * reads the counts from it, and the "back to program" handler uses it to choose which program
 * listing to reopen. The strip's position is recomputed in every onResume, which relies on
 * gradientProgress having been looked up in onCreate.
 */
package com.velvino.ui.section.circle.programs.exercises.loseTraining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.Training;
import com.velvino.managers.FontsManager;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.velvino.utils.ScreenUtils;

public class LoseTrainingActivity extends Activity
{
    private static Training training;

    private FrameLayout gradientProgress;

    public static void startActivity(Activity pParentActivity, Training pTraining)
    {
        // The training is handed over through a static field, not the intent, so onCreate depends
        // on startActivity having been called first in this process; else the screen closes.
        training = pTraining;

        Intent activityIntent = new Intent(pParentActivity, LoseTrainingActivity.class);
        pParentActivity.startActivity(activityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (training == null)
        {
            finish();
            return;
        }

        setContentView(R.layout.lose_trainig_view);

        TextView yourWorkout = (TextView) findViewById(R.id.workout_text);
        yourWorkout.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

        TextView resultText = (TextView) findViewById(R.id.training_result_text);
        // The current exercise index is shown as the number reached, so an index of 3 in an
        // 8-exercise training reads "3 out of 8 exercises!".
        resultText.setText(String.format("%d out of %d exercises!", training.getCurrentExerciseIndex(), training.getTotalExercises()));

        gradientProgress = (FrameLayout) findViewById(R.id.gradient_progress);

        ImageView backgroundFrame = (ImageView) findViewById(R.id.gradient_background);
        backgroundFrame.setImageResource(AppFacade.getInstance().getColorGradient());

        RelativeLayout mainMenu = (RelativeLayout) findViewById(R.id.main_menu_button);
        mainMenu.setOnClickListener(onMainMenu);

        RelativeLayout backToProgram = (RelativeLayout) findViewById(R.id.back_to_program_button);
        backToProgram.setOnClickListener(onBackToMyProgram);
    }

    @Override
    protected void onResume()
    {
        // The strip is 595dp wide and moves left as progress grows, up to 565dp. For example, at
        // density 1, a 400px display and 0.5 progress: calculated progress is 282, and the left
        // margin is 200 - 9 - 282 = -91px.
        int maxPointProgresWidth = ScreenUtils.convertDpToPixels(this, 565);
        int calculatedPointProgress = (int) (maxPointProgresWidth * AppFacade.getInstance().getPointProgressPercent());

        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.convertDpToPixels(this, 595), ScreenUtils.convertDpToPixels(this, 115));
        params.leftMargin = displayWidth / 2 - ScreenUtils.convertDpToPixels(this, 9) - calculatedPointProgress;
        gradientProgress.setLayoutParams(params);

        super.onResume();
    }

    private View.OnClickListener onMainMenu = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    private View.OnClickListener onBackToMyProgram = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // If the training's user program is not among the saved programs, the catalog program
            // is reopened; otherwise the user's own copy is reopened. Each choice passes a
            // different source name to the exercises screen.
            if (!AppFacade.getInstance().getMyPrograms().contains(training.getMyProgram()))
            {
                AbilicaExercisesActivity.startActivity(LoseTrainingActivity.this, "AbilicaProgramsActivity", training.getProgram());
            }
            else
            {
                AbilicaExercisesActivity.startActivity(LoseTrainingActivity.this, "MyProgramsActivity", training.getMyProgram());
            }
            // Finishing after the launch keeps this result screen out of the back stack.
            finish();
        }
    };
}
