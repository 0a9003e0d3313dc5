/*
 * Builds the welcome-slide pages for a ViewPager, one page per PagerContent. Each page is inflated
 * when the pager asks for it, filled with the title and subtitle parsed as HTML, and added to the
 * container. The page view itself is the key returned to the pager, which destroyItem removes and
 * isViewFromObject compares by identity.
 */
package com.g.hubbub.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.g.hubbub.R;
import com.g.hubbub.custom_views.PagerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome slides: one page per PagerContent, showing its title and subtitle.
 */
public class SingleSignOnPagerAdapter extends PagerAdapter {

    private static final String TAG = "SingleSignOnPagerAdapter";

    public Context context;
    public List<PagerContent> contentList;

    public SingleSignOnPagerAdapter(Context context, List<PagerContent> contentList) {
        this.context = context;
        this.contentList = contentList != null ? contentList : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.single_sign_on_pager_adapter_page, container, false);
        PagerContent content = contentList.get(position);
        TextView title = page.findViewById(R.id.sso_page_title);
        TextView subtitle = page.findViewById(R.id.sso_page_subtitle);
        // Texts may contain HTML markup; a null text shows as empty.
        title.setText(content.getTitle() != null ? Html.fromHtml(content.getTitle()) : "");
        subtitle.setText(content.getSubtitle() != null ? Html.fromHtml(content.getSubtitle()) : "");
        // PagerAdapter leaves adding the page to the container to the adapter, which is why
        // inflate was passed false above.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity check works because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
