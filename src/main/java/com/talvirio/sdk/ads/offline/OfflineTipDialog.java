/*
 * Builds a small tip dialog with a text line and two buttons on a transparent, undimmed window
 * inflated from layout_tip_dialog. The nested TipDialogBuilder creates the dialog up front and
 * forwards each chained setter to it. Its show() displays the dialog and then widens the window to
 * 95 percent of the display width.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvirio.sdk.R;

public class OfflineTipDialog extends Dialog {

    private TextView contentView;
    private Button negativeButton;
    private Button positiveButton;

    public OfflineTipDialog(Context context) {
        super(context);
        this.initViews(context);
    }

    /**
     * Runs from the constructor, so the three view fields are set before any setter uses them. The
     * transparent background and zero dim amount leave whatever is behind the inflated layout
     * undarkened.
     */
    private void initViews(Context context) {
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setDimAmount(0.0F);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_tip_dialog, null, false);
        this.contentView = view.findViewById(R.id.dialog_content_view);
        this.positiveButton = view.findViewById(R.id.dialog_positive_button);
        this.negativeButton = view.findViewById(R.id.dialog_negative_button);
        this.setContentView(view);
    }

    /**
     * Text and handler are set together; a click only runs the given listener, and nothing here
     * dismisses the dialog.
     */
    public void setNegativeButton(CharSequence negativeText, View.OnClickListener listener) {
        this.negativeButton.setText(negativeText);
        this.negativeButton.setOnClickListener(listener);
    }

    public void setContent(String content) {
        this.contentView.setText(content);
    }

    public void setPositiveButton(CharSequence posiText, View.OnClickListener listener) {
        this.positiveButton.setText(posiText);
        this.positiveButton.setOnClickListener(listener);
    }

    /**
     * Wraps one dialog made in its constructor; every setter returns the builder for chaining, and
     * show() returns the dialog itself.
     */
    public static class TipDialogBuilder {
        private OfflineTipDialog dialog;

        public TipDialogBuilder(Context context) {
            this.dialog = new OfflineTipDialog(context);
        }

        public TipDialogBuilder dismissDialog() {
            this.dialog.dismiss();
            return this;
        }

        public TipDialogBuilder setNegativeButton(CharSequence negativeText, View.OnClickListener listener) {
            this.dialog.setNegativeButton(negativeText, listener);
            return this;
        }

        public TipDialogBuilder setContent(String content) {
            this.dialog.setContent(content);
            return this;
        }

        public TipDialogBuilder setCancelable(boolean b) {
            this.dialog.setCancelable(b);
            return this;
        }

        /**
         * The width is set after the dialog is shown, on its window's current attributes. For a
         * 1080-pixel-wide display, 1080 × 0.95 gives 1026 pixels; the height is left as the
         * attributes already had it.
         */
        public OfflineTipDialog show() {
            this.dialog.show();
            Display display = this.dialog.getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * 0.95D);
            this.dialog.getWindow().setAttributes(lp);
            return this.dialog;
        }

        public TipDialogBuilder setPositiveButton(CharSequence posiText, View.OnClickListener listener) {
            this.dialog.setPositiveButton(posiText, listener);
            return this;
        }
    }
}
