/*
 * Hands one hub's geometries to a callback, either from a string setting or from the server. The
 * constructor does all the work: it keeps its arguments, builds the cache key from the OSM and
 * database ids, and either calls back at once with the decoded JSON or enqueues the request. When
 * the request succeeds, the body is stored as JSON under that same key before it reaches the
 * callback. A failed request calls onError and stores nothing.
 */
package com.g.hubbub.workerAsyncTasks;

import android.content.Context;
import android.text.TextUtils;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.interfaces.InterfaceGetOSMDimensions;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.storage.HubGeometry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Hands a hub's geometries to the callback: from the cache when they were fetched before, else
 * from the server (and then cached).
 */
public class DownloadOrRetrieveHubDimensions {

    private static final String TAG = "DownloadOrRetrieveHubDimensions";
    public static final String CACHE_KEY_PREFIX = "hub_dimensions_";

    public Context context;
    public InterfaceGetOSMDimensions callback;
    public String osmId;
    public String dbId;

    public DownloadOrRetrieveHubDimensions(Context context, InterfaceGetOSMDimensions callback, String osmId, String dbId) {
        // Only the application context is kept, so a pending request does not keep a screen alive;
        // the context is still used later in the answer's callback.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.osmId = osmId;
        this.dbId = dbId;
        // The ids must already be set here, because getCacheKey reads osmId and dbId.
        List<HubGeometry> cached = getCachedGeometries();
        if (cached != null) {
            callback.hubGeometryReturned(cached);
        } else {
            downloadGeometries();
        }
    }

    public final String getCacheKey() {
        // For example, osmId "123" and dbId "7" give "hub_dimensions_123_7"; a null id becomes the
        // text "null" in the key.
        return CACHE_KEY_PREFIX + osmId + "_" + dbId;
    }

    public final List<HubGeometry> getCachedGeometries() {
        String json = SettingsController.getAnyString(context, getCacheKey());
        // An absent or empty setting counts as a miss. A stored "[]" is not empty, so an empty
        // list is a hit. A stored "null" decodes to null, so that case downloads again.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<List<HubGeometry>>() {}.getType());
    }

    public final void downloadGeometries() {
        RetrofitHelper.getApiInterface().getHubDimensions(SettingsController.getAuthKey(context),
                SettingsController.getUserID(context), dbId, osmId)
                .enqueue(new RetrofitHelper.ResultCallback<List<HubGeometry>>() {
                    @Override
                    public void onResult(List<HubGeometry> body) {
                        // The body is saved under the key getCachedGeometries reads, so the next
                        // instance for the same hub skips the network.
                        SettingsController.setAnyString(context, getCacheKey(), new Gson().toJson(body));
                        callback.hubGeometryReturned(body);
                    }

                    @Override
                    public void onFailed() {
                        callback.onError();
                    }
                });
    }
}
