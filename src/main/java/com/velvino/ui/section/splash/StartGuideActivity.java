/*
 * Steps through a fixed sequence of guide images in one ImageView. A tap on the image or the next
 * button advances the counter nr and loads the next drawable. After the last image, the next tap
 * closes the activity, and the cancel button closes it at any step. Memory is cleared through
 * AppFacade before each image load.
 */
package com.velvino.ui.section.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvino.R;
import com.velvino.app.AppFacade;

public class StartGuideActivity extends Activity {

    /**
     * Step being shown: 0 for the layout's initial image, up to 4 for guide_5, and 5 once finish
     * has been requested.
     */
    private int nr;
    private ImageView bilde;
    private RelativeLayout next;
    private RelativeLayout cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start_guide);

        this.nr = 0;
        this.bilde = (ImageView)this.findViewById(R.id.start_guide_1);
        this.bilde.setOnClickListener(skiftBilde);
        this.next = (RelativeLayout) this.findViewById(R.id.next_guide_button);
        this.next.setOnClickListener(skiftBilde);
        this.cancel = (RelativeLayout) this.findViewById(R.id.cancel_guide_button);
        this.cancel.setOnClickListener(cancelGuide);
    }

    /**
     * The image and the next button share this listener, so either one advances exactly one step.
     */
    private View.OnClickListener skiftBilde = new View.OnClickListener(){
        @Override
        public void onClick(View pView) {
            // Memory is cleared before setImageResource so that the next large drawable has room
            // to decode.
            AppFacade.getInstance().clearMemory();
            // nr is incremented only after setImageResource returns. If decoding throws
            // OutOfMemoryError, the step stays put and the next tap retries the same image.
            try {
                if(StartGuideActivity.this.nr == 0){
                    StartGuideActivity.this.bilde.setImageResource(R.drawable.guide_2);
                    StartGuideActivity.this.nr++;
                }else if(StartGuideActivity.this.nr == 1){
                    StartGuideActivity.this.bilde.setImageResource(R.drawable.guide_3);
                    StartGuideActivity.this.nr++;
                }else if(StartGuideActivity.this.nr == 2){
                    StartGuideActivity.this.bilde.setImageResource(R.drawable.guide_4);
                    StartGuideActivity.this.nr++;
                }   else if(StartGuideActivity.this.nr == 3){
                    StartGuideActivity.this.bilde.setImageResource(R.drawable.guide_5);
                    StartGuideActivity.this.nr++;
                }   else if(StartGuideActivity.this.nr == 4){
                    // nr still advances to 5, so taps that arrive before the activity closes match
                    // no branch and do nothing.
                    StartGuideActivity.this.finish();
                    StartGuideActivity.this.nr++;
                }
            }catch (OutOfMemoryError o){

            }
        }
    };

    /**
     * Closes the guide at any step, whatever the value of nr.
     */
    private View.OnClickListener cancelGuide = new View.OnClickListener(){
        @Override
        public void onClick(View pView) {
            StartGuideActivity.this.finish();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.start_guide, menu);
        return true;
    }

}
