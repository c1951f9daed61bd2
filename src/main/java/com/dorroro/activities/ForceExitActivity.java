/*
 * Shows a forced-logout notice built from the intent's "title" and "content" extras. Both the
 * confirm button and the back key run relogin, so the screen cannot be left without logging out.
 * relogin clears LoginUtils, blanks the saved "sessionKey" preference and starts LoginActivity.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.SharePrefUtil;

/**
 * Tells the user the session is gone (extras "title" and "content"), then drops the login and
 * opens the login screen on a fresh task.
 */
public class ForceExitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_exit);
        ((TextView) findViewById(R.id.force_exit_tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.force_exit_tv_content)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.force_exit_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relogin();
            }
        });
    }

    @Override
    public void onBackPressed() {
        relogin();
    }

    private void relogin() {
        LoginUtils.clear();
        SharePrefUtil.write(this, "sessionKey", "");
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the old task, so pressing
        // back on the login screen cannot return to screens of the dropped session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
