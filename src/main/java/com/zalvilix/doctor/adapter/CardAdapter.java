/*
 * Binds each card record in the inherited list to an item_card row, showing a name, an optional
 * tail of the card number, and a selected or unselected icon. Rows are recycled through a
 * ViewHolder stored as the view's tag. The highlighted row is chosen by the static selectIndex,
 * which every instance shares.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.CardEntity;

import java.util.ArrayList;

public class CardAdapter extends BaseListAdapter {

    /**
     * Shared by all instances; -1 matches no position, so no row is marked. getView reads it on
     * each bind, so a new value shows only on rows bound after it changes.
     */
    public static int selectIndex = -1;

    public CardAdapter(Context context, ArrayList list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_card, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CardEntity.DataBean entity = (CardEntity.DataBean) mList.get(position);

        // split[0] is the text before the first hyphen, or the whole string if there is none; e.g.
        // "Bank-Debit" gives "Bank".
        String[] split = entity.getH_card().split("-");
        String card = entity.getCard();

        if (card == null || card.equals("")) {
            holder.mTvCardName.setText(split[0]);
        } else {
            // Keeps the last four characters, so "6222001234" with "Bank-Debit" shows as
            // "Bank(1234)". A card shorter than four characters throws
            // StringIndexOutOfBoundsException.
            String substring = card.substring(card.length() - 4, card.length());
            holder.mTvCardName.setText(split[0] + "(" + substring + ")");
        }
        if (selectIndex == position) {
            holder.mIvCardSel.setImageResource(R.mipmap.icon_selected);
        } else {
            holder.mIvCardSel.setImageResource(R.mipmap.icon_unselect);
        }

        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public TextView mTvCardName;
        public ImageView mIvCardSel;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvCardName = (TextView) rootView.findViewById(R.id.tv_card_name);
            this.mIvCardSel = (ImageView) rootView.findViewById(R.id.iv_card_sel);
        }

    }
}
