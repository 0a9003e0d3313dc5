package com.g.hubbub.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.g.hubbub.interfaces.InterfaceAppIntro;

/**
 * Base of every slide shown in a pager (the dashboard tabs and the registration slides). The
 * pager host tells a slide when it comes into view and when it leaves it.
 */
public class IntroFragment extends Fragment {

    private static final String TAG = "IntroFragment";

    public InterfaceAppIntro interfaceAppIntro;
    public boolean linkedHub;
    public boolean visibleInViewPager;
    public boolean appearWhenResumed;

    public IntroFragment() {
    }

    /**
     * The slide is now the pager's current page.
     */
    public void onFragmentAppearedInViewPager() {
        visibleInViewPager = true;
    }

    /**
     * The slide stopped being the pager's current page.
     */
    public void onFragmentDisappearedInViewPager() {
        visibleInViewPager = false;
    }

    /**
     * Results that the home activity routes to this slide by hand; by default they go to the
     * fragment's own onActivityResult.
     */
    public void onActivityResultFromHome(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void setInterfaceAppIntro(InterfaceAppIntro interfaceAppIntro) {
        this.interfaceAppIntro = interfaceAppIntro;
    }

    /**
     * A linked hub is a tab added for a hub the user is inside of; it is removed again when the
     * user leaves the hub area.
     */
    public void setLinkedHub(boolean linkedHub) {
        this.linkedHub = linkedHub;
    }

    public boolean isLinkedHub() {
        return linkedHub;
    }

    public boolean isVisibleInViewPager() {
        return visibleInViewPager;
    }

    /**
     * Called by the pager host. A slide whose view is not ready yet gets the call once it is
     * resumed.
     */
    public final void announceAppeared() {
        if (isResumed()) {
            appearWhenResumed = false;
            visibleInViewPager = true;
            onFragmentAppearedInViewPager();
        } else {
            appearWhenResumed = true;
        }
    }

    public final void announceDisappeared() {
        // A slide that never got its appear call does not get a disappear call either
        if (appearWhenResumed) {
            appearWhenResumed = false;
            return;
        }
        if (isAdded() && visibleInViewPager) {
            visibleInViewPager = false;
            onFragmentDisappearedInViewPager();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appearWhenResumed) {
            // Posted, so the subclass finishes its own onResume first
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (appearWhenResumed && isResumed()) {
                        appearWhenResumed = false;
                        visibleInViewPager = true;
                        onFragmentAppearedInViewPager();
                    }
                }
            });
        }
    }
}
