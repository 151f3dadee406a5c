/*
 * Builds and shows an AlertDialog through a chained Builder. Title, message, cancelability and
 * content view go straight to the platform builder. The two buttons' texts and listeners are kept
 * until show, which adds only the buttons whose text was set. It wraps each View listener in a
 * dialog listener, so callers never handle DialogInterface.
 */
package com.neusoft.neuchild.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's message dialog: a title, a message or a view, and up to two buttons. A button whose
 * text is null is not shown.
 */
public class CustomDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        private Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setContentView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public AlertDialog show() {
            // Buttons are added here, not in the setters, so texts and listeners may be set in any
            // order before show. A listener set without a text is never used.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, forward(positiveListener));
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, forward(negativeListener));
            }
            return builder.show();
        }

        /**
         * Adapts a View listener to a dialog button. The listener is called with a null View, so
         * it must not use its argument. A null listener makes the button only close the dialog.
         */
        private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(null);
                    }
                }
            };
        }
    }
}
