/*
 * Puts a back button in the page header. It builds the page through the parent's onCreate variant
 * that takes a header layout, here back_header. The button runs the onBack hook and then finishes
 * the activity. setMainView inflates content into content_view so that it fills the area, with no
 * bottom margin. Call onCreate(Bundle, String) before setMainView, because both look up views in
 * the layout that onCreate installs.
 */
package com.core.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvino.R;

public class BackPageActivity extends TabPageActivity
{
    private ImageView backButton;
    /**
     * Method called when press back button, can override by subclass to do some action before exit
     */
    protected void onBack()
    {
    }

    /**
     * back_header must contain back_button and header_text, since both ids are looked up right
     * after it is inflated.
     */
    protected void onCreate(Bundle savedInstanceState, String header)
    {
        super.onCreate(savedInstanceState, header, R.layout.back_header);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(onBackListener);
    }

	/**
	 * Unlike the parent version, this sets no bottom margin, so the content covers the whole of
	 * content_view.
	 */
	public void setMainView(int id)
    {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(id, null);
        RelativeLayout.LayoutParams headerView;

        headerView = new RelativeLayout.LayoutParams(-1, -1);
        contentView.setLayoutParams(headerView);
        RelativeLayout parent = (RelativeLayout)findViewById(R.id.content_view);
        parent.addView(contentView);
    }

    private View.OnClickListener onBackListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
           onBack();
           finish();
        }

    };
}
