package com.fentevik.HockeyApp;

import android.support.v7.app.AppCompatActivity;

/**
 * Base screen of the app: an AppCompat activity, so that screens have the support action bar.
 */
public class HockeyActivity extends AppCompatActivity {
}
