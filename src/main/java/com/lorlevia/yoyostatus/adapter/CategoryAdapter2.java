/*
 * Binds a list of LanguageItem values to clickable text buttons and turns a tap into a navigation
 * request. Each bind fills the text, resets the shared rounded background and tints it with the
 * item's colour string. The tap listener built in the same bind sends the "home" route with an
 * "ids" and "title" bundle through one AppNavigator that all rows share. The list is held by
 * reference, so its size and order at bind time decide what each row shows.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlevia.yoyostatus.R;
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.LanguageItem;

import java.util.List;

/**
 * Rounded language buttons, each coloured from its own value, that open the "home" route filtered
 * by that language.
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryHolder> {

    private Context context;
    private List<LanguageItem> languages;
    AppNavigator helper;

    public CategoryAdapter2(Context context, List<LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
        // The context is cast to Activity here, so building this adapter from any other Context
        // throws ClassCastException at once.
        helper = new AppNavigator((Activity) this.context);
    }

    @Override
    public CategoryAdapter2.CategoryHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, final int position) {
        final LanguageItem language = languages.get(position);
        // Size and background are reset on every bind. The background must be set before
        // getBackground so the cast below sees the rounded_corner2 drawable, which has to be a
        // GradientDrawable; mutate gives each button its own copy to colour.
        holder.title.setTextSize(14);
        // The name is upper-cased before Html.fromHtml parses it, so "hindi" shows as "HINDI".
        holder.title.setText(Html.fromHtml(language.getName().toUpperCase()));
        holder.title.setBackgroundResource(R.drawable.rounded_corner2);

        GradientDrawable bgShape = (GradientDrawable) holder.title.getBackground().mutate();
        // Color.parseColor throws IllegalArgumentException for a missing or malformed colour, so
        // every item needs a value such as "#FF5722".
        bgShape.setColor(Color.parseColor(language.getColor()));

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of "0" is the catch-all entry: it sends an empty "ids" and the fixed title
                // "All Video Status" instead of the item's own id and name.
                if (language.getId().toString().equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ids", "");
                    bundle.putString("title", "All Video Status");
                    helper.navigateWithBundleAdLimit("home", bundle);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ids", language.getId());
                    bundle.putString("title", language.getName());
                    helper.navigateWithBundleAdLimit("home", bundle);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView never moves a
        // holder from one position to another; each position inflates a fresh holder the first
        // time it appears.
        return position;
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public CategoryHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_category_tv_title);
        }
    }

}
