/*
 * Fetches the message thumbnail on a new thread, keeping the network read off the caller's thread.
 * On success it gives the builder a big-picture style and posts it again under the same id, which
 * replaces the shown notification. downloadBitmap can be called on its own and answers null on any
 * failure.
 */
package com.g.hubbub.db;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.g.hubbub.retrofit.model.push_notifications.NotificationPrivateMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Adds the private message's photo to its notification: the thumbnail is downloaded off the main
 * thread, then the notification is posted again under its id with the picture.
 */
public class NotificationPrivateMessageThumbnailTask implements Runnable {

    private static final String TAG = "PMThumbnailTask";

    public NotificationPrivateMessage notificationPrivateMessage;
    public NotificationCompat.Builder builder;
    public NotificationManager manager;
    public int notificationId;

    public NotificationPrivateMessageThumbnailTask(NotificationPrivateMessage notificationPrivateMessage,
                                                   NotificationCompat.Builder builder,
                                                   NotificationManager manager, int notificationId) {
        this.notificationPrivateMessage = notificationPrivateMessage;
        this.builder = builder;
        this.manager = manager;
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        final String thumbnailUrl = notificationPrivateMessage.getThumbnail();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = downloadBitmap(thumbnailUrl);
                // A failed or undecodable download posts nothing, so the notification stays as it
                // is.
                if (picture == null)
                    return;
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
                manager.notify(notificationId, builder.build());
            }
        }, TAG).start();
    }

    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15000 ms each: up to 15 s to connect and 15 s for each read wait.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The stream closes here and the connection is disconnected in finally, on success and
            // failure alike. BitmapFactory gives null for data it cannot decode.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.e(TAG, "Thumbnail not loaded: " + url, e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
