/*
 * Runs a dashboard made of a pager of slides, bottom tabs that switch them, a container for
 * fragments pushed over the slides, a Flutter container and a cover listing missing permissions.
 * onCreateView finds the views and builds the adapter and pager, and onViewCreated then calls the
 * subclass's init and hideProgressBar. Every visible page change goes through slideChangeListener
 * to thisPageSelected, which keeps appearedFragment so the old slide is announced gone before the
 * new one is announced. Page positions map to tab indexes shifted by one past the "more" tab. The
 * permission cover's state lives in pendingPermissions and permissionPagePosition, and slides
 * whose check was put off are kept by identity.
 */
package com.g.hubbub.AppInto.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.PermissionModel;
import com.g.hubbub.fragments.IntroFragment;
import com.g.hubbub.retrofit.model.Dashboard;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Collections;

/**
 * The dashboard host: a pager with one slide per dashboard item, the bottom tabs that switch
 * slides, a container the Flutter view lives in, a container for pushed fragments and the
 * permission container that covers a slide whose permissions are missing.
 * Subclasses build the slides (getDashboardFragment) and set everything up in init(Bundle),
 * which runs once the views exist.
 */
public abstract class FragmentAppIntro extends Fragment {

    private static final String TAG = "FragmentAppIntro";
    /**
     * Sent with every permission request made here; onRequestPermissionsResult ignores any other
     * code.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 102;

    public DashboardPager pager;
    public IntroPagerAdapter mPagerAdapter;
    /**
     * Set on every page selection, silent ones included, and by setDashboardDefaultIndex.
     */
    public int lastViewedPagerPosition;
    /**
     * Up to this many items fit in the first row. With 5 and 7 items, the first row holds items
     * 0–3 and the "more" tab, and the second row holds items 4–6.
     */
    public int MAX_TAB_COUNT_IN_FIRST_ROW = 5;

    public ViewGroup flutterContainer;
    public ViewGroup fragmentContainer;
    public ViewGroup permissionContainer;
    public LinearLayout rlBottomTabsContainer;
    public LinearLayout llTabsFirstRow;
    public LinearLayout llTabsSecondRow;
    public LinearLayout llPermissionList;
    public Button btnAllowPermissions;
    public TextView tvPermissionNotNow;

    public boolean bottomNavigationEnabled = true;
    /**
     * When true, visible page changes and a repeated pick of the current item clear the pushed
     * fragments.
     */
    public boolean removeOnSlideChange;
    public boolean swipeLock;
    /**
     * Read once in onCreateView. setOffScreenPageLimit keeps it at 1 or more.
     */
    public int offScreenPageLimit = 1;
    /**
     * Applied in onCreateView only when not null, with reverseDrawingOrder as the drawing-order
     * flag.
     */
    public ViewPager.PageTransformer customTransformer;
    public boolean reverseDrawingOrder;
    public int dashboardDefaultIndex;
    /**
     * Set by selectDashboardItem before the slide is opened, so the slide can already read it when
     * it is announced.
     */
    public Object dashboardData;

    // The slide that was last told it appeared
    public IntroFragment appearedFragment;

    /**
     * The items the tabs were last drawn from. tabIndexForPage also uses its size to decide
     * whether the "more" tab shifts indexes.
     */
    public ArrayList<Dashboard> tabDashboards = new ArrayList<>();
    /**
     * A tab index, not a page index. applyTabHighlight compares it with each tab's tag.
     */
    public int selectedTabIndex;

    public ArrayList<PermissionModel> pendingPermissions = new ArrayList<>();
    /**
     * -1 while no permission cover is shown.
     */
    public int permissionPagePosition = -1;
    /**
     * Keyed by object identity, so only the exact slide instance counts as skipped. A different
     * instance, even one equal by equals, is checked again.
     */
    public Set<IntroFragment> permissionSkippedSlides = Collections.newSetFromMap(new IdentityHashMap<IntroFragment, Boolean>());

