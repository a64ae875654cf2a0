/*
 * Adds a progress bar and a "current/max" label to the message dialog. The builder keeps the bar
 * and label of the dialog it last created and updates both together.
 */
package com.talnovex.driver.widget.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnovex.driver.R;

/**
 * A dialog with a progress bar and "current/max" under it; the builder moves it after show().
 */
public class CustomProgressDialog extends CustomDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {
        private ProgressBar progressBar;
        private TextView countView;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CustomProgressDialog create() {
            CustomProgressDialog dialog = new CustomProgressDialog(context);
            bind(dialog, R.layout.dialog_progress);
            // Both views are looked up in the progress layout after bind. setMax and setCurrent
            // need create() to have run first, because until then these fields are null.
            progressBar = dialog.findViewById(R.id.dialog_progress);
            countView = dialog.findViewById(R.id.dialog_count);
            return dialog;
        }

        public void setMax(int max) {
            progressBar.setMax(max);
            showCount();
        }

        public void setCurrent(int current) {
            progressBar.setProgress(current);
            showCount();
        }

        /**
         * The label is read back from the bar, so it shows the bar's clamped values. For example,
         * max 5 followed by current 7 shows "5/5".
         */
        private void showCount() {
            countView.setText(progressBar.getProgress() + "/" + progressBar.getMax());
        }
    }
}
