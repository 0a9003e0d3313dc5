/*
 * Stateless static helpers: fixed colours and gradient backgrounds, debug logs and toasts, a bar
 * of text added to the activity's content frame and removed after a delay, confirm and info
 * dialogs, tooltips in a popup window, language lookup for config texts, dp conversion,
 * config-driven fonts and device state checks. Several helpers lean on each other: showSnackBar
 * and showPopTip size their padding with dip2px, showSnackBar falls back to showSmallToast, and
 * the dialog and tooltip helpers take their colour from getHexColorBar. No helper keeps state
 * between calls.
 */
package com.g.hubbub.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.custom_views.toolTips.Tooltip;
import com.g.hubbub.retrofit.model.hub.SponsorIcon;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;
import java.util.Map;

/**
 * Static helpers used all over the app: toasts, popups, colours, logs, sizes, device checks and
 * config texts.
 */
public class ToolsAndFunctions {

    private static final String TAG = "ToolsAndFunctions";
    // the intent extra written by setTag
    public static final String EXTRA_TAG = "tag";

    /**
     * Receives the outcome of showSweetAlertPopup: one of the two methods runs per button press,
     * after the dialog has begun its dismiss animation.
     */
    public interface DialogCallback {
        void onCancel();

        void onConfirm();
    }

    /**
     * Called by showPopTip when the tip is tapped, after its popup has been dismissed.
     */
    public interface OnToolTipClickListener {
        void onClick();
    }

    // ---------------------------------------------------------------- colours

    public static int getHexColorBar() {
        // Each colour getter parses a fixed hex string on every call and returns the packed ARGB
        // int; Color.parseColor throws IllegalArgumentException for an unknown format, so edits
        // must keep the #RRGGBB or #AARRGGBB form.
        return Color.parseColor("#2E3A59");
    }

    public static int getHexColorCafe() {
        return Color.parseColor("#6F4E37");
    }

    public static int getHexColourBlack50() {
        return Color.parseColor("#80000000");
    }

    public static int getHexColourDashboard() {
        return Color.parseColor("#F2F2F2");
    }

    public static int getHexColourForNotificationIconBG() {
        return Color.parseColor("#1E88E5");
    }

    public static int getHexColourGeoNetworkListNormal() {
        return Color.parseColor("#455A64");
    }

    public static int getHexColourMessages() {
        return Color.parseColor("#43A047");
    }

    // A top-to-bottom gradient of the given "#RRGGBB" colours (one colour gives a solid fill).
    public static GradientDrawable createBackgroundDrawable(String[] colours) {
        GradientDrawable drawable = new GradientDrawable();
        // Null or empty input gives a plain white fill instead of a gradient.
        if (colours == null || colours.length == 0) {
            drawable.setColor(Color.WHITE);
        } else if (colours.length == 1) {
            // A single colour is set as a solid fill, since a gradient needs at least two colours.
            drawable.setColor(Color.parseColor(colours[0]));
        } else {
            int[] ints = new int[colours.length];
            for (int i = 0; i < colours.length; i++) {
                ints[i] = Color.parseColor(colours[i]);
            }
            // Colours run in array order from top to bottom, evenly spaced: for {a, b, c}, a is at
            // the top edge, b at mid height and c at the bottom. One malformed entry throws in the
            // loop above, before anything is returned.
            drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            drawable.setColors(ints);
        }
        return drawable;
    }

    public static void setStatusBarBackgroundColor(Activity activity, int colour) {
        activity.getWindow().setStatusBarColor(colour);
    }

    // ---------------------------------------------------------------- logs, toasts and popups

    public static void showLogs(Object... parts) {
        // Parts are joined with no separator; a null part appends as the text null, and a call
        // with no parts logs an empty line.
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        Log.d(TAG, builder.toString());
    }

