package com.g.hubbub.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.g.hubbub.AppInto.fragments.FragmentAppIntro;
import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.fragments.EnableLocationFragment;
import com.g.hubbub.fragments.IntroFragment;
import com.g.hubbub.fragments.MemberLoginFragment;
import com.g.hubbub.fragments.SingleSignOnFragment;
import com.g.hubbub.interfaces.SlideToNextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration: a pager of slides. A new user starts on the welcome slide (language, consents,
 * one-tap sign-up) and can switch to the member login (name or email); after the login comes the
 * enable-location slide, then the dashboard. A user who is registered already starts on the
 * location slide. The pager is not swiped; the slides move it on.
 */
public class RegistrationMainActivity extends AppCompatActivity implements SlideToNextListener {

    private static final String TAG = "RegistrationMainActivity";

    /**
     * These positions are indexes into the slide list and must match the order in which onCreate
     * adds the slides.
     */
    public static final int SLIDE_SINGLE_SIGN_ON = 0;
    public static final int SLIDE_MEMBER_LOGIN = 1;
    public static final int SLIDE_ENABLE_LOCATION = 2;

    public FragmentAppIntro.DashboardPager pager;
    public RegistrationPagerAdapter pagerAdapter;
    public VideoView videoView;
    public TextView memberLoginLink;
    public IntroMain introMain = new IntroMain();
    public IntroFragment shownSlide;
    public boolean dashboardOpened;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_main);

        pager = findViewById(R.id.registrationPager);
        videoView = findViewById(R.id.registrationVideo);
        memberLoginLink = findViewById(R.id.tvMemberLogin);

        List<IntroFragment> slides = new ArrayList<>();
        slides.add(restoredSlide(SLIDE_SINGLE_SIGN_ON, new SingleSignOnFragment()));
        slides.add(restoredSlide(SLIDE_MEMBER_LOGIN, new MemberLoginFragment()));
        slides.add(restoredSlide(SLIDE_ENABLE_LOCATION, EnableLocationFragment.newInstance(false, this)));

        pagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager(), slides);
        // Swiping is off; only the slides and the member login link move the pager.
        pager.setSwipeLocked(true);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                slideShown(position);
            }
        });

        memberLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(SLIDE_MEMBER_LOGIN, true);
            }
        });

        // Only on a first start; after a restart the pager brings back its own current item.
        if (savedInstanceState == null) {
            // A registered user only has the location slide left
            int firstSlide = SettingsController.getIsUserRegistered(this) ? SLIDE_ENABLE_LOCATION : SLIDE_SINGLE_SIGN_ON;
            pager.setCurrentItem(firstSlide, false);
        }
        // Called directly because setCurrentItem does not report a page that is already current;
        // slideShown ignores a repeat.
        slideShown(pager.getCurrentItem());

        startVideo();
    }

    /**
     * After a restart of the screen the pager's fragment manager still holds the slides.
     */
    public final IntroFragment restoredSlide(int position, IntroFragment fresh) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager view id>:<position>".
        // Using the restored fragment keeps the list the same as what the pager shows, so announce
        // calls reach the fragments on screen.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.registrationPager + ":" + position);
        // A restored location slide still points to the destroyed activity, so its listener is
        // reset to this one.
        if (restored instanceof EnableLocationFragment) {
            ((EnableLocationFragment) restored).setSlideToNextListener(this);
        }
        return restored instanceof IntroFragment ? (IntroFragment) restored : fresh;
    }

    public final void slideShown(int position) {
        IntroFragment slide = pagerAdapter.slides.get(position);
        // Returns early so each slide's appeared and disappeared calls happen once per change, not
        // once per call.
        if (slide == shownSlide)
            return;

        if (shownSlide != null) {
            shownSlide.announceDisappeared();
        }
        shownSlide = slide;
        slide.announceAppeared();

        // The member login link is shown only on the welcome slide.
        memberLoginLink.setVisibility(position == SLIDE_SINGLE_SIGN_ON ? View.VISIBLE : View.GONE);
    }

    public IntroMain getIntroMain() {
        return introMain;
    }

    /**
     * Moves the slides on and back for the slides themselves.
     */
    public class IntroMain {

        /**
         * The slide after the current one; the last slide moves on by itself (goToNextSlide).
         */
        public void nextPressed() {
            int current = pager.getCurrentItem();
            // Does nothing on the last slide.
            if (current < pagerAdapter.getCount() - 1) {
                pager.setCurrentItem(current + 1, true);
            }
        }

        /**
         * Back from the login to the welcome slide; elsewhere back leaves registration.
         */
        public void backPressed() {
            int current = pager.getCurrentItem();
            // With three slides only the login (index 1) goes back. Back on the welcome or the
            // location slide leaves registration.
            if (current > 0 && current < pagerAdapter.getCount() - 1) {
                pager.setCurrentItem(current - 1, true);
            } else {
                finish();
            }
        }

        public int getCurrentSlide() {
            return pager.getCurrentItem();
        }
    }

    @Override
    public void goToNextSlide() {
        goToNextSlide(1);
    }

    /**
     * Moves on by count slides; past the last slide the dashboard opens.
     */
    @Override
    public void goToNextSlide(int count) {
        int target = pager.getCurrentItem() + count;
        // For example, from the login (1) with count 2 the target is 3, which is at least 3
        // slides, so the dashboard opens.
        if (target >= pagerAdapter.getCount()) {
            openDashboard();
        } else {
            pager.setCurrentItem(target, true);
        }
    }

    public final void openDashboard() {
        // Opens the home screen at most once, even if several slides move past the end.
        if (dashboardOpened)
            return;

        dashboardOpened = true;
        stopVideoFragment();
        SettingsController.reLaunchHomeActivity(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        introMain.backPressed();
    }

    // ============================== BACKGROUND VIDEO ==============================

    /**
     * Plays the welcome video (raw resource "registration_video") behind the slides, if the app
     * has one.
     */
    public final void startVideo() {
        // getIdentifier returns 0 when the app has no such raw resource.
        int videoId = getResources().getIdentifier("registration_video", "raw", getPackageName());
        if (videoId == 0) {
            videoView.setVisibility(View.GONE);
            return;
        }

        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoId));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Loops silently behind the slides.
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
            }
        });
        videoView.start();
    }

    /**
     * Stops the welcome video once the user is registered.
     */
    public void stopVideoFragment() {
        // Also runs from onDestroy after openDashboard has already stopped the video.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        stopVideoFragment();
        super.onDestroy();
    }

    /**
     * The registration slides; only the slide on screen is resumed.
     */
    public static class RegistrationPagerAdapter extends FragmentPagerAdapter {

        public List<IntroFragment> slides;

        public RegistrationPagerAdapter(FragmentManager fragmentManager, List<IntroFragment> slides) {
            // Only the slide on screen reaches RESUMED; the others stay STARTED.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.slides = slides;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The pager asks for a slide only when its fragment manager has none under that
            // position's tag.
            return slides.get(position);
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }
}
