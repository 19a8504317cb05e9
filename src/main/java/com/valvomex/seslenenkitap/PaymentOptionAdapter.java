/*
 * Lists payment options as rows, each showing an option's mobile title and mobile description. The
 * list reference can be swapped through setOptions, which triggers a redraw. getView reuses
 * recycled rows through a holder kept in the row's tag.
 */
package com.valvomex.seslenenkitap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvomex.seslenenkitap.dto.PaymentOptions;

import java.util.ArrayList;

public class PaymentOptionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PaymentOptions> options;

    public PaymentOptionAdapter(Context context, ArrayList<PaymentOptions> options){
        this.context = context;
        this.options = options;
    }

    /**
     * The new list replaces the old reference, and notifyDataSetChanged makes the list redraw with
     * the new count and rows.
     */
    public void setOptions(ArrayList<PaymentOptions> options){
        this.options = options;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    @Override
    public Object getItem(int i) {
        return this.options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the index of the first equal option, so equal options share an id.
        return this.options.indexOf(getItem(i));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentOptionViewHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(this.context).inflate(R.layout.payment_options_list, null, false);

            holder = new PaymentOptionViewHolder();

            holder.titleText = (TextView)convertView.findViewById(R.id.paymentOptionNameTextView);
            holder.captionText = (TextView)convertView.findViewById(R.id.paymentOptionCaptionTextView);

            convertView.setTag(holder);
        }else{
            // A recycled row already has its holder as tag, so its text views are reused without
            // new lookups.
            holder = (PaymentOptionViewHolder)convertView.getTag();
        }

        // Both texts are set on every call, because a recycled row still shows the previous
        // option's text.
        holder.titleText.setText(this.options.get(position).getMobileTitle());
        holder.captionText.setText(this.options.get(position).getMobileDescription());

        return convertView;
    }

    private class PaymentOptionViewHolder{
        TextView titleText;
        TextView captionText;
    }
}
