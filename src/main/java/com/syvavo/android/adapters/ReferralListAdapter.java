/*
 * Shows referrals as rows of name, discount and description. getView inflates view_referral_item
 * and sets three typefaces only when no recycled row is offered, and it stores the Holder in the
 * row's tag for reuse. Every bind fills the texts from the ReferralModel and colours the discount
 * by its status.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.models.ReferralModel;
import com.syvavo.android.utils.Typefaces;

public class ReferralListAdapter extends BaseListAdapter<ReferralModel> {

    /**
     * Used both to inflate rows and to resolve colours in getView.
     */
    private Context context;

    public ReferralListAdapter(Context context, AbsListView listView) {
        super(context, listView);
        this.context = context;
    }

    /**
     * Holder for view_referral_item rows. SyvavoRupeesAdapter reuses it because it inflates the
     * same layout.
     */
    static class Holder {

        @InjectView(R.id.name)
        TextView name;

        @InjectView(R.id.discount)
        TextView discount;

        @InjectView(R.id.description)
        TextView description;

        Holder(View root) {
            ButterKnife.inject(this, root);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_referral_item,
                    parent, false);
            holder = new Holder(convertView);
            holder.name.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.discount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
            holder.description.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            convertView.setTag(holder);
        } else {
            // A recycled row carries the Holder that was set in its tag at inflation.
            holder = (Holder) convertView.getTag();
        }

        ReferralModel referralModel = getItem(position);
        holder.name.setText(referralModel.getName());
        holder.description.setText(referralModel.getDescription());
        holder.discount.setText(referralModel.getDiscount());

        // Status 4 colours the discount with R.color.expired, and any other status uses green.
        // Both branches set a colour because a recycled row keeps the colour from its last bind.
        if(referralModel.getStatus() == 4) {
            holder.discount.setTextColor(context.getResources().getColor(R.color.expired));
        } else {
            holder.discount.setTextColor(context.getResources().getColor(R.color.green));
        }

        return convertView;
    }
}
