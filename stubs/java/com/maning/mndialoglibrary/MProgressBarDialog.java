// Stand-in for MNDialog's MProgressBarDialog (com.maning.mndialoglibrary), written for this project's callers.
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A modal dialog with a progress bar and a message, updated in place by showProgress. */
public class MProgressBarDialog {
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView messageView;

    private MProgressBarDialog(Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(builder.cornerRadius * density);
        content.setBackground(background);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(builder.progressColor));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(builder.progressbarBackgroundColor));
        content.addView(progressBar, new LinearLayout.LayoutParams((int) (200 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(0, padding / 2, 0, 0);
        content.addView(messageView);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setCancelable(false);
    }

    /** Shows the dialog if needed, with this progress (0-100) and message. */
    public void showProgress(int progress, int secondProgress, String message, boolean animate) {
        progressBar.setProgress(progress, animate);
        progressBar.setSecondaryProgress(secondProgress);
        messageView.setText(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private float cornerRadius = 6;
        private int progressColor = Color.WHITE;
        private int progressbarBackgroundColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isWindowFullscreen(boolean fullscreen) {
            return this;
        }

        /**
         * The style is ignored in this stub, so it always shows a horizontal bar. In the library,
         * the style chooses between a horizontal and a circular progress bar.
         */
        public Builder setStyle(int style) {
            return this;
        }

        public Builder setStrokeWidth(float width) {
            return this;
        }

        public Builder setCornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setProgressbarBackgroundColor(int color) {
            progressbarBackgroundColor = color;
            return this;
        }

        public Builder setProgressColor(int color) {
            progressColor = color;
            return this;
        }

        /**
         * This setter ignores its argument, as do the fullscreen, stroke-width, progress-corner
         * and bar-height setters here. In the library, these change how the bar or the dialog
         * window is drawn.
         */
        public Builder setCircleProgressBarWidth(float width) {
            return this;
        }

        public Builder setCircleProgressBarBackgroundWidth(float width) {
            return this;
        }

        public Builder setProgressCornerRadius(float radius) {
            return this;
        }

        public Builder setHorizontalProgressBarHeight(float height) {
            return this;
        }

        public MProgressBarDialog build() {
            return new MProgressBarDialog(this);
        }
    }
}
