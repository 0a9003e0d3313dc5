package com.g.hubbub;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.activity.FlutterPageHostActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.utils.ConstantValues;

/**
 * The launcher. Routes what a notification hands in: a marketplace order goes to the dashboard,
 * a Flutter screen (a hub's community screen, an event) opens in its own host; every other start
 * goes to registration or the dashboard, whichever the account needs.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    public static final String SOURCE_MARKETPLACE = "marketplace_notification";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route(getIntent());
        finish();
    }

    public final void route(Intent launchIntent) {
        Bundle extras = launchIntent != null ? launchIntent.getExtras() : null;

        if (extras != null && SOURCE_MARKETPLACE.equals(extras.getString("source")) && extras.containsKey("order_id")) {
            // The dashboard opens the order confirmation from these extras
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("source", extras.getString("source"));
            intent.putExtra("order_id", extras.getInt("order_id"));
            startActivity(intent);

        } else if (extras != null && extras.getInt(ConstantValues.LAUNCH_VIA_NOTIFICATION, ConstantValues.LAUNCH_HOME) != ConstantValues.LAUNCH_HOME
                && extras.containsKey("SCREEN_TYPE") && extras.containsKey("data")) {
            Intent intent = new Intent(this, FlutterPageHostActivity.class);
            intent.putExtra("SCREEN_TYPE", extras.getString("SCREEN_TYPE"));
            intent.putExtra("data", extras.getString("data"));
            startActivity(intent);

        } else {
            SettingsController.chooseAndLaunchPreVerificationOrHomeActivity(this);
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
