/*
 * Shows one of four bundled HTML pages in a WebView under a bold title, chosen by the "show"
 * string extra. The values "activity_terms_of_use", "disclaimer" and "app_info" select their own
 * pages; any other value falls back to the features page. The home icon closes the screen.
 */
package com.music.radio.malayalam.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.radio.malayalam.R;

public class ActivityTermsOfUse extends AppCompatActivity {

    public String licence = "file:///android_asset/html/LICENSE.html";
    public String app_info = "file:///android_asset/html/app_info.html";
    public String features = "file:///android_asset/html/features.html";
    public String disclaimer = "file:///android_asset/html/disclaimer.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_of_use);

        String show = getIntent().getExtras().getString("show");

        WebView webView = findViewById(R.id.webView);
        TextView title = findViewById(R.id.title);
        Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "MetaPro-Bold.otf");
        title.setTypeface(typeface_bold);



        // The matching is exact and case-sensitive, so "Disclaimer" with a capital D gets the
        // features page.
        if(show.equals("activity_terms_of_use")){
            webView.loadUrl(licence);
            title.setText("Terms Of Use");
        }else if(show.equals("disclaimer")){
            webView.loadUrl(disclaimer);
            title.setText("Disclaimer");
        }else if(show.equals("app_info")){
            webView.loadUrl(app_info);
            title.setText("Application Release Information");
        }else{
            webView.loadUrl(features);
            title.setText("Features");
        }




        // Home finishes this activity, which returns to the screen beneath it in the back stack.
        ImageView img_home = findViewById(R.id.img_home);
        img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




    }
}
