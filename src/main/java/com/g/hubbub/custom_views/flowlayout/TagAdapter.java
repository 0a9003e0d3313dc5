package com.g.hubbub.custom_views.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tags of a TagFlowLayout: one view per item of the list.
 */
public abstract class TagAdapter<T> {

    public List<T> tagDatas;

    /**
     * A null list becomes an empty one; any other list is kept as given, not copied.
     */
    public TagAdapter(List<T> datas) {
        tagDatas = datas != null ? datas : new ArrayList<T>();
    }

    public int getCount() {
        return tagDatas.size();
    }

    public T getItem(int position) {
        return tagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
