/*
 * Builds a title-less dialog from layout dialog_loading and fills its image and text from the
 * constructor's resource id and prompt.
 */
package com.solrira.alpha.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrira.alpha.R;

/**
 * Shows an image and a prompt while work runs.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, String prompt, int imageResId) {
        super(context);
        // This must come before setContentView, since Android refuses window features once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        ((ImageView) findViewById(R.id.loading_image)).setImageResource(imageResId);
        ((TextView) findViewById(R.id.loading_text)).setText(prompt);
    }
}
