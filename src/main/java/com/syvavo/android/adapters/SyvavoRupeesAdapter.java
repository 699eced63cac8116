/*
 * Lists Syvavo Rupees transactions, reusing the view_referral_item layout and
 * ReferralListAdapter.Holder. Each row shows the transaction date, title and amount, and the
 * amount is coloured by its sign. Rows are recycled through the Holder stored in the tag, and
 * typefaces are applied only at inflation.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.models.SyvavoRupeesModel;
import com.syvavo.android.utils.DateTimeUtil;
import com.syvavo.android.utils.Typefaces;

public class SyvavoRupeesAdapter extends BaseListAdapter<SyvavoRupeesModel> {

    private Context context;

    public SyvavoRupeesAdapter(Context context, AbsListView listView) {
        super(context, listView);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReferralListAdapter.Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_referral_item,
                    parent, false);
            holder = new ReferralListAdapter.Holder(convertView);
            holder.name.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.discount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
            holder.description.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            convertView.setTag(holder);
        } else {
            holder = (ReferralListAdapter.Holder) convertView.getTag();
        }

        SyvavoRupeesModel syvavoRupeesModel = getItem(position);
        // The date goes into the layout's name slot and the title into its description slot.
        holder.name.setText(DateTimeUtil.getDate(syvavoRupeesModel.getTransactionDate()));
        holder.description.setText(syvavoRupeesModel.getTitle());
        // Amounts above 0 are green, while 0 and negative amounts use R.color.expired. The text is
        // the same in both branches, "" + amount, so -50 shows as "-50".
        if(syvavoRupeesModel.getAmount() > 0) {
            holder.discount.setText("" + syvavoRupeesModel.getAmount());
            holder.discount.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.discount.setText("" + syvavoRupeesModel.getAmount());
            holder.discount.setTextColor(context.getResources().getColor(R.color.expired));
        }

        return convertView;
    }
}
