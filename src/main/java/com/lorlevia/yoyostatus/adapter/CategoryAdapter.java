/*
 * Renders each Category as a coloured chip showing its upper-cased title. Tapping a chip opens
 * StatusListActivity with the category's title, id and AppData.videoPageUrl in a bundle.
 * RecyclerView's create and bind callbacks hand off to inflateHolder and bindHolder. The list
 * given to the constructor is kept as the same reference, and getItemCount reads its current size.
 */
package com.lorlevia.yoyostatus.adapter;

import android.app.Activity;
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
import com.lorlevia.yoyostatus.Utility.AppNavigator;
import com.lorlevia.yoyostatus.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    AppNavigator navigator;
    private List<Category> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because onCreateViewHolder only ever returns a CategoryHolder.
        bindHolder((CategoryHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public CategoryAdapter(Context context, List<Category> itemList) {
        this.context = context;
        this.items = itemList;
        // The context must be an Activity, or this cast throws ClassCastException when the adapter
        // is built.
        navigator = new AppNavigator((Activity) this.context);
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public CategoryHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_category_tv_title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a recycled holder is only
        // handed back to the same position; inflateHolder ignores the value.
        return position;
    }

    public CategoryHolder inflateHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_category, parent, false);
        return new CategoryHolder(layoutView);
    }

    public void bindHolder(CategoryHolder holder, int position) {
        final Category category = items.get(position);
        holder.title.setText(Html.fromHtml(category.getTitle().toUpperCase()));
        holder.title.setBackgroundResource(R.drawable.rounded_corner2);
        // rounded_corner2 must inflate to a GradientDrawable for this cast to succeed; mutate gives
        // each chip its own copy to colour.
        GradientDrawable gd = (GradientDrawable) holder.title.getBackground().mutate();
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse,
        // and that exception would surface from binding.
        gd.setColor(Color.parseColor(category.getColor()));
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Stripping " Status" and appending it again keeps the suffix single: "Love
                // Status" becomes "Love" and then "Love Status", and "Love" also ends as "Love
                // Status".
                bundle.putString("title",category.getTitle().replaceAll(" Status","")+" Status");
                bundle.putString("id",category.getId());
                bundle.putString("service",AppData.videoPageUrl);
                context.startActivity(new Intent(context,StatusListActivity.class).putExtras(bundle));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
