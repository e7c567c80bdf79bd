/*
 * Wraps an AlertDialog that is assembled step by step: MessageBuilder collects the title, message
 * and two buttons on an AlertDialog.Builder, build creates the dialog, and show displays it. The
 * caller keeps the ConfirmDialog and may show it again.
 */
package com.obderix.chinesetranslate.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Two-button confirmation built with MessageBuilder: the right button is the positive answer and
 * the left one the negative; each closes the dialog after its listener ran.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    /**
     * Private, so every instance comes from MessageBuilder.build.
     */
    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public interface ClickListener {
        void onClick();
    }

    public static class MessageBuilder {
        private final AlertDialog.Builder builder;

        public MessageBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public MessageBuilder setTitleText(String title) {
            builder.setTitle(title);
            return this;
        }

        public MessageBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public MessageBuilder setRightButton(int textRes, final ClickListener listener) {
            // A null listener is allowed; the button then only closes the dialog.
            builder.setPositiveButton(textRes, (dialogInterface, which) -> {
                if (listener != null) {
                    listener.onClick();
                }
            });
            return this;
        }

        public MessageBuilder setLeftButton(int textRes, final ClickListener listener) {
            builder.setNegativeButton(textRes, (dialogInterface, which) -> {
                if (listener != null) {
                    listener.onClick();
                }
            });
            return this;
        }

        /**
         * Each call creates a new AlertDialog from the builder's current settings, so one builder
         * can produce several dialogs.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(builder.create());
        }
    }
}
