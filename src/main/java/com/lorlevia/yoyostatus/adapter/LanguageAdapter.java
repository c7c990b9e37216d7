/*
 * Shows a list of languages as cards, each with a native and an English name, and keeps the choice
 * in each LanguageItem's selected flag. A tap flips that flag and calls notifyDataSetChanged,
 * which rebinds every row so the tapped card is redrawn in its new colours. Each card toggles on
 * its own, so any number can be selected at once. The selections live in the list objects passed
 * to the constructor, not in the adapter. The list and activity are static and shared with the
 * holder, which needs the activity to load its fade-in animation.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.model.LanguageItem;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {
    public static List<LanguageItem> languages;
    public static Activity activity;

    public LanguageAdapter(Activity activity, List<LanguageItem> languages) {
        LanguageAdapter.activity = activity;
        // Because these fields are static, a second LanguageAdapter replaces the list and activity
        // the first one sees. LanguageHolder reads activity, so a constructor has to run before
        // any holder is created.
        LanguageAdapter.languages = languages;
    }

    @Override
    public LanguageAdapter.LanguageHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_langage_select, parent, false);
        return new LanguageHolder(view);
    }

    @Override
    public void onBindViewHolder(final LanguageAdapter.LanguageHolder holder, final int position) {
        final LanguageItem language = languages.get(position);
        holder.title.setText(Html.fromHtml(language.getName()));
        holder.titleEnglish.setText(Html.fromHtml(language.getEnglishName()));

        // Colours are set in both branches because a tap rebinds the same holder in the opposite
        // state. Selected cards are #C33764 with white text; the others are white with black text.
        if(language.isSelected())
        {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#C33764"));
            holder.title.setTextColor(Color.parseColor("#FFFFFF"));
            holder.titleEnglish.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.title.setTextColor(Color.parseColor("#000000"));
            holder.titleEnglish.setTextColor(Color.parseColor("#000000"));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the holder's fade-in on the tapped card as feedback before the rebind
                // recolours it.
                v.startAnimation(holder.fadeIn);
                if(language.isSelected())
                {
                    // position was captured at bind time, so this is the same object as language
                    // unless the list was reordered since. Each tap flips the flag: an unselected
                    // item becomes selected, and a second tap clears it.
                    languages.get(position).setSelected(false);
                    notifyDataSetChanged();
                }
                else
                {
                    languages.get(position).setSelected(true);
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a card holder is never reused for another
        // language.
        return position;
    }

    public static class LanguageHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView titleEnglish;
        public CardView cardView;
        Animation fadeIn;

        public LanguageHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_language_tv_title);
            titleEnglish = (TextView) itemView.findViewById(R.id.item_language_tv_title_english);
            cardView= (CardView) itemView.findViewById(R.id.item_language_cardview);

            // Uses the static activity, which is set only by the adapter's constructor.
            fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        }
    }
}
