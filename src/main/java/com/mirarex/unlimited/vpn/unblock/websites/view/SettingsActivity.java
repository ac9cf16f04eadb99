package com.mirarex.unlimited.vpn.unblock.websites.view;

import android.os.Bundle;
import android.support.v7.app.c;

/**
 * The settings activity.
 */
public class SettingsActivity extends c {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f().a()
                .a(android.R.id.content, new SettingsFragment())
                .b();
        g().a(true);   // Enable Up button
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean h() {
        // Always finishes and reports true, whatever super.h() returned.
        super.h();
        // On 'Up' navigation, simply return to the previous activity.
        finish();
        return true;
    }
}
