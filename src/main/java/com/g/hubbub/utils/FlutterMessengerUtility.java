package com.g.hubbub.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.g.hubbub.HubbubApplication;
import com.g.hubbub.flutterm.FlutterDelegate;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * Sends coded messages to the Dart side of one engine: "messageFromNative" with {code, data}
 * (codes as the callers use them, e.g. 101 new message, 201 back, 401 post deleted).
 */
public class FlutterMessengerUtility {

    private static final String TAG = "FlutterMessenger";
    public static final String METHOD_MESSAGE = "messageFromNative";
    public static final String METHOD_REFRESH = "refreshCurrentScreen";

    public MethodChannel methodChannel;

    /**
     * methodChannel must not be null, because every send invokes it.
     */
    public FlutterMessengerUtility(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    public void sendMessageToFlutter(int code) {
        send(code, null);
    }

    public void sendMessageToFlutter(int code, String data) {
        send(code, data);
    }

    public void sendMessageToFlutter(int code, HashMap<String, Object> data) {
        send(code, data);
    }

    /**
     * Both keys are always sent. data is null for the code-only overload, so the Dart side must
     * accept a null data.
     */
    public final void send(int code, Object data) {
        Map<String, Object> args = new HashMap<>();
        args.put("code", code);
        args.put("data", data);
        invokeOnMain(METHOD_MESSAGE, args);
    }

    // The channel is used from the main thread only; senders on other threads are posted there.
    public final void invokeOnMain(String method, Object args) {
        // Flutter's MethodChannel must be invoked on the platform (main) thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            methodChannel.invokeMethod(method, args);
        } else {
            // Posted calls run later, in the order they were posted. Each new Handler still queues
            // on the same main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod(method, args);
                }
            });
        }
    }

    /**
     * Asks the Flutter screen the activity shows to reload its data: on the secondary engine when
     * that one is attached to the activity, else on the primary one.
     */
    public static void refreshCurrentScreen(FragmentActivity activity) {
        FlutterDelegate delegate = HubbubApplication.getInstance().getFlutterDelegateSecondary();
        // The secondary engine is used only when it is attached to this activity; otherwise the
        // primary engine gets the refresh.
        if (delegate == null || !delegate.isAttachedTo(activity))
            delegate = HubbubApplication.getInstance().getFlutterDelegate();
        // If neither engine has a messenger, nothing is sent.
        if (delegate != null && delegate.getFlutterMessengerUtility() != null)
            delegate.getFlutterMessengerUtility().invokeOnMain(METHOD_REFRESH, null);
    }
}
