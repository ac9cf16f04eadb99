package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The settings activity.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   // Enable Up button
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Always finishes and reports true, whatever super.onSupportNavigateUp() returned.
        super.onSupportNavigateUp();
        // On 'Up' navigation, simply return to the previous activity.
        finish();
        return true;
    }
}
