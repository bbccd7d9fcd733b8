/*
 * Shows the user's training history list with total time, points earned, points to the next level
 * and a colour-level gauge, and lets the user share that status as a drawn image. onCreate wires
 * views, fonts and the list adapter, whose constructor starts loading records and calls updateView
 * when they arrive. onResume also calls updateView, so labels and gauge refresh each time the
 * screen returns. Swipes on the list switch the adapter between normal and delete rows, and every
 * figure shown or drawn is read from the AppFacade singleton.
 */
package com.velvino.ui.section.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.History;
import com.velvino.managers.FontsManager;
import com.velvino.utils.DateUtils;
import com.velvino.utils.ScreenUtils;
import com.core.ui.activity.TabPageActivity;
import com.core.ui.gesture.ListGestureDetector;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/*
 * HistoryActivity is responsible for showing the history to the user, together with
 * the total time, the earned points and the progress to the next color level.
 */
public class HistoryActivity extends TabPageActivity implements ListGestureDetector.OnListGestureDelegate {
    private static final String TAG = "HistoryActivity";

    private ListView historyList;

    // Color Level Objects
    private TextView totalTimeText;
    private TextView totalPointsEarned;
    private TextView pointToNextLevel;
    private ImageView colorGradient;
    private ImageView progressGradient;
    private ImageView progressLine;
    private RelativeLayout shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base-class onCreate here takes the tab title as a second argument; setMainView then
        // supplies the layout that every findViewById below looks up.
        super.onCreate(savedInstanceState, this.getString(R.string.tab_mycolor_name));
        this.setMainView(R.layout.history_view);

        // Setup fonts
        this.totalTimeText = (TextView) this.findViewById(R.id.total_time_text);
        this.totalTimeText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        this.totalPointsEarned = (TextView) this.findViewById(R.id.total_point_earned_text);
        this.totalPointsEarned
                .setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        this.pointToNextLevel = (TextView) this.findViewById(R.id.points_to_next_level_text);
        this.pointToNextLevel
                .setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        this.colorGradient = (ImageView) this.findViewById(R.id.color_gradient);
        this.progressGradient = (ImageView) this.findViewById(R.id.vertical_gradient);
        this.progressLine = (ImageView) this.findViewById(R.id.vertical_line);
        this.shareButton = (RelativeLayout) this.findViewById(R.id.share_button);
        // onShare is a field initialiser, so it already exists by the time onCreate runs.
        this.shareButton.setOnClickListener(onShare);

