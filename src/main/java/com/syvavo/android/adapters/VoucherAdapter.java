/*
 * Shows a list of vouchers in rows that expand and collapse and offer an apply action. getView
 * inflates a row only when there is no view to reuse, binds a Holder with ButterKnife, sets fonts
 * and keeps the holder as the row's tag. Every call then fills in the title, the upper-cased code
 * and the description, and attaches new click listeners. Tapping the row toggles its details
 * container, and tapping the apply icon passes that row's voucher to the listener set through
 * setApplyVoucherClickListener, if one is set.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.models.Voucher;
import com.syvavo.android.utils.Typefaces;

public class VoucherAdapter extends BaseListAdapter<Voucher> {

    private Context context;

    /**
     * May stay null, in which case tapping apply does nothing.
     */
    private ApplyVoucherClickListener voucherClickListener;

    public VoucherAdapter(Context context, AbsListView listView) {
        super(context, listView);
        this.context = context;
    }

    /**
     * Can be called before or after rows are bound, since the listener is read only when a tap
     * happens.
     */
    public void setApplyVoucherClickListener(ApplyVoucherClickListener applyVoucherClickListener) {
        voucherClickListener = applyVoucherClickListener;
    }

    @Override
    public View getView(final int position,View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_voucher_item, parent, false);
            holder = new Holder(convertView);
            // Fonts are applied only on first inflation; recycled rows keep them.
            holder.voucherTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.codeValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.descriptionValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            holder.description.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.code.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Captured final so the apply listener created below sends this row's voucher; rebinding a
        // recycled row replaces that listener with one for the new item.
        final Voucher item = getItem(position);

        holder.voucherTitle.setText(item.getTitle());
        // getCode must not return null here; the code is shown upper-cased, so "save10" appears as
        // "SAVE10".
        holder.codeValue.setText(item.getCode().toUpperCase());
        holder.descriptionValue.setText(item.getDescription());
        holder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the container's current visibility, so each tap flips it
                // between VISIBLE and GONE.
                if(holder.container.getVisibility() == View.VISIBLE) {
                    holder.container.setVisibility(View.GONE);
                } else {
                    holder.container.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.applyVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time rather than bind time, so a listener set after the rows
                // were drawn still receives clicks.
                if (voucherClickListener != null) {
                    voucherClickListener.applyVoucherClicked(item);
                }
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    /**
     * Fields are package-private so the injector class in this package can assign them.
     */
    static class Holder {
        Holder(View view) {
            ButterKnife.inject(this, view);
        }

        @InjectView(R.id.code)
        TextView code;

        @InjectView(R.id.description)
        TextView description;

        @InjectView(R.id.voucher_title)
        TextView voucherTitle;

        @InjectView(R.id.container)
        LinearLayout container;

        @InjectView(R.id.code_value)
        TextView codeValue;

        @InjectView(R.id.description_value)
        TextView descriptionValue;

        @InjectView(R.id.main_container)
        LinearLayout viewContainer;

        @InjectView(R.id.apply_voucher)
        ImageView applyVoucher;
    }

    /**
     * Receives the voucher whose apply icon was tapped.
     */
    public interface ApplyVoucherClickListener {
       void applyVoucherClicked(Voucher voucher);
    }
}
