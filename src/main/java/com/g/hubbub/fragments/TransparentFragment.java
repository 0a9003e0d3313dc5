package com.g.hubbub.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.HeadToEntranceModel;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.google.gson.Gson;

/**
 * A dashboard tab with no native content of its own. While it is the current tab it asks the
 * host to show the Flutter screen for its view (a hub's community screen gets the hub as data),
 * or the web page of its url. The visitor queue tab shows the native entrance screen instead
 * once the host has a queue turn for the user.
 */
public class TransparentFragment extends IntroFragment {

    /**
     * The visitor queue tab is recognised by this view name alone.
     */
    private static final String TAG = "TransparentFragment";
    public static final String VISITOR_QUEUE = "visitor_queue";
    /**
     * The tag lets the appear and disappear calls find the entrance screen again.
     */
    public static final String QUEUE_ENTRANCE_TAG = "queue_entrance";

    public String flutterView;
    public String url;
    public Hub hub;
    public int baseColour = Color.TRANSPARENT;
    public TransparentFragmentInterface transparentFragmentInterface;
    public TransparentFragmentFlutterInterface transparentFragmentFlutterInterface;
    public View root;

    /**
     * Host of a web tab.
     */
    public interface TransparentFragmentInterface {
        void showWebViewStatus(String url, boolean changeStatus);
    }

    /**
     * Host of a Flutter tab.
     */
    public interface TransparentFragmentFlutterInterface {
        void showFlutterScreen(String destination, boolean show);

        void showFlutterScreen(String destination, boolean show, Object data);

        HeadToEntranceModel getHeadToEntranceModelIfAvailable();
    }

    public TransparentFragment() {
    }

    public void setFlutterView(String flutterView) {
        this.flutterView = flutterView;
    }

    public String getFlutterView() {
        return flutterView;
    }

    public void setBaseColour(int baseColour) {
        this.baseColour = baseColour;
        // Before onCreateView there is no root; the colour is applied there instead.
        if (root != null) {
            root.setBackgroundColor(backgroundColour());
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHub(Hub hub) {
        this.hub = hub;
    }

    public void setTransparentFragmentInterface(TransparentFragmentInterface transparentFragmentInterface) {
        this.transparentFragmentInterface = transparentFragmentInterface;
    }

    public void setTransparentFragmentFlutterInterface(TransparentFragmentFlutterInterface transparentFragmentFlutterInterface, String view) {
        this.transparentFragmentFlutterInterface = transparentFragmentFlutterInterface;
        this.flutterView = view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Flutter screen comes back once the entrance screen is closed
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only when back has cleared the entrance screen and this tab is the one on
                // screen, so another tab is never covered.
                if (getChildFragmentManager().getBackStackEntryCount() == 0 && isVisibleInViewPager()) {
                    showOwnScreen();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_transparent, container, false);
        // backgroundColour reads flutterView, so the view must be set before this for a Flutter
        // tab to stay see-through.
        root.setBackgroundColor(backgroundColour());
        return root;
    }

    /**
     * A Flutter tab stays see-through (its screen is drawn by the host); a web or empty tab shows
     * its base colour.
     */
    public final int backgroundColour() {
        return TextUtils.isEmpty(flutterView) ? baseColour : Color.TRANSPARENT;
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();

        // getChildFragmentManager throws while the fragment is not attached, hence the isAdded
        // check.
        Fragment entrance = isAdded() ? getChildFragmentManager().findFragmentByTag(QUEUE_ENTRANCE_TAG) : null;
        // An open entrance screen takes precedence, and the tab's own screen stays hidden until
        // back closes it.
        if (entrance instanceof IntroFragment) {
            ((IntroFragment) entrance).announceAppeared();
            return;
        }

        // Only the visitor queue tab is affected, and only while the host has a queue turn;
        // otherwise the tab's own screen is shown.
        if (VISITOR_QUEUE.equals(flutterView) && transparentFragmentFlutterInterface != null
                && transparentFragmentFlutterInterface.getHeadToEntranceModelIfAvailable() != null) {
            showQueueEntrance(transparentFragmentFlutterInterface.getHeadToEntranceModelIfAvailable());
            return;
        }

        showOwnScreen();
    }

    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();

        Fragment entrance = isAdded() ? getChildFragmentManager().findFragmentByTag(QUEUE_ENTRANCE_TAG) : null;
        if (entrance instanceof IntroFragment) {
            ((IntroFragment) entrance).announceDisappeared();
        }

        // Flutter is checked before url, in the same order as showOwnScreen, so this hides exactly
        // what was shown.
        if (!TextUtils.isEmpty(flutterView) && transparentFragmentFlutterInterface != null) {
            transparentFragmentFlutterInterface.showFlutterScreen(flutterView, false);
        } else if (!TextUtils.isEmpty(url) && transparentFragmentInterface != null) {
            transparentFragmentInterface.showWebViewStatus(url, false);
        }
    }

    /**
     * The Flutter screen of this tab, or its web page.
     */
    public final void showOwnScreen() {
        if (!TextUtils.isEmpty(flutterView) && transparentFragmentFlutterInterface != null) {
            if (hub != null) {
                // The hub reaches the Flutter screen as a JSON string.
                transparentFragmentFlutterInterface.showFlutterScreen(flutterView, true, new Gson().toJson(hub));
            } else {
                transparentFragmentFlutterInterface.showFlutterScreen(flutterView, true);
            }
        } else if (!TextUtils.isEmpty(url) && transparentFragmentInterface != null) {
            transparentFragmentInterface.showWebViewStatus(url, true);
        }
    }

    /**
     * The user's queue turn has come: the native entrance screen takes the tab's place, over the
     * Flutter screen, until it is closed with back.
     */
    public final void showQueueEntrance(HeadToEntranceModel model) {
        if (!isAdded())
            return;

        if (transparentFragmentFlutterInterface != null) {
            // The Flutter screen is hidden first so it does not draw over the native entrance
            // screen.
            transparentFragmentFlutterInterface.showFlutterScreen(flutterView, false);
        }

        QueueManagementEntranceFragment entrance = QueueManagementEntranceFragment.newInstance(model);
        // The back stack entry makes back pop the entrance, which fires the listener that restores
        // the Flutter screen. commitAllowingStateLoss lets this run after state was saved, at the
        // risk of losing the transaction.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.transparentChildContainer, entrance, QUEUE_ENTRANCE_TAG)
                .addToBackStack(QUEUE_ENTRANCE_TAG)
                .commitAllowingStateLoss();
        // The commit runs later, so the entrance is told here that it appeared.
        entrance.announceAppeared();
    }
}
