/*
 * Keeps the landing page's featured cards in step with a list that may hold models or plain maps;
 * the caller rebuilds only when contentUpdated returns true. init records the list's JSON,
 * converts each item to FeaturedContentModel, hides the parent panel when the list is empty, and
 * builds one card for each item that has an action. open then hands a card's content to the
 * nearest manager among the parent fragments and the activity.
 */
package com.g.hubbub.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.g.hubbub.R;
import com.g.hubbub.flutterm.InterfaceFlutterScreenManager;
import com.g.hubbub.retrofit.model.FeaturedContentModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The landing page's featured panel: the welcome text and a row of featured content cards. A card
 * opens its content through the dashboard (InterfaceFlutterScreenManager.openFeaturedContent) or,
 * with no dashboard around, its link in the browser.
 */
public class FeaturedContentFragment extends Fragment {

    private static final String TAG = "FeaturedContentFragment";

    public TextView wcMain;
    public LinearLayout contentRow;
    public List<FeaturedContentModel> contents = new ArrayList<>();
    /**
     * JSON of the list last passed to init. It is null until then, so the first contentUpdated
     * call always returns true.
     */
    public String shownJson;
    public final Gson gson = new Gson();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured_content, container, false);
        wcMain = view.findViewById(R.id.featuredWelcomeText);
        contentRow = view.findViewById(R.id.featuredContentRow);
        return view;
    }

    /**
     * Whether these contents differ from the ones shown.
     */
    public boolean contentUpdated(List newContents) {
        // Compares by JSON text, so equal content in new objects counts as unchanged, while the
        // same items in another order count as changed; a null list serializes to "null".
        return !gson.toJson(newContents).equals(shownJson);
    }

    /**
     * Shows the welcome text and one card per content; the parent panel is hidden when there are
     * none.
     */
    public void init(List newContents, String welcomeText, View parent) {
        // Recorded before conversion, so later comparisons run against exactly what the caller
        // passed.
        shownJson = gson.toJson(newContents);
        contents = new ArrayList<>();
        if (newContents != null) {
            for (Object item : newContents) {
                // the cache may hand plain maps as well as models
                contents.add(item instanceof FeaturedContentModel ? (FeaturedContentModel) item
                        : gson.fromJson(gson.toJson(item), FeaturedContentModel.class));
            }
        }
        if (parent != null)
            parent.setVisibility(contents.isEmpty() ? View.GONE : View.VISIBLE);
        // The panel visibility is set even before the view exists; cards are built only once
        // wcMain is there.
        if (wcMain == null)
            return;
        wcMain.setText(welcomeText);
        wcMain.setVisibility(TextUtils.isEmpty(welcomeText) ? View.GONE : View.VISIBLE);
        contentRow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(wcMain.getContext());
        for (final FeaturedContentModel content : contents) {
            // Items without an action get no card but still keep the panel visible.
            if (content.getAction() == null)
                continue;
            TextView card = (TextView) inflater.inflate(R.layout.fragment_featured_card, contentRow, false);
            card.setText(content.getAction().getTitle());
            card.setOnClickListener(v -> open(content));
            contentRow.addView(card);
        }
    }

    public TextView getWcMain() {
        return wcMain;
    }

    public final void open(FeaturedContentModel content) {
        Fragment parent = getParentFragment();
        // Walks up from the direct parent and uses the first fragment implementing
        // InterfaceFlutterScreenManager.
        while (parent != null) {
            if (parent instanceof InterfaceFlutterScreenManager) {
                ((InterfaceFlutterScreenManager) parent).openFeaturedContent(content);
                return;
            }
            parent = parent.getParentFragment();
        }
        // The activity is tried only when no parent qualifies, and the browser is the last resort,
        // skipped for an empty url. getAction is non-null here because init makes cards only for
        // items that have an action.
        if (getActivity() instanceof InterfaceFlutterScreenManager) {
            ((InterfaceFlutterScreenManager) getActivity()).openFeaturedContent(content);
        } else if (getActivity() != null && !TextUtils.isEmpty(content.getAction().getUrl())) {
            BrowserDialogRedirectFragment.showBrowser(getActivity(), content.getAction().getUrl(), true);
        }
    }
}
