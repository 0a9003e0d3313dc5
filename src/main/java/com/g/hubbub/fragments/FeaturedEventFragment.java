/*
 * Lists featured events, loosely typed items that are mostly maps, as text cards and turns a tap
 * into a menu-selection broadcast. setFeaturedEvent hides the parent panel for an empty list and
 * rebuilds the row once the view exists. describe and first pick display text from whichever map
 * keys are present, and open wraps the event as a Dashboard item for the events screen.
 */
package com.g.hubbub.fragments;

import android.content.Intent;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * The landing page's row of featured events (as the event pushes stored them). Tapping one opens
 * the events screen of the dashboard with that event as its data.
 */
public class FeaturedEventFragment extends Fragment {

    private static final String TAG = "FeaturedEventFragment";

    public LinearLayout eventRow;
    public ArrayList events = new ArrayList();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured_row, container, false);
        eventRow = view.findViewById(R.id.featuredRow);
        ((TextView) view.findViewById(R.id.featuredRowTitle)).setText(R.string.frag_featured_events);
        return view;
    }

    public void setFeaturedEvent(ArrayList featuredEvents, View parent) {
        // A null list is treated as empty; otherwise the caller's list itself is kept.
        events = featuredEvents != null ? featuredEvents : new ArrayList();
        if (parent != null)
            parent.setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);
        // Before onCreateView only the panel visibility changes; cards appear on the next call
        // after the view exists.
        if (eventRow == null)
            return;
        eventRow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(eventRow.getContext());
        for (final Object event : events) {
            TextView card = (TextView) inflater.inflate(R.layout.fragment_featured_card, eventRow, false);
            card.setText(describe(event));
            card.setOnClickListener(v -> open(event));
            eventRow.addView(card);
        }
    }

    // the event's title (and its date when it has one)
    public static String describe(Object event) {
        // Items that are not maps show their string form.
        if (!(event instanceof Map))
            return String.valueOf(event);
        Map map = (Map) event;
        String title = first(map, "title", "event_name", "name", "body");
        String date = first(map, "date", "start_date", "datetime");
        // Example: {name=Fair, datetime=6pm} has no title or event_name key, so the card reads
        // Fair and 6pm on two lines. With none of the title keys present, the title is empty.
        return TextUtils.isEmpty(date) ? title : title + "\n" + date;
    }

    public static String first(Map map, String... keys) {
        for (String key : keys) {
            Object value = map.get(key);
            // Keys are tried in order, and a missing, null or empty-text value moves on to the
            // next key; when none is left the result is the empty string.
            if (value != null && !TextUtils.isEmpty(String.valueOf(value)))
                return String.valueOf(value);
        }
        return "";
    }

    public final void open(Object event) {
        // getString and LocalBroadcastManager need an attached fragment, so a tap after detaching
        // does nothing.
        if (getActivity() == null)
            return;
        Dashboard item = new Dashboard();
        item.setView(IntroMainDashboard.EVENTS);
        item.setTitle(getString(R.string.frag_featured_events));
        // The event, map or not, goes as JSON in the item's data, and the whole item goes as JSON
        // under the DATA extra of the LOCAL_BROADCAST_MENU_SELECTED broadcast.
        item.setData(new Gson().toJson(event));
        Intent intent = new Intent(ConstantValues.LOCAL_BROADCAST_MENU_SELECTED);
        intent.putExtra("DATA", new Gson().toJson(item));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
