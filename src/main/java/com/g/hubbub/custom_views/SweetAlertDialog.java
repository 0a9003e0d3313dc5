/*
 * Builds a dialog whose views are bound in onCreate and whose look is set from type and color each
 * time it starts. onStart resets the content's fade and scale and calls applyType, which chooses
 * between spinner and mark, colours the OK button and decides whether cancel shows. The title and
 * listeners may be set before or after the views exist: setTitleText stores the text and shows it
 * once titleView is bound, and setCancelClickListener reapplies the type only when the views are
 * bound. A button click goes to its listener if one is set, and otherwise closes the dialog with a
 * short fade.
 */
package com.g.hubbub.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.g.hubbub.R;

/**
 * The app's alert dialog: a message with a coloured mark for its type, an OK button and, when a
 * cancel listener is set (or for the confirm type), a cancel button. The progress type shows a
 * spinner and no buttons.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "SweetAlertDialog";

    // Dialog types, as passed to the constructor.
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int INFO_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;
    /**
     * getTypeColor gives this type the same mark colour as the info type, and applyType always
     * shows cancel for it.
     */
    public static final int CONFIRM_TYPE = 6;

    // Colour of the spinner and the OK button; callers may set it before show().
    public int color = Color.parseColor("#3F51B5");

    public int type;
    public String titleText;
    public TextView titleView;
    public View typeMark;
    public ProgressBar progressBar;
    public Button confirmButton;
    public Button cancelButton;
    public OnSweetClickListener confirmClickListener;
    public OnSweetClickListener cancelClickListener;
    public OnSweetClickListener backPressListener;
    /**
     * Set while the fade-out runs, so a second call to dismissWithAnimation does not start it
     * again; onStart clears it.
     */
    public boolean dismissing = false;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int type) {
        super(context);
        this.type = type;
        // A spinner stays until the code closes it.
        setCancelable(type != PROGRESS_TYPE);
        // Outside touches close no type. Back cancels every type except progress when no
        // backPressListener is set; a set backPressListener is called instead, for any type.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        titleView = findViewById(R.id.sweet_alert_title);
        typeMark = findViewById(R.id.sweet_alert_type_mark);
        progressBar = findViewById(R.id.sweet_alert_progress);
        confirmButton = findViewById(R.id.sweet_alert_confirm);
        cancelButton = findViewById(R.id.sweet_alert_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Shows text that was given before the dialog was created, when titleView was still null.
        setTitleText(titleText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog shown again after dismissWithAnimation starts fully visible.
        dismissing = false;
        View content = findViewById(R.id.sweet_alert_root);
        // Undoes the alpha 0 and 80% scale that a finished dismissWithAnimation leaves on the
        // content.
        content.setAlpha(1f);
        content.setScaleX(1f);
        content.setScaleY(1f);
        // This runs on every start, so changes to type, color or the cancel listener made while
        // the dialog was hidden take effect when it is shown.
        applyType();
    }

    public final void applyType() {
        if (type == PROGRESS_TYPE) {
            typeMark.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.GONE);
        int markColor = getTypeColor();
        // getTypeColor returns 0 for NORMAL_TYPE and for any unknown type, so no mark shows for
        // them.
        if (markColor == 0) {
            typeMark.setVisibility(View.GONE);
        } else {
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(markColor);
            typeMark.setBackground(mark);
            typeMark.setVisibility(View.VISIBLE);
        }
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(getContext().getResources().getDimension(R.dimen.sweet_alert_button_radius));
        buttonBackground.setColor(color);
        confirmButton.setBackground(buttonBackground);
        confirmButton.setVisibility(View.VISIBLE);
        // Cancel always shows for CONFIRM_TYPE; other non-progress types show it only once a
        // cancel listener is set.
        cancelButton.setVisibility(type == CONFIRM_TYPE || cancelClickListener != null ? View.VISIBLE : View.GONE);
    }

    // The mark's colour for each type; 0 hides the mark.
    public final int getTypeColor() {
        switch (type) {
            case ERROR_TYPE:
                return getContext().getResources().getColor(R.color.sweet_alert_error);
            case SUCCESS_TYPE:
                return getContext().getResources().getColor(R.color.sweet_alert_success);
            case WARNING_TYPE:
                return getContext().getResources().getColor(R.color.sweet_alert_warning);
            case INFO_TYPE:
            case CONFIRM_TYPE:
                // Info and confirm marks use the caller's color, so they match the OK button.
                return color;
            default:
                return 0;
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        // Before onCreate the text is only stored.
        if (titleView != null) {
            titleView.setText(text);
            // Null or empty text hides the title view instead of leaving a blank line.
            titleView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        if (cancelButton != null) {
            // Re-runs applyType so a dialog that is already created shows the cancel button at
            // once.
            applyType();
        }
        return this;
    }

    public SweetAlertDialog setBackPressListener(OnSweetClickListener listener) {
        backPressListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sweet_alert_confirm) {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            } else {
                // With no listener a button only closes the dialog; a set listener replaces that,
                // so it must close the dialog itself if the dialog should close.
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.sweet_alert_cancel) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(this);
            } else {
                dismissWithAnimation();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.onClick(this);
        } else {
            super.onBackPressed();
        }
    }

    // Fades and shrinks the dialog's content, then dismisses it.
    public void dismissWithAnimation() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        View content = findViewById(R.id.sweet_alert_root);
        // With no content view, or a dialog that isn't showing, there is nothing to animate, so
        // the dialog closes at once.
        if (content == null || !isShowing()) {
            dismiss();
            return;
        }
        // A 150 ms fade to alpha 0 and 80% scale; dismiss runs only when the animation ends.
        content.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(150)
                .withEndAction(this::dismiss).start();
    }
}
