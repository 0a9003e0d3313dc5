/*
 * Hosts one HubEventFragment alone on a screen and relays lifecycle events and callbacks to it.
 * onCreate reuses the fragment the manager already holds under FRAGMENT_TAG, or creates one whose
 * arguments are the intent extras. onResume and onPause then tell it that it has appeared or
 * disappeared, as a pager would, and activity results and permission answers for known request
 * codes are passed on to it. Every relay is skipped while the fragment is not added.
 */
package com.g.hubbub.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.g.hubbub.R;
import com.g.hubbub.fragments.CreateHubAdminPostFragment;
import com.g.hubbub.fragments.HubEventFragment;

/**
 * A hub's page on its own screen: the HubEventFragment with the extras ("hub", a Serializable
 * Hub) as its arguments. Results and permission answers that the fragment asked for through this
 * activity are handed back to it.
 */
public class HubEventActivity extends AppCompatActivity {

    private static final String TAG = "HubEventActivity";
    /**
     * The fragment is registered under this tag so that onCreate finds it after a recreation
     * instead of adding a second one.
     */
    public static final String FRAGMENT_TAG = "hub_event_fragment";

    public HubEventFragment hubEventFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_event);

        // After a configuration change or process restore, the fragment manager has already
        // restored the fragment, so looking it up by tag keeps a single instance.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof HubEventFragment) {
            hubEventFragment = (HubEventFragment) existing;
        } else {
            hubEventFragment = new HubEventFragment();
            // With no extras the fragment still gets an empty, non-null arguments bundle.
            hubEventFragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            // commitNow runs the transaction at once, so the fragment is attached before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.hubEventContainer, hubEventFragment, FRAGMENT_TAG)
                    .commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is shown alone, so it counts as the visible pager page: it fetches the hub.
        if (hubEventFragment != null && hubEventFragment.isAdded())
            hubEventFragment.onFragmentAppearedInViewPager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hubEventFragment != null && hubEventFragment.isAdded())
            hubEventFragment.onFragmentDisappearedInViewPager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the fragment is absent are dropped.
        if (hubEventFragment == null || !hubEventFragment.isAdded())
            return;
        // Story creation results go to the fragment's own onActivityResult and admin media picks
        // go through onActivityResultFromHome; any other request code is ignored.
        if (requestCode == HubEventFragment.RC_CREATE_HUB_STORY) {
            hubEventFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CreateHubAdminPostFragment.RC_PICK_ADMIN_MEDIA) {
            hubEventFragment.onActivityResultFromHome(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage permission request is forwarded; other codes stop at the activity.
        if (requestCode == HubEventFragment.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && hubEventFragment != null && hubEventFragment.isAdded())
            hubEventFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