    public static void printExtras(Intent intent, Context context) {
        // A null intent and an intent without extras both log one marker line and return.
        if (intent == null || intent.getExtras() == null) {
            Log.d(TAG, "no extras");
            return;
        }
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Log.d(TAG, key + " = " + extras.get(key));
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSmallToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(View view, String message) {
        showSnackBar(view, message, -1);
    }

    /**
     * A bar with the message at the bottom of the screen the view is on. Duration: -1 short,
     * 0 long, a positive value in milliseconds.
     */
    public static void showSnackBar(View view, String message, int duration) {
        if (view == null) {
            return;
        }
        // The bar is added as the last child of the activity's content frame, so it draws over the
        // existing layout; addView must run on the main thread.
        final ViewGroup content = view.getRootView().findViewById(android.R.id.content);
        if (content == null) {
            // When the root view has no content frame, a short toast shows the message instead.
            showSmallToast(view.getContext(), message);
            return;
        }
        final TextView bar = new TextView(view.getContext());
        bar.setText(message);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(Color.parseColor("#323232"));
        int padding = dip2px(view.getContext(), 14);
        bar.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(bar, params);
        // Duration mapping: 3000 stays 3000 ms, 0 gives 2750 ms, and -1 or any other negative
        // value gives 1500 ms.
        long millis = duration > 0 ? duration : (duration == 0 ? 2750 : 1500);
        // Each call adds its own bar and schedules removal of only that bar, so several calls
        // within the delay leave bars overlapping at the bottom until each one's own delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> content.removeView(bar), millis);
    }

    public static void showInfoPopup(Context context, int colour, int type, String message) {
        showInfoPopup(context, colour, type, message, null);
    }

    // A popup with the message; the listener (if any) answers its confirm button.
    public static void showInfoPopup(Context context, int colour, int type, String message, SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type).setTitleText(message);
        dialog.color = colour;
        if (listener != null) {
            dialog.setConfirmClickListener(listener);
        }
        dialog.show();
    }

