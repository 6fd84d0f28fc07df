/*
 * Shows the title and text of one item, passed in through the intent extras headerVanKhan and
 * vanKhanContent as VanKhanTongHopActivity sends them; the action bar home button closes it.
 */
package com.mivofen.lunarcalendar.collection;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivofen.lunarcalendar.R;

public class VanKhanView extends SherlockActivity {

    private TextView viewHeaderVanKhanTextView;
    private TextView viewContentVanKhanTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_vankhan);
        init();
    }

    /**
     * Called from onCreate after setContentView, since findViewById needs the inflated layout.
     */
    public void init(){
        getSupportActionBar().setIcon(R.drawable.app_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewContentVanKhanTextView = (TextView) findViewById(R.id.content_vankhan_textView);
        viewHeaderVanKhanTextView = (TextView) findViewById(R.id.header_vankhan_textView);
        Bundle extras = getIntent().getExtras();
        // Both texts are set only when the extras exist and both strings are present; otherwise
        // the views keep what the layout gives them.
        if(extras !=null)
        {
            String viewContent = extras.getString("vanKhanContent");
            String viewHeader = extras.getString("headerVanKhan");
            if(viewContent != null && viewHeader != null){
                viewContentVanKhanTextView.setText(viewContent);
                viewHeaderVanKhanTextView.setText(viewHeader);
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onMenuItemSelected(featureId, item);
    }
}
