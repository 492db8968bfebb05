/*
 * On first creation adds one ResultFragment over the whole content area, giving it the launching
 * intent's extras as its arguments.
 */
package com.solrira.alpha.ui.result;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's start: hosts a ResultFragment whose arguments are this activity's extras, among them
 * the required string "filePath".
 */
public class ResultActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // one here again would stack a second.
        if (savedInstanceState == null) {
            ResultFragment fragment = new ResultFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
