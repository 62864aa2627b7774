/*
 * Shown when a scratch-card trial has run out. Each time it resumes, it checks whether
 * scratch-card registration has now succeeded and, if so, closes itself. Otherwise the user has
 * two choices: the register button opens the scratch-card input screen, and the leave button
 * starts the app's shut-down intent. Analytics events are sent through the base class before each
 * navigation.
 */
package com.tortafen.n5.ui.scratchcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.CloseActivity;
import com.tortafen.R;
import com.tortafen.n5.utility.ScratchCardHelper;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIDeclareActivity;

public class UiScratchCardTrialTimesUpActivity extends BaseActivity {

    private Button registerButton;

    private void navigateToClose() {
        Intent intent = CloseActivity.createShutDownIntent(this);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from the input screen after a successful
        // registration closes this screen at once.
        checkTrialAndExit();
    }

    protected void checkTrialAndExit() {
        if (ScratchCardHelper.isScratchCardRegisterSuccess(this)) {
            // bFromAidl is inherited. When it is set, the screen only finishes and does not open
            // the declare screen.
            if (!bFromAidl) {
                startActivity(UIDeclareActivity.createIntent(this));
            }
            // The screen finishes in both cases, but only after a successful registration. A
            // failed check leaves it open.
            finish();
        }
    }

    @Override
    public void findViews() {
        registerButton = findViewById(R.id.button_register);
    }

    @Override
    public void setListener() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaClickEvent(GA_EVENT_CATEGORY, R.string.ga001_action_scratch_card_main_auth);
                // The extra added below is what sets this entry path apart from other launches of
                // the input screen; the screen itself stays open underneath.
                Intent intent = UiScratchCardInputActivity.createIntent(UiScratchCardTrialTimesUpActivity.this, 1);
                intent.putExtra("ScratchCardEntry", false);
                startActivity(intent);
            }
        });

        findViewById(R.id.button_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaClickEvent(GA_EVENT_CATEGORY, R.string.ga003_action_scratch_card_main_exit);
                navigateToClose();
            }
        });
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_scratch_card_trial_timeout_page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGACategoryName(R.string.ga_category_scratch_card_trial_timeout);
    }

    @Override
    protected void getBundle(Bundle data) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_scratch_card_trial_times_up;
    }
}
