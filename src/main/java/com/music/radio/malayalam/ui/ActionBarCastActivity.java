package com.music.radio.malayalam.ui;

import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.music.radio.malayalam.R;

/**
 * Base of the screens that list stations: the toolbar, the menu items that open the info pages,
 * and the calls the station rows make on their screen.
 */
public abstract class ActionBarCastActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    protected void initializeToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    protected void setVisibility(boolean visible) {
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each info page opens ActivityTermsOfUse with the "show" value that picks its page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        String show;
        if (itemId == R.id.menu_terms_of_use) {
            show = "activity_terms_of_use";
        } else if (itemId == R.id.menu_disclaimer) {
            show = "disclaimer";
        } else if (itemId == R.id.menu_app_info) {
            show = "app_info";
        } else if (itemId == R.id.menu_features) {
            show = "features";
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, ActivityTermsOfUse.class).putExtra("show", show));
        return true;
    }

    /**
     * A tap on the row of the station with this media id.
     */
    public abstract void onClick(String mediaId);

    public abstract MediaControllerCompat getMediaControllerCompat();
}
