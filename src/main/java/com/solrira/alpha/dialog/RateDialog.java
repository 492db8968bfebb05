/*
 * Title-less dialog from layout dialog_rate that is its own listener for both buttons; every click
 * dismisses it, and btn_rate first starts a view intent for the store URI.
 */
package com.solrira.alpha.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.solrira.alpha.R;

/**
 * Asks the user to rate the app: rate opens the app's store page, later only closes.
 */
public class RateDialog extends Dialog implements View.OnClickListener {
    public RateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id, btn_later included, goes straight to dismiss.
        if (v.getId() == R.id.btn_rate) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getContext().getPackageName())));
        }
        dismiss();
    }
}
