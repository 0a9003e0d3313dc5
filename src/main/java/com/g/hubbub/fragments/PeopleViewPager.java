/*
 * Shows a list of people as swipeable cards with an "n / total" counter. onCreate reads the title,
 * the first page and the HubPerson list from the arguments. onCreateView wires a PeopleAdapter
 * over that list to the ViewPager and updates the counter on each page change. Each card is
 * inflated when the pager asks for it and removed when the pager releases it; tapping a card opens
 * ViewPublicProfileActivity for that person. The close button only notifies the host through
 * InterfacePeopleViewPager, which does the removal.
 */
package com.g.hubbub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.activity.ViewPublicProfileActivity;
import com.g.hubbub.retrofit.model.hub.HubPerson;

import java.util.ArrayList;

/**
 * Pages through a list of people, one card each (picture, name, bio), from the arguments "title",
 * "position" (the first page) and "peopleList" (HubPerson). A card opens that person's profile;
 * the close button asks the host to remove the pager.
 */
public class PeopleViewPager extends Fragment {

    private static final String TAG = "PeopleViewPager";

    public interface InterfacePeopleViewPager {
        void closePeopleViewPager();
    }

    public InterfacePeopleViewPager interfacePeopleViewPager;
    /**
     * Never null: it starts empty and is replaced only by a non-null list from the arguments.
     */
    public ArrayList<HubPerson> people = new ArrayList<>();
    public String title;
    public int position;
    public ViewPager pager;
    public TextView counter;

    public void setInterfacePeopleViewPager(InterfacePeopleViewPager interfacePeopleViewPager) {
        this.interfacePeopleViewPager = interfacePeopleViewPager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are read as an empty Bundle, giving an empty title, page 0 and an
        // empty list.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        title = args.getString("title", "");
        position = args.getInt("position", 0);
        ArrayList<HubPerson> list = args.getParcelableArrayList("peopleList");
        if (list != null)
            people = list;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_view_pager, container, false);
        // Making the root clickable makes it consume taps, so they do not reach views underneath
        // the pager.
        view.setClickable(true);
        ((TextView) view.findViewById(R.id.peoplePagerTitle)).setText(title);
        counter = view.findViewById(R.id.peoplePagerCounter);
        view.findViewById(R.id.peoplePagerClose).setOnClickListener(v -> {
            if (interfacePeopleViewPager != null)
                interfacePeopleViewPager.closePeopleViewPager();
        });
        pager = view.findViewById(R.id.peoplePager);
        pager.setAdapter(new PeopleAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showCounter(page);
            }
        });
        // Clamps the start page into range: position 7 with 5 people gives 4, and a negative
        // position gives 0. With no people, min(7, -1) is -1 and max brings it back to 0.
        int first = Math.max(0, Math.min(position, people.size() - 1));
        // false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(first, false);
        // The counter for the first page is set directly here rather than through the page-change
        // listener.
        showCounter(first);
        return view;
    }

    public final void showCounter(int page) {
        // Page index 0 of 3 shows "1 / 3"; an empty list shows nothing.
        counter.setText(people.isEmpty() ? "" : (page + 1) + " / " + people.size());
    }

    public class PeopleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return people.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int index) {
            // The pager asks only for indexes from 0 to getCount() - 1.
            final HubPerson person = people.get(index);
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_people_page, container, false);
            ((TextView) page.findViewById(R.id.peoplePageName)).setText(person.getUserName());
            TextView bio = page.findViewById(R.id.peoplePageBio);
            bio.setText(person.getBio());
            bio.setVisibility(TextUtils.isEmpty(person.getBio()) ? View.GONE : View.VISIBLE);
            ImageView picture = page.findViewById(R.id.peoplePagePicture);
            // Glide is tied to the fragment's lifecycle; an empty URL becomes null so icon_user
            // shows instead.
            Glide.with(PeopleViewPager.this).load(TextUtils.isEmpty(person.getProfilePicUrl()) ? null : person.getProfilePicUrl())
                    .placeholder(R.drawable.icon_user).error(R.drawable.icon_user).circleCrop().into(picture);
            page.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), ViewPublicProfileActivity.class);
                intent.putExtra("VIEW_USER_ID", person.getUserId());
                v.getContext().startActivity(intent);
            });
            // The page view is added to the container and returned as its own key;
            // isViewFromObject matches by identity and destroyItem removes that same view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