        this.historyList = (ListView) findViewById(R.id.history_list);
        // Creating the adapter starts the background history query and shows a progress dialog
        // owned by this activity; the adapter casts its argument to HistoryActivity, so it must be
        // given this activity.
        HistoryAdapter ha = new HistoryAdapter(this);
        this.historyList.setAdapter(ha);
        // The touch listener feeds a gesture detector that is given this activity as its
        // OnListGestureDelegate, which receives onLeftSwipe and onRightSwipe.
        this.historyList.setOnTouchListener(onSwipeListView);
    }

    @Override
    protected void onResume() {
        // Refreshes labels and gauge before the base class resumes; the same refresh also runs
        // when the adapter's query completes.
        this.updateView();

        super.onResume();
    }

    @Override
    public void onLeftSwipe() {
        // Left swipe leaves delete mode; notifyDataSetChanged makes the list call getView again,
        // which then inflates the normal cell layout.
        HistoryAdapter ha = (HistoryAdapter) historyList.getAdapter();
        ha.setDeleteState(false);
        ha.notifyDataSetChanged();
    }

    @Override
    public void onRightSwipe() {
        // Right swipe enters delete mode, so the redrawn rows use the delete layout and get their
        // delete button wired.
        HistoryAdapter ha = (HistoryAdapter) historyList.getAdapter();
        ha.setDeleteState(true);
        ha.notifyDataSetChanged();
    }

    /**
     * Refreshes only the list and leaves the text labels and gauge as they are; updateView does
     * both.
     */
    public void reloadView() {
        Log.e(HistoryActivity.TAG, "reloadView");
        HistoryAdapter ha = (HistoryAdapter) historyList.getAdapter();
        ha.updateItems();
        ha.notifyDataSetChanged();
    }

    /**
     * Refreshes the list, rewrites the three labels and the colour gradient from AppFacade, then
     * positions the progress marker after a delay. It runs from onResume and from the adapter's
     * query callback, so it can run before the history has loaded, and the totals then reflect
     * whatever AppFacade holds.
     */
    public void updateView() {
        // Update the history
        HistoryAdapter ha = (HistoryAdapter) this.historyList.getAdapter();
        ha.updateItems();
        ha.notifyDataSetChanged();

        // Update total time
        totalTimeText.setText("Total time: "
                + DateUtils.stringTimeFromSeconds(calculateTotalTime()));

        // Update total points earned
        totalPointsEarned.setText("Total points earned: " + AppFacade.getInstance().getPoints());

        // Update points to next level
        pointToNextLevel.setText("Points until next level: "
                + AppFacade.getInstance().getPointsToNextLevel());

        // Update the level status
        this.colorGradient.setImageResource(AppFacade.getInstance().getColorGradient());

        // Position the progress line once the gradient has been laid out
        Runnable updatePointProgress = new Runnable() {
            @Override
            public void run() {
                // runOnUiThread makes the layout change run on the UI thread whichever thread the
                // runnable runs on.
                HistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int height_progress = HistoryActivity.this.progressGradient.getHeight();
                        // Marker offset is the gradient's pixel height times the progress value,
                        // truncated to int; e.g. a 400 px gradient at 0.35 gives 140 px.
                        int level_bottom_pos = (int) (height_progress * AppFacade.getInstance()
                                .getPointProgressPercent());
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                ScreenUtils.convertDpToPixels(HistoryActivity.this, 22),
                                ScreenUtils.convertDpToPixels(HistoryActivity.this, 3));
                        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // Bottom margin is 10 dp plus that offset, so with ALIGN_PARENT_BOTTOM the
                        // 22 x 3 dp line rises from the parent's bottom as progress grows; an
                        // offset of 0 leaves it 10 dp above the bottom.
                        rlp.setMargins(ScreenUtils.convertDpToPixels(HistoryActivity.this, 5), 0, 0,
                                ScreenUtils.convertDpToPixels(HistoryActivity.this, 10)
                                        + level_bottom_pos);
                        HistoryActivity.this.progressLine.setLayoutParams(rlp);
                    }
                });
            }
        };
        Handler handler = new Handler();
        // If the runnable runs before the gradient is laid out, getHeight returns 0 and the marker
        // sits at the 10 dp base whatever the progress.
        handler.postDelayed(updatePointProgress, 200);
    }

    /**
     * Sums getDuration of every History in AppFacade's list, in seconds; an empty list gives 0.
     */
    private int calculateTotalTime() {
        int totalSeconds = 0;

        for (History h : AppFacade.getInstance().getHistorys()) {
            totalSeconds = totalSeconds + h.getDuration();
        }

        return totalSeconds;
    }

    // OnClick and OnTouch handlers

    private View.OnClickListener onShare = new View.OnClickListener() {
        // Draws a 600 x 450 ARGB share image with the level caption, an optional points line, the
        // gradient gauge with its marker and the logo, then hands the bitmap and caption to
        // AppFacade.postToFacebook.
        @Override
        public void onClick(View v) {
            // Clear memory
            AppFacade.getInstance().clearMemory();

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inDither = false; // Disable Dithering mode
            opt.inSampleSize = 8;
            opt.inPurgeable = true; // Tell to gc that whether it needs free memory,
            // the Bitmap can be cleared
            opt.inInputShareable = true; // Which kind of reference will be used to
            // recover the Bitmap data after being
            // clear, when it will be used in the future
            opt.inTempStorage = new byte[16 * 1024]; // Allocate some temporal memory
            // for decoding
            String text = String.format("Yohoo, I am %s\n", AppFacade.getInstance()
                    .getColorLevelName());
            // Prepare the share image
            Bitmap shareImage = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);

            // Create canvas and fill it with image
            Canvas shareCanvas = new Canvas(shareImage);

            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(20);
            // The caption baseline sits at y 225, half the 450 px image height.
            shareCanvas.drawText(text, 10, 225, textPaint);

            int pointsToNextLevel = AppFacade.getInstance().getPointsToNextLevel();
            // The points line is drawn only when points remain; at 0 it is left out and the area
            // stays blank.
            if (pointsToNextLevel != 0) {
                String pointToNextLevelTXT = "Points until next level: " + pointsToNextLevel;
                shareCanvas.drawText(pointToNextLevelTXT, 10, 270, textPaint);
            }

            // Draw progress level box on screen
            Bitmap progressBox = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.horizontal_gradient_background), 596, 58, false);
            // The 596 x 58 background box at x 2 leaves a 2 px margin on each side of the 600 px
            // width.
            shareCanvas.drawBitmap(progressBox, 2, 318, null);
            // Draw progress level on screen
            Bitmap progressLevel = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.horizontal_gradient), 588, 108, false);

            // The gradient starts at x 6 on the box's top edge; it is 108 px tall, so it reaches y
            // 426 while the box ends at 376.
            shareCanvas.drawBitmap(progressLevel, 6, 318, null);
            // Draw scroll bar on screen
            float progress = AppFacade.getInstance().getPointProgressPercent();
            // Marker x is 6 plus progress times the gradient's 588 px width; e.g. progress 0.25
            // gives 6 + 147 = 153.
            float progress_bar_length = progress * (float) progressLevel.getWidth();
            Bitmap scrollBar = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.horizontal_line), 4, 108, false);
            shareCanvas.drawBitmap(scrollBar, 6 + progress_bar_length, 318, null);

            // Draw Abilica circle logo
            Bitmap abilicaLogo = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.home_training_logo_red), 154, 169, false);
            shareCanvas.drawBitmap(abilicaLogo, 16, 20, null);

            AppFacade.getInstance().postToFacebook(HistoryActivity.this, shareImage, text);
        }
    };

    /**
     * Hands the touches to the swipe detector and records where a touch starts. Nothing is
     * consumed, so the list still scrolls.
     */
    private View.OnTouchListener onSwipeListView = new View.OnTouchListener() {

        private PointF lastPosition;
        // The detector sees only the events that onTouch forwards, and its ListGestureDetector is
        // built with this activity as delegate.
        private GestureDetector gestureDetector = new GestureDetector(new ListGestureDetector(HistoryActivity.this));

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            defaultTouch(event);
            return false;
        }

        private void defaultTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.lastPosition = new PointF(event.getX(), event.getY());

            } else if (event.getAction() == MotionEvent.ACTION_UP && lastPosition != null) {

            }
        }
    };

    // Facebook share handling
    private Facebook.DialogListener onFacebookListener = new Facebook.DialogListener() {
        public void onFacebookError(FacebookError e) {
            AppFacade.getInstance().showMessage(HistoryActivity.this, "Error",
                    e.getLocalizedMessage());
        }

        public void onError(DialogError e) {
            AppFacade.getInstance().showMessage(HistoryActivity.this, "Error",
                    e.getLocalizedMessage());
        }

        // Builds a smaller 300 x 140 version of the share image with level and points lines, the
        // gauge and a 40 x 40 logo at the top right, then posts it the same way onShare does.
        public void onComplete(Bundle values) {
            // Clear memory
            AppFacade.getInstance().clearMemory();

            String text = String.format("Yohoo, I am %s\n", AppFacade.getInstance()
                    .getColorLevelName());
            Bitmap shareImage = Bitmap.createBitmap(300, 140, Bitmap.Config.ARGB_8888);

            // Create canvas and fill it with image
            Canvas shareCanvas = new Canvas(shareImage);

            // Draw text on screen
            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(13);
            shareCanvas.drawText("Level: " + AppFacade.getInstance().getColorLevelName(), 5, 20,
                    textPaint);
            shareCanvas.drawText("Time: " + text, 5, 40, textPaint);

            int pointToNextLevel = AppFacade.getInstance().getPointsToNextLevel();
            // As in onShare, the points line is skipped when no points remain.
            if (pointToNextLevel != 0) {
                String pointToNextLevelTXT = "Points until next level: " + pointToNextLevel;
                shareCanvas.drawText(pointToNextLevelTXT, 5, 60, textPaint);
            }

            // Draw progress level box on screen
            Bitmap progressBox = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.horizontal_gradient_background), 298, 58, false);
            shareCanvas.drawBitmap(progressBox, 1, 80, null);
            // Draw progress level on screen
            Bitmap progressLevel = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.horizontal_gradient), 294, 54, false);
            shareCanvas.drawBitmap(progressLevel, 3, 82, null);
            // Draw scroll bar on screen
            float progress = AppFacade.getInstance().getPointProgressPercent();
            // Marker x is 3 plus progress times the 294 px gradient width; e.g. progress 0.5 gives
            // 3 + 147 = 150.
            float progress_bar_length = progress * (float) progressLevel.getWidth();
            Bitmap scrollBar = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.horizontal_line), 2, 54, false);
            shareCanvas.drawBitmap(scrollBar, 3 + progress_bar_length, 82, null);

            // Draw abilica icon on screen
            Bitmap abilicaLogo = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(HistoryActivity.this.getResources(),
                            R.drawable.logo_abilica), 40, 40, false);
            shareCanvas.drawBitmap(abilicaLogo, 250, 10, null);

            AppFacade.getInstance().postToFacebook(HistoryActivity.this, shareImage, text);
        }

        // Cancelling the dialog does nothing.
        public void onCancel() {
        }
    };

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so the activity is not finished here; AppFacade
        // switches to the main tab instead.
        AppFacade.getInstance().goToMainTab();
    }
}
