/*
 * GetInstance packs the image urls, start page and name into the fragment's arguments.
 * onCreateView reads them back by the same keys to fill the title and a pager backed by
 * MenuPagerAdapter. The close view finishes the whole hosting activity, not just this fragment.
 */
package com.syvavo.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvavo.android.R;
import com.syvavo.android.adapters.MenuPagerAdapter;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.HackyViewPager;

import java.util.ArrayList;

/**
 * Pages through a restaurant's menu card images, starting at the given page, under the
 * restaurant's name.
 */
public class MenuCardFragment extends BaseFragment {

    public static final String TAG = "##MenuCardFragment##";

    /**
     * Arguments, unlike constructor fields, are restored when the system recreates the fragment,
     * so onCreateView can rely on them.
     */
    public static MenuCardFragment GetInstance(ArrayList<String> menuCardUrls, int startPage, String restaurantName) {
        MenuCardFragment fragment = new MenuCardFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("menu_cards", menuCardUrls);
        args.putInt("menu_card_start_page", startPage);
        args.putString("restaurant_name", restaurantName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_card, container, false);
        ArrayList<String> urls = getArguments().getStringArrayList("menu_cards");

        TextView name = (TextView) view.findViewById(R.id.restaurant_name);
        name.setText(getArguments().getString("restaurant_name"));
        name.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        HackyViewPager pager = (HackyViewPager) view.findViewById(R.id.menu_pager);
        pager.setAdapter(new MenuPagerAdapter(getActivity(), urls, pager));
        // Set after the adapter so the page exists; the default 0 applies only when the start page
        // key is missing.
        pager.setCurrentItem(getArguments().getInt("menu_card_start_page", 0));

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
