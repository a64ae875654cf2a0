/*
 * Builds a one-button message dialog. The builder collects the title, message, button text and
 * listener, and create() makes the dialog and fills its layout through bind, which subclasses
 * reuse with their own layouts.
 */
package com.talnovex.driver.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnovex.driver.R;

/**
 * A message dialog with a title and one button; the button hands the dialog to its listener.
 */
public class CustomDialog extends Dialog {

    /**
     * Every dialog in this family uses the R.style.dialog theme.
     */
    public CustomDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        protected final Context context;
        private String title;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * The setters only store values, and bind reads them once here, so setter calls made after
         * create() do not change a dialog already built.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            bind(dialog, R.layout.dialog_custom);
            return dialog;
        }

        /**
         * Sets the layout and fills the title, message and button that it holds.
         */
        protected void bind(final Dialog dialog, int layout) {
            // The title view is cast and filled without a null check, so any layout passed in
            // needs dialog_title. The message and the button are optional.
            dialog.setContentView(layout);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            TextView messageView = dialog.findViewById(R.id.dialog_message);
            if (messageView != null) {
                messageView.setText(message);
            }
            Button button = dialog.findViewById(R.id.dialog_positive);
            // A layout without a positive button stops here and gets no click handling.
            if (button == null) {
                return;
            }
            button.setText(positiveText);
            // The handler does not dismiss the dialog. The listener receives the dialog with
            // BUTTON_POSITIVE and has to close it itself. With no listener, a click does nothing.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        }
    }
}
