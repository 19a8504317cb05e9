/*
 * Lists saved cards, showing each card's alias and a check mark on the row whose position equals
 * selectedPosition. setSelectedPosition stores the position and redraws the list. selectedPosition
 * starts at -1, which matches no row, so nothing is checked until a selection is made. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.valvomex.seslenenkitap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvomex.seslenenkitap.dto.SaveCreditCard;

import java.util.ArrayList;

public class SaveCreditCardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SaveCreditCard> cards;
    private int selectedPosition = -1;

    public SaveCreditCardAdapter(Context context, ArrayList<SaveCreditCard> cards){
        this.context = context;
        this.cards = cards;
    }

    /**
     * Any value outside 0 to getCount() - 1 leaves every row unchecked.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.cards.size();
    }

    @Override
    public Object getItem(int i) {
        return this.cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the index of the first equal card, so equal cards share an id.
        return this.cards.indexOf(getItem(i));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaveCreditCardViewHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(this.context).inflate(R.layout.save_credit_card_list, null, false);

            holder = new SaveCreditCardViewHolder();

            holder.checkImage = (ImageView) convertView.findViewById(R.id.cardCheckImageView);
            TextView cardNumberText = (TextView)convertView.findViewById(R.id.cardNUmberTextView);
            TextView typeText = (TextView)convertView.findViewById(R.id.typeTextView);
            holder.aliasText = (TextView)convertView.findViewById(R.id.tvCardAlias);

            convertView.setTag(holder);
        }else{
            holder = (SaveCreditCardViewHolder)convertView.getTag();
        }

        if(this.selectedPosition == position){
            holder.checkImage.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the check image's space, so the row's layout stays
            // the same whether or not it is selected.
            holder.checkImage.setVisibility(View.INVISIBLE);
        }

        // The alias is set on every call, because a recycled row still shows the previous card's
        // alias.
        holder.aliasText.setText(this.cards.get(position).getCardAlias());

        return convertView;
    }

    private class SaveCreditCardViewHolder{
        ImageView checkImage;
        TextView aliasText;
    }
}
