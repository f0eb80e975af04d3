/*
 * Shows the privacy policy: creating the activity inflates the activity_privacy_policy layout and
 * does nothing else, so all of its content comes from that layout.
 */
package com.velmemex.photoscaler.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velmemex.photoscaler.R;

/**
 * Screen that shows the privacy policy.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
