// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel (the engine is not
// served). The app side is as in the engine (setMethodCallHandler, invokeMethod, Result). There is
// no Dart code at the other end: a run or a test plays it, with deliverFromDart (call a method on
// the app's handler) and getInvokedCalls (the calls the app sent, each with its reply, if any), or
// with setDartSideHandler (answers every call the app sends from then on).
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MethodChannel {

    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    // Stand-in only: one call the app sent to the Dart side, with the reply the app waits for.
    public static final class Invocation {
        public final MethodCall call;
        @Nullable
        public final Result reply;

        public Invocation(MethodCall call, @Nullable Result reply) {
            this.call = call;
            this.reply = reply;
        }
    }

    public final BinaryMessenger messenger;
    public final String name;
    public MethodCallHandler handler;
    public MethodCallHandler dartSideHandler;
    public final List<Invocation> invokedCalls = new ArrayList<>();

    public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments, @Nullable Result callback) {
        MethodCall call = new MethodCall(method, arguments);
        synchronized (invokedCalls) {
            invokedCalls.add(new Invocation(call, callback));
        }
        // With no Dart-side handler set, the callback is never answered here, whereas Flutter
        // answers notImplemented when Dart has no handler for the channel.
        if (dartSideHandler != null)
            dartSideHandler.onMethodCall(call, callback != null ? callback : NO_REPLY);
    }

    // ----- the Dart side, played by a run or a test -----

    // Calls a method on the app's handler as the Dart side would; the app answers through reply.
    public final void deliverFromDart(@NonNull String method, @Nullable Object arguments, @Nullable Result reply) {
        Result result = reply != null ? reply : NO_REPLY;
        if (handler == null) {
            result.notImplemented();
        } else {
            // An exception from the handler reaches the caller here, whereas Flutter catches it
            // and replies with an error instead.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public final List<Invocation> getInvokedCalls() {
        synchronized (invokedCalls) {
            return new ArrayList<>(invokedCalls);
        }
    }

    @Nullable
    public final Invocation getLastInvokedCall() {
        synchronized (invokedCalls) {
            return invokedCalls.isEmpty() ? null : invokedCalls.get(invokedCalls.size() - 1);
        }
    }

    public final void setDartSideHandler(@Nullable MethodCallHandler dartSideHandler) {
        this.dartSideHandler = dartSideHandler;
    }

    public final MethodCallHandler getMethodCallHandler() {
        return handler;
    }

    // Used when the sender of a call waits for no reply.
    public static final Result NO_REPLY = new Result() {
        @Override
        public void success(@Nullable Object result) {
        }

        @Override
        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
