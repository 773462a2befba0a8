/*
 * Shows a welcome layout, records at once that onboarding was shown, and opens sign-in for a
 * result when the button is tapped; any result that comes back closes the screen.
 */
package com.elnovel.ui.store.onboarding;

import android.content.Intent;
import android.os.Bundle;

import app.network2.AppServices;
import app.resources.ViewIds;

import com.elnovel.R;
import com.elnovel.auth.ui.LoginActivity;
import com.elnovel.ui.BaseActivity;

/** The welcome before signing in: what an account gives, and a button that signs in. */
public class OnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // Marked on creation rather than on sign-in, so leaving without signing in still counts as
        // shown.
        AppServices.getUserSettings(this).setOnboardingShown();
        // Request code 1 is not checked in onActivityResult.
        findViewById(ViewIds.button).setOnClickListener(v -> LoginActivity.startForResult(this, 1));
    }

    /** Signed in or not, the welcome is over once the sign-in screen closes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
