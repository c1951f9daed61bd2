package com.dorroro.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens that lay out their own title bar.
 */
public class BaseActivity extends AppCompatActivity {
}
