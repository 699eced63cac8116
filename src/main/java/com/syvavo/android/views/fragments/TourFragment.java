/*
 * Shows one page of the tour pager. getInstance stores position, header and content in the
 * fragment arguments, and onCreateView reads them back. onCreateView then sets the two texts and
 * picks the picture from the position. Because onCreateView reads getArguments() without a null
 * check, each instance has to come from getInstance.
 */
package com.syvavo.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavo.android.R;
import com.syvavo.android.utils.Typefaces;

public class TourFragment extends BaseFragment {

    /**
     * Values go into the arguments Bundle rather than fields, so they survive when the system
     * recreates the fragment.
     */
    public static TourFragment getInstance(int position, String header, String content){
        TourFragment fragment=new TourFragment();
        Bundle args=new Bundle();
        args.putInt("position",position);
        args.putString("header",header);
        args.putString("content",content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.splash_screen_pager_layout,container,false);

        TextView header=(TextView)view.findViewById(R.id.header);
        TextView content=(TextView)view.findViewById(R.id.content);
        ImageView image=(ImageView)view.findViewById(R.id.tour_image);

        header.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        content.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));

        // A missing key gives null text and position 0, which the switch below turns into the
        // first tour picture.
        String headerS=getArguments().getString("header");
        String contentS=getArguments().getString("content");
        int position=getArguments().getInt("position");

        header.setText(headerS);
        content.setText(contentS);

        // Only positions 0, 1 and 2 have pictures. Any other position, such as 3, leaves the image
        // as the layout defines it.
        switch (position){
            case 0:
                image.setImageDrawable(getResources().getDrawable(R.drawable.tut1));
                break;
            case 1:
                image.setImageDrawable(getResources().getDrawable(R.drawable.tut2));
                break;
            case 2:
                image.setImageDrawable(getResources().getDrawable(R.drawable.tut3));
                break;
        }

        return view;
    }
}
