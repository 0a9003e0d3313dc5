/*
 * Lists the people a user can match with in one hub and opens a person's matching profile on tap.
 * onCreate reads hubId and an optional matched person from the intent and shows a tappable match
 * banner when one was given. loadPeople then fills people from the hub data saved through
 * SettingsController. The names are built from people in the same order, so a list position
 * indexes straight into people. loadPeople must run after hubId is set, because without it the
 * list stays empty.
 */
package com.g.hubbub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.HubData;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.PersonCategories;

import java.util.ArrayList;

/**
 * Matching in a hub (extra "hubId"): the people of the hub the user can match with, from the
 * saved hub data. A match handed over in the extra "hubPerson" (from a notification) is shown on
 * top. A tap on a person opens their matching profile.
 */
public class MatchingActivity extends AppCompatActivity {

    private static final String TAG = "MatchingActivity";

    public String hubId;
    /**
     * Null when the intent carries no match; the banner is then hidden.
     */
    public HubPerson matchedPerson;
    public ArrayList<HubPerson> people = new ArrayList<>();
    public TextView matchText;
    public TextView emptyText;
    public ListView peopleList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);

        matchText = findViewById(R.id.matchingMatch);
        emptyText = findViewById(R.id.matchingEmpty);
        peopleList = findViewById(R.id.matchingPeople);
        findViewById(R.id.matchingBack).setOnClickListener(v -> finish());

        hubId = getIntent().getStringExtra("hubId");
        matchedPerson = getIntent().getParcelableExtra("hubPerson");

        if (matchedPerson != null) {
            matchText.setVisibility(View.VISIBLE);
            // The matched user's name fills the placeholder of the format string.
            matchText.setText(String.format(getString(R.string.matching_you_matched), matchedPerson.getUserName()));
            matchText.setOnClickListener(v -> openProfile(matchedPerson));
        } else {
            matchText.setVisibility(View.GONE);
        }

        loadPeople();
        ArrayList<String> names = new ArrayList<>();
        for (HubPerson person : people) {
            names.add(person.getUserName());
        }
        peopleList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        peopleList.setOnItemClickListener((parent, view, position, id) -> openProfile(people.get(position)));
        emptyText.setVisibility(people.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Everyone in the hub's person categories, once each, without the user.
    public final void loadPeople() {
        // The list is cleared first so that a repeated call rebuilds it instead of appending.
        people.clear();
        // With no hub id, no saved data or no categories, people stays empty and onCreate shows
        // the empty text.
        if (TextUtils.isEmpty(hubId))
            return;
        HubData hubData = SettingsController.getHubData(this, hubId);
        if (hubData == null || hubData.getPeopleCategories() == null)
            return;
        String myId = SettingsController.getUserID(this);
        // Ids already added, so a person listed in two categories is kept only once, from the
        // first. Example: categories [A, B] and [B, C] with the user being C give people A, B.
        ArrayList<String> seen = new ArrayList<>();
        for (PersonCategories category : hubData.getPeopleCategories()) {
            if (category == null || category.getPeople() == null)
                continue;
            for (HubPerson person : category.getPeople()) {
                // Null entries, the user's own id and repeated ids are skipped. TextUtils.equals
                // treats two null ids as equal, so with no saved user id, people without an id are
                // skipped too.
                if (person == null || TextUtils.equals(person.getUserId(), myId) || seen.contains(person.getUserId()))
                    continue;
                seen.add(person.getUserId());
                people.add(person);
            }
        }
    }

    /**
     * The profile screen gets only the person's id, with "matching" as its source.
     */
    public final void openProfile(HubPerson person) {
        Intent intent = new Intent(this, ViewMatchingProfileActivity.class);
        intent.putExtra("hubPersonId", person.getUserId());
        intent.putExtra("source", "matching");
        startActivity(intent);
    }
}
