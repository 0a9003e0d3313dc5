/*
 * Shows the available tours as title cards in a row and turns a tap into a menu-selection
 * broadcast for the tours screen. setTours hides the parent panel for an empty list and rebuilds
 * the cards only once onCreateView has found the row.
 */
package com.g.hubbub.fragments;

import android.content.Intent;
import android.os.Bundle;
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
import com.g.hubbub.model.TourModel;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The landing page's row of visitor tours. Tapping one opens the dashboard's tours screen with
 * that tour's id as its data.
 */
public class FeaturedTourFragment extends Fragment {

    private static final String TAG = "FeaturedTourFragment";

    public LinearLayout tourRow;
    public ArrayList<TourModel> tours = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured_row, container, false);
        tourRow = view.findViewById(R.id.featuredRow);
        ((TextView) view.findViewById(R.id.featuredRowTitle)).setText(R.string.frag_featured_tours);
        return view;
    }

    public void setTours(ArrayList<TourModel> availableTours, View parent) {
        // A null list becomes empty; a list that is given is kept as is, not copied.
        tours = availableTours != null ? availableTours : new ArrayList<>();
        if (parent != null)
            parent.setVisibility(tours.isEmpty() ? View.GONE : View.VISIBLE);
        // Before onCreateView only the panel visibility is updated; the cards are made on the next
        // setTours call after the view exists.
        if (tourRow == null)
            return;
        tourRow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(tourRow.getContext());
        for (final TourModel tour : tours) {
            TextView card = (TextView) inflater.inflate(R.layout.fragment_featured_card, tourRow, false);
            card.setText(tour.getTitle());
            card.setOnClickListener(v -> open(tour));
            tourRow.addView(card);
        }
    }

    public final void open(TourModel tour) {
        // Without an activity there is no context for the broadcast, so the tap is ignored.
        if (getActivity() == null)
            return;
        Dashboard item = new Dashboard();
        item.setView(IntroMainDashboard.TOURS);
        item.setTitle(tour.getTitle());
        // Only the tour id goes as data, with the tour title as the screen title; the item is sent
        // as JSON under the DATA extra.
        item.setData(tour.getTourId());
        Intent intent = new Intent(ConstantValues.LOCAL_BROADCAST_MENU_SELECTED);
        intent.putExtra("DATA", new Gson().toJson(item));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
