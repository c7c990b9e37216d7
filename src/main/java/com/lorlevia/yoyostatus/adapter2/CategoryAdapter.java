/*
 * Renders a horizontal strip of category chips, each showing a category title in upper case on a
 * rounded background tinted with that category's own color. onBindViewHolder hands each position
 * to bindHolder, which fills the chip and attaches a listener that opens StatusListActivity for
 * that category. The listener passes the title, the id and the AppData.videoPageUrl value as
 * string extras. The list and context are kept as given and only read at bind and click time.
 */
package com.lorlevia.yoyostatus.adapter2;

import android.content.Context;
import android.content.Intent;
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
import com.lorlevia.yoyostatus.StatusListActivity;
import com.lorlevia.yoyostatus.Utility.AppData;
import com.lorlevia.yoyostatus.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * The caller's list reference is kept, not copied, so changes made by the caller show up on
     * the next bind.
     */
    private List<Category> categories;
    private Context context;

    String languageId;

    public CategoryAdapter(Context context, List<Category> categories, String languageId) {
        this.context = context;
        this.categories = categories;
        this.languageId = languageId;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.item_list_category;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every item its own view type, so RecyclerView reuses a
        // holder only for the same position; onCreateViewHolder ignores the type and always
        // inflates the same layout.
        return position;
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public CategoryViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_category_tv_title);
        }

    }

    public void bindHolder(CategoryViewHolder holder, int position) {
        final Category category = categories.get(position);

        // Upper-casing runs before Html.fromHtml, so the whole string, including any markup, is
        // converted; a null title throws here.
        holder.title.setText(Html.fromHtml(category.getTitle().toUpperCase()));
        holder.title.setBackgroundResource(R.drawable.rounded_corner2);
        // The cast holds only while rounded_corner2 is a shape drawable. setBackgroundResource runs
        // first and mutate gives each chip its own copy of the background to tint.
        GradientDrawable drawable = (GradientDrawable) holder.title.getBackground().mutate();
        // Color.parseColor accepts forms such as "#FF5722" or "#80FF5722"; a string it cannot
        // parse throws IllegalArgumentException and the bind fails.
        drawable.setColor(Color.parseColor(category.getColor()));

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Any " Status" is stripped before exactly one is appended: "Love Status" becomes
                // "Love" and then "Love Status", and "Love" also becomes "Love Status".
                bundle.putString("title", category.getTitle().replaceAll(" Status", "") + " Status");
                bundle.putString("id", category.getId());
                bundle.putString("service", AppData.videoPageUrl);
                // SectionAdapter passes an Activity as this context, so no new-task flag is needed
                // to start the activity.
                context.startActivity(new Intent(context, StatusListActivity.class).putExtras(bundle));
            }
        });
    }
}