    public interface BottomTabsItemListener {
        void onItemClick(Dashboard dashboard);
    }

    /**
     * A tab tap (or a menu selection handed in by the activity) opens the item's slide.
     */
    public BottomTabsItemListener bottomTabsItemListener = new BottomTabsItemListener() {
        @Override
        public void onItemClick(Dashboard dashboard) {
            selectDashboardItem(dashboard);
        }
    };

    // ============================== HOOKS ==============================

    public abstract void init(Bundle savedInstanceState);

    /**
     * Called by addSlide and addSlideToPosition when they are given no fragment.
     */
    public abstract IntroFragment getDashboardFragment(Dashboard dashboard);

    public abstract int getCameraPermissionType(int index);

    /**
     * Called after thisPageSelected on every non-silent page selection.
     */
    public abstract void onSlideChanged(int position);

    public abstract void addLinkedHubToDashboard(int positionToAddTabs);

    public abstract void removeLinkedHubsFromDashboard();

    /**
     * Called right after init, once the slides have been set up.
     */
    public abstract void hideProgressBar();

    // ============================== LIFECYCLE ==============================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_app_intro, container, false);

        pager = view.findViewById(R.id.introPager);
        flutterContainer = view.findViewById(R.id.flutterContainer);
        fragmentContainer = view.findViewById(R.id.introFragmentContainer);
        permissionContainer = view.findViewById(R.id.permissionContainer);
        rlBottomTabsContainer = view.findViewById(R.id.rlBottomTabsContainer);
        llTabsFirstRow = view.findViewById(R.id.llBottomTabsFirstRow);
        llTabsSecondRow = view.findViewById(R.id.llBottomTabsSecondRow);
        llPermissionList = view.findViewById(R.id.llPermissionList);
        btnAllowPermissions = view.findViewById(R.id.btnAllowPermissions);
        tvPermissionNotNow = view.findViewById(R.id.tvPermissionNotNow);

