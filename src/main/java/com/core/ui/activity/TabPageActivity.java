/*
 * Builds a standard page. default_page_view becomes the content view, a header layout is inflated
 * into header_view with its title text set, and page content is inflated into content_view. The
 * two onCreate variants differ only in which header layout they inflate: the fixed
 * default_page_header, or a layout id passed in by the subclass. setMainView must run after one of
 * them, because it looks up content_view in the layout they install.
 */
package com.core.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.utils.ScreenUtils;

public class TabPageActivity extends Activity
{
    /**
     * This overload is not Activity.onCreate(Bundle), so the framework never calls it; a subclass
     * must invoke it itself, and it calls super.onCreate before setContentView.
     */
    protected void onCreate(Bundle savedInstanceState, String header)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.default_page_view);

        LinearLayout headerContent;
        RelativeLayout headerView;
        LayoutInflater inflater;
        TextView headerTitle;

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerContent = (LinearLayout) inflater.inflate(R.layout.default_page_header, null);

        headerView = (RelativeLayout) findViewById(R.id.header_view);

        // -1 is MATCH_PARENT for both width and height, so the inflated header fills header_view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        headerContent.setLayoutParams(params);
        headerView.addView(headerContent);

        // header_text is found through the whole activity's views, so it has to come from the
        // header layout just added.
        headerTitle = (TextView)findViewById(R.id.header_text);
        headerTitle.setText(header);
    }

    /**
     * Same steps as the other variant, but it inflates any header layout; that layout must also
     * provide header_text.
     */
    protected void onCreate(Bundle savedInstanceState, String header, int headerId)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.default_page_view);

        View backHeader;
        RelativeLayout headerView;
        LayoutInflater inflater;
        TextView headerTitle;

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backHeader = inflater.inflate(headerId, null);

        headerView = (RelativeLayout) findViewById(R.id.header_view);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        backHeader.setLayoutParams(params);

        headerView.addView(backHeader);

        headerTitle = (TextView)findViewById(R.id.header_text);
        headerTitle.setText(header);
    }

    public void setMainView(int id)
    {
        RelativeLayout.LayoutParams params;
        RelativeLayout parent;
        View contentView;
        LayoutInflater inflater;

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(id, null);
        params = new RelativeLayout.LayoutParams(-1, -1);

        // Reserves a 66 dp strip at the bottom of content_view, converted to pixels for this
        // screen, so the content stops short of it.
        params.setMargins(0, 0, 0, ScreenUtils.convertDpToPixels(this, 66f));
        contentView.setLayoutParams(params);
        parent = (RelativeLayout)findViewById(R.id.content_view);
        parent.addView(contentView);
    }
}
