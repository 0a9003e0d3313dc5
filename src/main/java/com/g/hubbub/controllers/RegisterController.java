/*
 * Creates an account on the server in one of three modes and saves the returned session through
 * SettingsController. The three public entry points differ only in the type string and in which of
 * name and email they send, and all of them go through register. register queues one call and
 * checks the reply: if user_id or auth_key is missing, the attempt counts as a failure and nothing
 * is saved. Otherwise saveRegistration writes the id, the key and whichever optional fields are
 * present.
 */
package com.g.hubbub.controllers;

import android.content.Context;
import android.util.Log;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Registers the user with the server (guest, temporary or one-tap) and saves what the server
 * hands back: user id, auth key, name, network and the dashboard tabs.
 */
public class RegisterController {

    private static final String TAG = "RegisterController";
    /**
     * Type strings sent unchanged to the registration endpoint.
     */
    public static final String TYPE_GUEST = "guest";
    public static final String TYPE_TEMPORARY = "temporary";
    public static final String TYPE_ONE_TAP = "one_tap";

    private static RegisterController instance;

    public interface RegisterListener {
        void onSuccess();

        void onError();
    }

    /**
     * Lazily created shared instance; synchronized against concurrent first calls.
     */
    public static synchronized RegisterController getInstance() {
        if (instance == null) {
            instance = new RegisterController();
        }
        return instance;
    }

    // guest registration by name
    public final void register_guest(Context context, String name, RegisterListener listener) {
        register(context, TYPE_GUEST, name, null, listener);
    }

    // temporary registration by name and email
    public final void register_temporary(Context context, String name, String email, RegisterListener listener) {
        register(context, TYPE_TEMPORARY, name, email, listener);
    }

    // one-tap sign-up: the server picks the name
    public final void register_temporary(Context context, RegisterListener listener) {
        // This overload without a name registers with the one_tap type, not the temporary type.
        register(context, TYPE_ONE_TAP, null, null, listener);
    }

    public final void register(final Context context, String type, String name, String email, final RegisterListener listener) {
        // The application context is kept because the callback arrives later, when the calling
        // screen may already be gone.
        final Context appContext = context.getApplicationContext();
        RetrofitHelper.getApiInterface().registerUser(type, name, email, null, ConstantValues.OS_TYPE)
                .enqueue(new RetrofitHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onResult(JsonObject body) {
                        // Both keys must be present before anything is stored, so a partial reply
                        // never leaves a user id saved without its auth key.
                        if (!body.has("user_id") || !body.has("auth_key")) {
                            listener.onError();
                            return;
                        }
                        saveRegistration(appContext, body);
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    public final void saveRegistration(Context context, JsonObject body) {
        // body.get returns null for a missing key, and getAsString would then throw. register has
        // already checked both keys, but a direct caller of this public method must make sure they
        // are present.
        SettingsController.setUserID(context, body.get("user_id").getAsString());
        SettingsController.setAuthKey(context, body.get("auth_key").getAsString());
        if (body.has("user_name")) {
            SettingsController.setUserName(context, body.get("user_name").getAsString());
        }
        // Only email is checked for a JSON null; the other optional fields are read as strings
        // whenever their key exists.
        if (body.has("email") && !body.get("email").isJsonNull()) {
            SettingsController.setEmail(context, body.get("email").getAsString());
        }
        if (body.has("profile_pic_url")) {
            SettingsController.setProfilePicURL(context, body.get("profile_pic_url").getAsString());
        }
        if (body.has("network_id")) {
            SettingsController.setNetworkId(context, body.get("network_id").getAsString());
        }
        if (body.has("dashboard")) {
            // The TypeToken makes Gson build Dashboard objects instead of generic maps.
            ArrayList<Dashboard> items = new Gson().fromJson(body.get("dashboard"),
                    new TypeToken<ArrayList<Dashboard>>() {}.getType());
            SettingsController.setDashboardItems(context, items);
        }
        Log.d(TAG, "registered user " + body.get("user_id").getAsString());
    }
}
