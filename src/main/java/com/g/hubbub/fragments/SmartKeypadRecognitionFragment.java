/*
 * Shows a dialog with a twelve-key pad whose taps build a code displayed in large print.
 * showSmartKeypad adds the dialog under TAG only when no fragment with that tag exists.
 * onCreateView inflates one key per entry of KEYS into the grid, sizes each one, and makes it
 * append its character to code and redisplay it. The delete button removes the last character and
 * the close button dismisses the dialog. The code lives only in this fragment's StringBuilder.
 */
package com.g.hubbub.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.g.hubbub.R;
import com.g.hubbub.utils.ToolsAndFunctions;

/**
 * The smart keypad: a dialog with a number pad whose keys build a code shown in large print, to
 * be read out or shown at a keypad entrance. Opened with showSmartKeypad.
 */
public class SmartKeypadRecognitionFragment extends DialogFragment {

    public static final String TAG = "SmartKeypadRecognition";
    /**
     * Keys are added to the grid in this order.
     */
    public static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    public TextView codeView;
    public StringBuilder code = new StringBuilder();

    public static void showSmartKeypad(FragmentActivity activity) {
        // A second call while the dialog is already added finds it by tag and opens nothing more.
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null)
            new SmartKeypadRecognitionFragment().show(activity.getSupportFragmentManager(), TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_keypad, container, false);
        codeView = view.findViewById(R.id.smartKeypadCode);
        GridLayout grid = view.findViewById(R.id.smartKeypadKeys);
        // 64 dp converted to pixels: at density 2.0 each key is 128 px and the margin is 128 / 10
        // = 12 px after integer division.
        int size = ToolsAndFunctions.dip2px(inflater.getContext(), 64);
        for (final String key : KEYS) {
            TextView button = (TextView) inflater.inflate(R.layout.fragment_keypad_key, grid, false);
            button.setText(key);
            button.setOnClickListener(v -> {
                // The code has no length limit.
                code.append(key);
                codeView.setText(code);
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setGravity(Gravity.CENTER);
            int margin = size / 10;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(button, params);
        }
        view.findViewById(R.id.smartKeypadDelete).setOnClickListener(v -> {
            // On an empty code, delete does nothing.
            if (code.length() > 0) {
                code.deleteCharAt(code.length() - 1);
                codeView.setText(code);
            }
        });
        view.findViewById(R.id.smartKeypadClose).setOnClickListener(v -> dismiss());
        return view;
    }
}