    // A confirm / cancel popup.
    public static void showSweetAlertPopup(Activity activity, String message, int type, final DialogCallback callback) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, type).setTitleText(message);
        dialog.color = getHexColorBar();
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Each button listener dismisses the dialog first and then reports to the
                // callback; a null callback only closes the dialog.
                sweetAlertDialog.dismissWithAnimation();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * A tip next to the anchor, shown until its "two off" key has been used twice. Tapping the
     * tip closes it and tells the listener.
     */
    public static void showPopTip(Context context, int id, View anchor, Tooltip.Gravity gravity, String text, String key,
                                  final OnToolTipClickListener listener) {
        // With a key, the tip is skipped once SettingsController reports that key as used; this
        // method reads the flag but never updates it. A null key shows the tip every time.
        if (key != null && SettingsController.hasTwoOffKeyBeenUsed(context, key)) {
            return;
        }
        TextView tip = new TextView(context);
        tip.setId(id);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getHexColorBar());
        background.setCornerRadius(dip2px(context, 8));
        tip.setBackground(background);
        int padding = dip2px(context, 10);
        tip.setPadding(padding, padding, padding, padding);
        // Measured with unspecified specs so the measured width and height hold the text's natural
        // size before the popup exists; the offsets below depend on them.
        tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        tip.setOnClickListener(v -> {
            popup.dismiss();
            if (listener != null) {
                listener.onClick();
            }
        });
        // Centres the tip on the anchor: an anchor 200 px wide and a tip 120 px wide give an
        // offset of 40 px; a tip wider than the anchor gives a negative offset and overhangs both
        // sides.
        int xOffset = (anchor.getWidth() - tip.getMeasuredWidth()) / 2;
        if (gravity == Tooltip.Gravity.TOP) {
            // showAsDropDown places the popup below the anchor, so moving it up by the anchor's
            // height plus the tip's height puts it just above: an anchor 50 px high and a tip 80
            // px high give -130. Any other gravity, null included, shows it below.
            popup.showAsDropDown(anchor, xOffset, -(anchor.getHeight() + tip.getMeasuredHeight()));
        } else {
            popup.showAsDropDown(anchor, xOffset, 0);
        }
    }

    // ---------------------------------------------------------------- texts

    public static String getPluralIfNecessary(int count) {
        // English plural suffix: 1 gives an empty string, while 0, 2 or a negative count give s.
        return count == 1 ? "" : "s";
    }

    /**
     * The text for the selected language from a config text: a plain String is returned as it is,
     * a map (or object) keyed by language code gives the entry for the selected language. null
     * when there is no text for that language.
     */
    public static String getTranslationForLanguage(Context context, Object text) {
        // Resolution order: null gives null, a String is returned untouched whatever the language,
        // a Map is looked up by the selected language code, and anything else goes through a Gson
        // tree.
        if (text == null) {
            return null;
        }
        if (text instanceof String) {
            return (String) text;
        }
        String language = SettingsController.getSelectedLanguage(context);
        if (text instanceof Map) {
            // Keys must equal the language string exactly; a non-String value is turned into text
            // with String.valueOf, so a number entry 3 gives "3".
            Object value = ((Map) text).get(language);
            return value != null ? String.valueOf(value) : null;
        }
        // Other objects are serialised by Gson into a tree: a primitive comes back as its text, an
        // object is looked up by language, and an array or JSON null gives null. A missing key or
        // a JSON null value also gives null.
        JsonElement tree = new Gson().toJsonTree(text);
        if (tree.isJsonPrimitive()) {
            return tree.getAsString();
        }
        if (tree.isJsonObject()) {
            JsonObject object = tree.getAsJsonObject();
            JsonElement value = object.get(language);
            return value != null && !value.isJsonNull() ? value.getAsString() : null;
        }
        return null;
    }

    // ---------------------------------------------------------------- views and sizes

    public static int dip2px(Context context, double dp) {
        // Converts with the display density and truncates toward zero: 14 dp at density 2.75 is
        // 38.5 px, returned as 38.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        // Either argument null makes this a no-op; the view only supplies the window token for the
        // input method manager.
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Styles an edit text with the config's colours and normal text font.
    public static MaterialEditText formatEditTextForConfigJSON(Context context, MaterialEditText editText, LinearLayout layout) {
        // The instance returned here is not used; the static getters below are read after this
        // call.
        AppConfigController.getInstance(context);
        // Both config colours go through Color.parseColor, so a malformed colour string in the
        // configuration throws here.
        int primary = Color.parseColor(AppConfigController.getThemePrimaryColor());
        editText.setPrimaryColor(primary);
        editText.setTextColor(Color.parseColor(AppConfigController.getNormalText()));
        Typeface typeface = AppConfigController.getNormalTextTypeface(context);
        if (typeface != null) {
            editText.setTypeface(typeface);
        }
        return editText;
    }

    // Gives a title the config's heading font.
    public static void updateTitleFontAsPerConfigJson(Context context, TextView textView) {
        AppConfigController.getInstance(context);
        Typeface typeface = AppConfigController.getHeadingTextTypeface(context);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    // The sponsor's logo.
    public static View getSponsorImageView(Context context, SponsorIcon sponsorIcon) {
        ImageView imageView = new ImageView(context);
        int height = dip2px(context, 48);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int margin = dip2px(context, 6);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads asynchronously, so the view is returned before the image arrives; its height
        // is fixed at 48 dp and adjustViewBounds lets the width follow the image's aspect ratio.
        Glide.with(context).load(sponsorIcon.getImage()).into(imageView);
        return imageView;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Multiples of 360, negatives like -720 included, return the same bitmap object; otherwise
        // a new filtered bitmap is created and the input is left unchanged.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The output takes the rotated bounds: at 90 degrees a 400 x 300 bitmap becomes 300 x 400.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void setTag(Intent intent, String tag) {
        intent.putExtra(EXTRA_TAG, tag);
    }

    // ---------------------------------------------------------------- device state

    // True when none of the app's processes is in the foreground.
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only foreground processes count; among them, a match by process name or by any entry
            // of the process's package list means the app is in front.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            if (context.getPackageName().equals(process.processName)) {
                return false;
            }
            if (process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isBluetoothEnabled() {
        // False both when the device has no Bluetooth adapter and when Bluetooth is switched off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
