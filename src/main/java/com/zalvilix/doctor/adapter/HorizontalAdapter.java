/*
 * Shows AppointIllEntity.DataBean.MbListBean items in item_itemlist rows. Each row has a photo
 * loaded with Picasso, three optional text fields, a price line, and a tappable image that reports
 * its position to the inherited listener. Rows are recycled via a ViewHolder in the view tag.
 * Every field is rewritten on each bind, so no earlier item's values remain.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AppointIllEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HorizontalAdapter extends BaseListAdapter {


    public HorizontalAdapter(Context context, ArrayList list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_itemlist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires each list element to be an MbListBean. The photo URL is Urls.PhotoUrl
        // with the item's photo path appended, and Picasso loads it asynchronously into the image
        // view.
        final AppointIllEntity.DataBean.MbListBean listBean = (AppointIllEntity.DataBean.MbListBean) mList.get(position);

        //基本数据
        Picasso.with(mContext)
                .load(Urls.PhotoUrl + listBean.getPhoto())
                .into(holder.mIvIlPhoto);
        // Each text field shows its value when non-null and non-empty, else it is cleared, so a
        // recycled row keeps no text of its previous item.
        if (listBean.getIll() != null && !listBean.getIll().equals("")) {
            holder.mTvIlIll.setText(listBean.getIll());
        } else {
            holder.mTvIlIll.setText("");
        }
        if (listBean.getCategory() != null && !listBean.getCategory().equals("")) {
            holder.mTvIlCategory.setText(listBean.getCategory());
        } else {
            holder.mTvIlCategory.setText("");
        }
        if (listBean.getTreat() != null && !listBean.getTreat().equals("")) {
            holder.mTvIlTreat.setText(listBean.getTreat());
        } else {
            holder.mTvIlTreat.setText("");
        }

        // 0代表原价 1代表活动价
        if (listBean.getIs_activity() == 0) {
            // Only an is_activity of 0 shows the fixed prefix before heightprice. Every other
            // value, not only 1, shows price instead, and the + "" turns it into a String for
            // setText.
            holder.mTvIlPrice.setText("不高于" + listBean.getHeightprice());
        } else {
            holder.mTvIlPrice.setText(listBean.getPrice() + "");
        }

        //监听
        holder.mIvZxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled row reports its current
                // position; the receiver gets the tapped view and that position.
                listener.OnCustomListener(v, position);
            }
        });

        return convertView;
    }


    /**
     * Caches the row's child views, found once by id when the row is inflated; the casts require
     * matching widget types in item_itemlist.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView mIvZxing;
        public ImageView mIvIlPhoto;
        public TextView mTvIlIll;
        public TextView mTvIlCategory;
        public TextView mTvIlTreat;
        public TextView mTvIlPrice;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mIvZxing = (ImageView) rootView.findViewById(R.id.iv_zxing);
            this.mIvIlPhoto = (ImageView) rootView.findViewById(R.id.iv_il_photo);
            this.mTvIlIll = (TextView) rootView.findViewById(R.id.tv_il_ill);
            this.mTvIlCategory = (TextView) rootView.findViewById(R.id.tv_il_category);
            this.mTvIlTreat = (TextView) rootView.findViewById(R.id.tv_il_treat);
            this.mTvIlPrice = (TextView) rootView.findViewById(R.id.tv_il_price);
        }

    }
}
