/*
 * Shows the splash layout and, 1500 ms later on the main thread, runs a SplashInitRunnable built
 * with this activity. finishSplash then starts MainActivity and closes the splash, so back won't
 * return to it.
 */
package com.miterix.binoculars35x;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private static final int SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new SplashInitRunnable(this), SPLASH_DELAY);
    }

    static void finishSplash(SplashActivity splashActivity) {
        splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
        splashActivity.finish();
    }
}
