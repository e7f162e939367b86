/*
 * Holds the fragments of a tabbed pager together with an icon per tab, and builds the icon views
 * for the tab strip. addTab appends to three lists in step, so index n in each refers to the same
 * tab. getCount and getItem read the fragments, and the two view builders read the icon list by
 * the same index.
 */
package com.pelrolor.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelrolor.R;

import java.util.ArrayList;
import java.util.List;

class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();
    private final List<Integer> iconResIds = new ArrayList<>();
    private Context context;

    TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns no title, so a tab shows only what the views from the two builders supply.
        return null;
    }

    public void addTab(Fragment fragment, String title, int iconResId) {
        fragmentList.add(fragment);
        titleList.add(title);
        iconResIds.add(iconResId);
    }

    /**
     * Builds a tab view whose icon is tinted with the accent color; getPlainTabView builds the
     * same view without the tint. The view is inflated with no parent, and a position never added
     * through addTab throws IndexOutOfBoundsException.
     */
    public View getCustomTabView(int position) {
        // Inflate your custom tab layout
        View tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ImageView tabImageView = tabView.findViewById(R.id.tabImageView);
        tabImageView.setImageResource(iconResIds.get(position));
        tabImageView.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP); // Apply color filter
        return tabView;
    }

    public View getPlainTabView(int position) {
        // Inflate your custom tab layout
        View tabView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        ImageView tabImageView = tabView.findViewById(R.id.tabImageView);
        tabImageView.setImageResource(iconResIds.get(position));
        return tabView;
    }
}
