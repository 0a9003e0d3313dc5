/*
 * Lists language codes as upper-cased chips in a RecyclerView and tracks one selected index. A tap
 * moves the selection to the tapped chip, rebinds the old and new chips so their bold text and
 * colour change, and then reports the position to the listener. Because the adapter updates
 * selectedIndex itself, the listener only learns of the choice and does not need to redraw.
 */
package com.g.hubbub.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The language picker: one chip per language code ("eng", ...), the selected one highlighted. A
 * tap selects the chip and is reported with its position.
 */
public class LanguageSelectionAdapter extends RecyclerView.Adapter<LanguageSelectionAdapter.LanguageViewHolder> {

    private static final String TAG = "LanguageSelectionAdapter";

    public interface OnLanguageItemClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;
    /**
     * Raw list; each entry is shown through String.valueOf, so it need not be a String.
     */
    public ArrayList languages;
    // -1 when no language is selected.
    public int selectedIndex;
    public OnLanguageItemClickListener listener;

    public LanguageSelectionAdapter(Context context, ArrayList languages, int selectedIndex) {
        this.context = context;
        this.languages = languages != null ? languages : new ArrayList();
        this.selectedIndex = selectedIndex;
    }

    public void setListener(OnLanguageItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.language_selection_adapter_item, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        // Codes are upper-cased with the root locale, so "eng" shows as "ENG" whatever the device
        // language.
        holder.name.setText(String.valueOf(languages.get(position)).toUpperCase(Locale.ROOT));
        boolean selected = position == selectedIndex;
        holder.name.setSelected(selected);
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setTextColor(context.getResources().getColor(selected ? R.color.language_selected_text : R.color.language_text));
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // A holder that has been removed, or whose position is not yet known, reports
            // NO_POSITION, and such a tap is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Only the two affected chips are rebound: moving from 2 to 5 redraws rows 2 and 5.
            // When nothing was selected (-1), only the new chip is redrawn.
            int previous = selectedIndex;
            selectedIndex = adapterPosition;
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(adapterPosition);
            if (listener != null) {
                listener.onItemClick(v, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.language_selection_name);
        }
    }
}