        // The child fragment manager is used because the slides are nested in this fragment. The
        // remove transactions below go through the same manager.
        mPagerAdapter = new IntroPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);
        pager.addOnPageChangeListener(slideChangeListener);
        // Settings stored before the view existed take effect here. Later setter calls also reach
        // the pager directly.
        pager.setSwipeLocked(swipeLock);
        pager.setOffscreenPageLimit(offScreenPageLimit);
        if (customTransformer != null) {
            pager.setPageTransformer(reverseDrawingOrder, customTransformer);
        }

        rlBottomTabsContainer.setVisibility(bottomNavigationEnabled ? View.VISIBLE : View.GONE);
        // The Flutter and permission containers start hidden and are shown only through their own
        // show methods.
        flutterContainer.setVisibility(View.GONE);
        permissionContainer.setVisibility(View.GONE);

        btnAllowPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPendingPermissions();
            }
        });
        tvPermissionNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipPermissionsForCurrentSlide();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is new, so no slide counts as announced. The first selection after init
        // announces its slide even if it is the same object as before.
        appearedFragment = null;
        init(savedInstanceState);
        // the slides are in: the host's loading spinner goes
        hideProgressBar();
    }

    public ViewPager.OnPageChangeListener slideChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // setCurrentDashboardItem keeps the flag set while its setCurrentItem runs, and this
            // callback fires inside that call. A silent move therefore only updates the position
            // and tab highlight: nothing is announced and onSlideChanged is not called.
            if (pager.isSilentSelection()) {
                // Moved without a visible change (setCurrentDashboardItem)
                lastViewedPagerPosition = position;
                highlightTabForPage(position);
                return;
            }

            if (removeOnSlideChange) {
                removePushedFragments();
            }

            thisPageSelected(position);
            onSlideChanged(position);
        }
    };

    /**
     * The page at position is now the one the user sees: the slide that showed before is told it
     * disappeared and this one that it appeared. Subclasses add their per-page checks.
     */
    public void thisPageSelected(int position) {
        // Out-of-range positions are ignored, including any position while the adapter is empty.
        if (mPagerAdapter == null || position < 0 || position >= mPagerAdapter.getCount())
            return;

        lastViewedPagerPosition = position;
        highlightTabForPage(position);

        IntroFragment fragment = mPagerAdapter.getFragments().get(position);
        // The same slide is not announced twice, for example when a page is re-selected after a
        // data change.
        if (fragment == appearedFragment)
            return;

        // The order matters: the old slide hears it disappeared before the new one hears it
        // appeared.
        if (appearedFragment != null) {
            appearedFragment.announceDisappeared();
        }
        appearedFragment = fragment;
        fragment.announceAppeared();
    }

    // ============================== SLIDES ==============================

    public IntroPagerAdapter getmPagerAdapter() {
        return mPagerAdapter;
    }

    public DashboardPager getPager() {
        return pager;
    }

    public void addSlide(IntroFragment fragment) {
        // The current count is the index just past the end, so the slide is appended.
        mPagerAdapter.addFragment(mPagerAdapter.getCount(), fragment);
        // Without this call the pager does not pick up the new slide.
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * With no fragment given, the slide is built for the dashboard item.
     */
    public void addSlide(IntroFragment fragment, Dashboard dashboard) {
        if (fragment == null) {
            fragment = getDashboardFragment(dashboard);
        }
        addSlide(fragment);
    }

    public void addSlideToPosition(int position, IntroFragment fragment, Dashboard dashboard) {
        if (fragment == null) {
            fragment = getDashboardFragment(dashboard);
        }
        // Clamped into 0..count, so with 3 slides a position of 9 becomes 3 (append) and -2
        // becomes 0.
        position = Math.max(0, Math.min(position, mPagerAdapter.getCount()));
        mPagerAdapter.addFragment(position, fragment);
        mPagerAdapter.notifyDataSetChanged();
    }

    public void removeCurrentSlide() {
        if (pager != null) {
            removeSlideAtPosition(pager.getCurrentItem());
        }
    }

    public void removeSlideAtPosition(int position) {
        if (mPagerAdapter == null || position < 0 || position >= mPagerAdapter.getCount())
            return;

        IntroFragment removed = mPagerAdapter.removeFragment(position);
        // Only the slide that was announced as appeared is told it disappeared. It is announced
        // before the pager redraws.
        boolean wasShowing = removed == appearedFragment;
        if (wasShowing) {
            removed.announceDisappeared();
            appearedFragment = null;
        }
        mPagerAdapter.notifyDataSetChanged();

        // The adapter only forgets the slide, so the fragment itself is also taken out of the
        // child manager. Otherwise a fragment with its old tag would stay behind.
        if (removed.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(removed).commitAllowingStateLoss();
        }

        // The page that slid into the removed one's place is now the one on screen
        if (wasShowing && mPagerAdapter.getCount() > 0) {
            thisPageSelected(pager.getCurrentItem());
        }
    }

    public void removeAllFragments() {
        if (mPagerAdapter == null)
            return;

        // The announcement happens first, while the slide is still in the adapter's list.
        if (appearedFragment != null) {
            appearedFragment.announceDisappeared();
            appearedFragment = null;
        }

        // All added slides are removed in one transaction, committed after the adapter is cleared
        // and notified.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (IntroFragment fragment : mPagerAdapter.getFragments()) {
            if (fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        mPagerAdapter.clear();
        mPagerAdapter.notifyDataSetChanged();
        transaction.commitAllowingStateLoss();
    }

    public IntroFragment getCurrentFragment() {
        if (pager == null || mPagerAdapter == null || mPagerAdapter.getCount() == 0)
            return null;

        // Within range, because the count check above ensures at least one slide and the pager's
        // item indexes it.
        return mPagerAdapter.getFragments().get(pager.getCurrentItem());
    }

    public void setPagerItem(int position) {
        if (pager != null) {
            // A plain setCurrentItem is a visible selection, so the listener announces the page
            // and calls onSlideChanged.
            pager.setCurrentItem(position);
        }
    }

    public void setDashboardDefaultIndex(int index) {
        dashboardDefaultIndex = index;
        // Both values are set, so lastViewedPagerPosition starts out at the default.
        lastViewedPagerPosition = index;
    }

    public int getDashboardDefaultIndex() {
        return dashboardDefaultIndex;
    }

    public void setOffScreenPageLimit(int limit) {
        // A limit below 1 is raised to 1. For example, 0 becomes 1.
        offScreenPageLimit = Math.max(1, limit);
        if (pager != null) {
            pager.setOffscreenPageLimit(offScreenPageLimit);
        }
    }

    /**
     * true: the pages can no longer be swiped, only switched through the tabs.
     */
    public void setSwipeLock(boolean locked) {
        swipeLock = locked;
        if (pager != null) {
            pager.setSwipeLocked(locked);
        }
    }

    public void setCustomTransformer(ViewPager.PageTransformer transformer, boolean reverseDrawingOrder) {
        this.customTransformer = transformer;
        this.reverseDrawingOrder = reverseDrawingOrder;
        if (pager != null) {
            pager.setPageTransformer(reverseDrawingOrder, transformer);
        }
    }

    /**
     * Opens the slide of a dashboard item. An item that has no slide yet (for example one picked
     * from the menu) gets one at the end. The item's data goes to the screen it opens.
     */
    public final void selectDashboardItem(Dashboard dashboard) {
        // Both the item and the pager's view must exist.
        if (dashboard == null || pager == null)
            return;

        dashboardData = dashboard.getData();

        int position = findDashboardPosition(dashboard);
        if (position < 0) {
            // An unknown item is appended to the dashboard list and gets a slide built for it. Its
            // page is then the last one.
            mPagerAdapter.getDashboards().add(dashboard);
            addSlide(null, dashboard);
            position = mPagerAdapter.getCount() - 1;
        }

        // Moving to the page already shown would not fire onPageSelected. The slide is therefore
        // announced by hand, after clearing appearedFragment so the same-slide check in
        // thisPageSelected lets it through.
        if (pager.getCurrentItem() == position) {
            // Picked again: it appears again, so it starts over with the new data
            if (appearedFragment != null) {
                appearedFragment.announceDisappeared();
                appearedFragment = null;
            }
            if (removeOnSlideChange) {
                removePushedFragments();
            }
            thisPageSelected(position);
        } else {
            // Jumps without animation, and the listener then handles the selection as a visible
            // one.
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * The same item, else the item with the same view, url and hub, else (for an item without url
     * or hub) the first with the same view.
     */
    public final int findDashboardPosition(Dashboard dashboard) {
        List<Dashboard> items = mPagerAdapter.getDashboards();
        // Only indexes that have both an item and a slide are searched, so the result is always a
        // valid page.
        int count = Math.min(items.size(), mPagerAdapter.getCount());

        for (int i = 0; i < count; i++) {
            if (items.get(i) == dashboard)
                return i;
        }

        // TextUtils.equals treats two nulls as equal, so items without a hub match each other by
        // view and url alone.
        String hubId = dashboard.getHub() != null ? dashboard.getHub().getHubId() : null;
        for (int i = 0; i < count; i++) {
            Dashboard item = items.get(i);
            String itemHubId = item.getHub() != null ? item.getHub().getHubId() : null;
            if (TextUtils.equals(item.getView(), dashboard.getView()) && TextUtils.equals(item.getUrl(), dashboard.getUrl()) && TextUtils.equals(itemHubId, hubId))
                return i;
        }

        // Example: an item with view "x" and no url or hub matches the first item with view "x",
        // whatever that item's url or hub.
        if (dashboard.getUrl() == null && hubId == null) {
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(items.get(i).getView(), dashboard.getView()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Data of the item last picked through the tabs or the menu (null for plain tabs).
     */
    public Object getDashboardData() {
        return dashboardData;
    }

    // ============================== PUSHED FRAGMENTS ==============================

    /**
     * Shows a fragment over the slides.
     */
    public void pushFragment(IntroFragment fragment, boolean addToBackStack) {
        // Needs the view and an attached fragment, because the child fragment manager is used.
        if (fragmentContainer == null || !isAdded())
            return;

        // The class's simple name is both the tag and the back stack name, so two pushes of the
        // same class share them.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace leaves at most one pushed fragment in the container.
        transaction.replace(R.id.introFragmentContainer, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        fragment.announceAppeared();
    }

    /**
     * true: fragments pushed over the slides are removed when the slide changes.
     */
    public void setRemoveOnSlideChange(boolean removeOnSlideChange) {
        this.removeOnSlideChange = removeOnSlideChange;
    }

    public final void removePushedFragments() {
        if (!isAdded())
            return;

        FragmentManager fragmentManager = getChildFragmentManager();
        // A null name with the inclusive flag pops every back stack entry.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // A fragment pushed without a back stack entry is not popped above, so it is removed
        // directly.
        Fragment pushed = fragmentManager.findFragmentById(R.id.introFragmentContainer);
        if (pushed != null) {
            fragmentManager.beginTransaction().remove(pushed).commitAllowingStateLoss();
        }
    }

    // ============================== FLUTTER CONTAINER ==============================

    public ViewGroup getFlutterContainer() {
        return flutterContainer;
    }

    public void showFlutterContainer() {
        if (flutterContainer != null) {
            flutterContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideFlutterContainer() {
        if (flutterContainer != null) {
            flutterContainer.setVisibility(View.GONE);
        }
    }

    // ============================== BOTTOM TABS ==============================

    public void enableBottomNavigation(boolean enabled) {
        bottomNavigationEnabled = enabled;
        if (rlBottomTabsContainer != null) {
            rlBottomTabsContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public View getRlBottomTabsContainer() {
        return rlBottomTabsContainer;
    }

    /**
     * Shows or hides the tab buttons in turn.
     */
    public void setProgressButtonToggles() {
        // Does nothing while navigation is disabled, so a toggle cannot reveal a disabled tab row.
        if (rlBottomTabsContainer == null || !bottomNavigationEnabled)
            return;

        rlBottomTabsContainer.setVisibility(rlBottomTabsContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Draws one tab per item. With more items than MAX_TAB_COUNT_IN_FIRST_ROW, the first row holds
     * the first MAX - 1 items and a "more" tab that opens a second row with the rest; the "more"
     * tab then takes tab index MAX - 1. selectedTabIndex is a tab index.
     */
    public void setBottomTabsUI(ArrayList<Dashboard> dashboards, int selectedTabIndex) {
        // A null list becomes an empty one. It is stored even when the views do not exist yet, so
        // a later redraw can use it.
        this.tabDashboards = dashboards != null ? dashboards : new ArrayList<Dashboard>();
        this.selectedTabIndex = selectedTabIndex;

        if (llTabsFirstRow == null || getContext() == null)
            return;

        // The rows are rebuilt from scratch, and the second row stays hidden until the "more" tab
        // is tapped.
        llTabsFirstRow.removeAllViews();
        llTabsSecondRow.removeAllViews();
        llTabsSecondRow.setVisibility(View.GONE);

        boolean withMore = tabDashboards.size() > MAX_TAB_COUNT_IN_FIRST_ROW;
        int tabIndex = 0;
        for (int i = 0; i < tabDashboards.size(); i++) {
            // Example with 7 items: items 0–3 get tabs 0–3, the "more" tab takes index 4, and
            // items 4–6 get tabs 5–7 in the second row.
            if (withMore && i == MAX_TAB_COUNT_IN_FIRST_ROW - 1) {
                llTabsFirstRow.addView(createMoreTab(tabIndex));
                tabIndex++;
            }
            LinearLayout row = withMore && i >= MAX_TAB_COUNT_IN_FIRST_ROW - 1 ? llTabsSecondRow : llTabsFirstRow;
            row.addView(createTab(tabDashboards.get(i), tabIndex));
            tabIndex++;
        }

        // Colours the tab whose index equals selectedTabIndex.
        applyTabHighlight();
    }

    /**
     * Redraws the tabs from the current items, the current page's tab selected.
     */
    public void updateDashboardItems() {
        if (mPagerAdapter != null) {
            // The pager is refreshed first so that the current item reflects any change to the
            // slides.
            mPagerAdapter.notifyDataSetChanged();
        }
        int position = pager != null ? pager.getCurrentItem() : 0;
        setBottomTabsUI(tabDashboards, tabIndexForPage(position));
    }

    public final int tabIndexForPage(int position) {
        // Past the "more" tab, page indexes are one lower than tab indexes. With 7 items, page 4
        // maps to tab 5 and page 3 stays tab 3. Without the "more" tab they are equal.
        if (tabDashboards.size() > MAX_TAB_COUNT_IN_FIRST_ROW && position >= MAX_TAB_COUNT_IN_FIRST_ROW - 1)
            return position + 1;
        return position;
    }

    public final void highlightTabForPage(int position) {
        // Never lands on the "more" tab, because this mapping skips its index.
        selectedTabIndex = tabIndexForPage(position);
        applyTabHighlight();
    }

    public final View createTab(final Dashboard dashboard, final int tabIndex) {
        LinearLayout tab = createTabLayout(tabIndex);

        // Child 0 is the icon and child 1 the title, in the order createTabLayout adds them.
        ImageView icon = (ImageView) tab.getChildAt(0);
        String iconName = dashboard.getIcon();
        if (!TextUtils.isEmpty(iconName)) {
            // Names starting with "http" are loaded with Glide. Anything else is looked up as a
            // drawable name, and a result of 0 (not found) leaves the icon empty.
            if (iconName.startsWith("http")) {
                Glide.with(this).load(iconName).into(icon);
            } else {
                int resId = getResources().getIdentifier(iconName, "drawable", requireContext().getPackageName());
                if (resId != 0) {
                    icon.setImageResource(resId);
                }
            }
        }

        TextView title = (TextView) tab.getChildAt(1);
        title.setText(dashboard.getTitle());

        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is updated before the listener runs, and the second row closes
                // after any tab is picked.
                selectedTabIndex = tabIndex;
                applyTabHighlight();
                llTabsSecondRow.setVisibility(View.GONE);
                if (bottomTabsItemListener != null) {
                    bottomTabsItemListener.onItemClick(dashboard);
                }
            }
        });
        return tab;
    }

    public final View createMoreTab(int tabIndex) {
        LinearLayout tab = createTabLayout(tabIndex);
        ((ImageView) tab.getChildAt(0)).setImageResource(R.drawable.intro_tab_more);
        ((TextView) tab.getChildAt(1)).setText(R.string.intro_tab_more);

        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the "more" tab opens the second row if it is closed and closes it if it
                // is open.
                llTabsSecondRow.setVisibility(llTabsSecondRow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return tab;
    }

    public final LinearLayout createTabLayout(int tabIndex) {
        Context context = requireContext();
        // 6 dp of padding on every side, converted to pixels for this display.
        int padding = dp(6);

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding, padding, padding, padding);
        // The tag holds the tab index that applyTabHighlight compares with selectedTabIndex.
        tab.setTag(tabIndex);
        // Width 0 with weight 1 gives every tab in a row an equal share of the width.
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tab.addView(icon);

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        tab.addView(title);
        return tab;
    }

    public final void applyTabHighlight() {
        if (llTabsFirstRow == null || getContext() == null)
            return;

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        int selectedColour = Color.parseColor(AppConfigController.getInstance(getContext()).getThemePrimaryColor());
        int normalColour = ContextCompat.getColor(getContext(), R.color.intro_tab_unselected);

        // Both rows are scanned, because a selected tab may sit in the second row.
        for (LinearLayout row : new LinearLayout[]{llTabsFirstRow, llTabsSecondRow}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                LinearLayout tab = (LinearLayout) row.getChildAt(i);
                int colour = ((Integer) tab.getTag()) == selectedTabIndex ? selectedColour : normalColour;
                ((ImageView) tab.getChildAt(0)).setColorFilter(colour);
                ((TextView) tab.getChildAt(1)).setTextColor(colour);
            }
        }
    }

    public final int dp(int value) {
        // The result is truncated to an int. For example, 24 dp at a density of 2 gives 48 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ============================== PERMISSIONS ==============================

    /**
     * true for a page whose permission check the user put off ("not now"), or no page at all.
     */
    public boolean skipPermissionVerificationForThisPage(int position) {
        // A position with no slide counts as skipped, so no permission check runs for it.
        if (mPagerAdapter == null || position < 0 || position >= mPagerAdapter.getCount())
            return true;

        // Identity lookup, so only the exact slide instance the user skipped matches.
        return permissionSkippedSlides.contains(mPagerAdapter.getFragments().get(position));
    }

    /**
     * Covers the page with the list of permissions it still needs and a button that asks for them.
     */
    public void showPreLaunchMainFragment(ArrayList<PermissionModel> permissions, int position) {
        if (permissionContainer == null || getContext() == null)
            return;

        // Kept for requestPendingPermissions. The list is stored as given, not copied.
        pendingPermissions = permissions;
        permissionPagePosition = position;

        // Cleared first, so repeated calls never stack up old entries.
        llPermissionList.removeAllViews();
        for (PermissionModel permission : permissions) {
            TextView title = new TextView(getContext());
            title.setText(permission.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.intro_permission_text));
            title.setPadding(0, dp(12), 0, 0);
            llPermissionList.addView(title);

            // A description row is added only when the permission has a non-empty description.
            if (!TextUtils.isEmpty(permission.getDescription())) {
                TextView description = new TextView(getContext());
                description.setText(permission.getDescription());
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                description.setTextColor(ContextCompat.getColor(getContext(), R.color.intro_permission_text));
                llPermissionList.addView(description);
            }
        }

        permissionContainer.setVisibility(View.VISIBLE);
    }

    public void hidePermissionContainer() {
        if (permissionContainer != null) {
            permissionContainer.setVisibility(View.GONE);
        }
        // A fresh empty list with no cover position makes requestPendingPermissions do nothing
        // until the cover is shown again.
        pendingPermissions = new ArrayList<>();
        permissionPagePosition = -1;
    }

    public final void requestPendingPermissions() {
        // Needs an activity to ask through, and at least one pending permission.
        if (getActivity() == null || pendingPermissions.isEmpty())
            return;

        ArrayList<String> names = new ArrayList<>();
        for (PermissionModel permission : pendingPermissions) {
            // Empty names are dropped, and a permission named by two models is asked for only
            // once.
            if (!TextUtils.isEmpty(permission.getPermission()) && !names.contains(permission.getPermission())) {
                names.add(permission.getPermission());
            }
        }
        // Asked through the activity, which hands code 102 back to this fragment
        ActivityCompat.requestPermissions(getActivity(), names.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }

    public final void skipPermissionsForCurrentSlide() {
        // The slide on screen when "not now" is tapped is the one marked skipped, not
        // permissionPagePosition.
        IntroFragment current = getCurrentFragment();
        if (current != null) {
            permissionSkippedSlides.add(current);
        }
        hidePermissionContainer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes, a missing pager and an empty adapter are ignored. The grant results
        // are not read here: the page's own check decides again.
        if (requestCode != PERMISSIONS_REQUEST_CODE || pager == null || mPagerAdapter.getCount() == 0)
            return;

        // The page appears again and is checked again, now with the new permissions
        if (appearedFragment != null) {
            appearedFragment.announceDisappeared();
            appearedFragment = null;
        }
        thisPageSelected(pager.getCurrentItem());
    }

    // ============================== PAGER AND ADAPTER ==============================

    /**
     * The dashboard pager: swiping can be locked, and setCurrentDashboardItem moves to a page
     * without announcing it (the page is announced by the host on its own).
     */
    public static class DashboardPager extends ViewPager {

        public boolean swipeLocked;
        public boolean webViewShown;
        /**
         * True only while setCurrentDashboardItem is running. onPageSelected reads it through
         * isSilentSelection.
         */
        public boolean silentSelection;

        public DashboardPager(Context context) {
            super(context);
        }

        public DashboardPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setSwipeLocked(boolean swipeLocked) {
            this.swipeLocked = swipeLocked;
        }

        public boolean isSwipeLocked() {
            return swipeLocked;
        }

        public void setCurrentDashboardItem(int item) {
            silentSelection = true;
            // try/finally puts the flag back even if setCurrentItem throws.
            try {
                setCurrentItem(item, false);
            } finally {
                silentSelection = false;
            }
        }

        public boolean isSilentSelection() {
            return silentSelection;
        }

        /**
         * true while a web page is shown in place of the pages; the pages then take no touches.
         */
        public void setWebViewShown(boolean webViewShown) {
            this.webViewShown = webViewShown;
        }

        public boolean isWebViewShown() {
            return webViewShown;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Not intercepting lets child views still get their touches, while the pager itself
            // does not scroll.
            if (swipeLocked || webViewShown)
                return false;
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false means the pager takes no part in the gesture, so it cannot be
            // dragged.
            if (swipeLocked || webViewShown)
                return false;
            return super.onTouchEvent(ev);
        }
    }

    /**
     * The slides in pager order, plus the dashboard items they were built from. Each slide keeps
     * its own item id, so slides can be inserted and removed anywhere.
     */
    public static class IntroPagerAdapter extends FragmentPagerAdapter {

        /**
         * Static, so ids are unique across every adapter instance in the process and never reused
         * after a slide is removed.
         */
        public static long nextItemId = 1;

        public List<IntroFragment> fragments = new ArrayList<>();
        public ArrayList<Dashboard> dashboards = new ArrayList<>();
        /**
         * Keyed by identity, so each slide object keeps its own id even if two slides are equal by
         * equals.
         */
        public Map<IntroFragment, Long> itemIds = new IdentityHashMap<>();

        public IntroPagerAdapter(FragmentManager fragmentManager) {
            // With this behaviour, slides get setUserVisibleHint calls instead of having their
            // lifecycle capped by the adapter.
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is handed out lazily on first use and then kept. FragmentPagerAdapter builds
            // fragment tags from it, so a slide keeps its tag when inserts or removals shift its
            // position.
            IntroFragment fragment = fragments.get(position);
            Long id = itemIds.get(fragment);
            if (id == null) {
                id = nextItemId++;
                itemIds.put(fragment, id);
            }
            return id;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop pages of removed slides on notifyDataSetChanged.
            // Remaining slides report their new index, so shifted pages move.
            int position = fragments.indexOf(object);
            return position >= 0 ? position : POSITION_NONE;
        }

        public void addFragment(int position, IntroFragment fragment) {
            fragments.add(position, fragment);
        }

        public IntroFragment removeFragment(int position) {
            IntroFragment fragment = fragments.remove(position);
            // The id is dropped as well, so a slide added again later gets a new id.
            itemIds.remove(fragment);
            return fragment;
        }

        public void clear() {
            // Clears slides and ids only. The dashboard list is left as it is.
            fragments.clear();
            itemIds.clear();
        }

        public List<IntroFragment> getFragments() {
            return fragments;
        }

        public void setDashboards(ArrayList<Dashboard> dashboards) {
            this.dashboards = dashboards;
        }

        public ArrayList<Dashboard> getDashboards() {
            return dashboards;
        }
    }
}
