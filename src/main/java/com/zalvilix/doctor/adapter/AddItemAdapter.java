/*
 * Read-only counterpart of the fee-row adapter, showing each AddFeEntity's category and reason as
 * text. Row 0 shows an add icon that calls OnCustomListener2; the other rows show a minus icon
 * that calls OnCustomListener. Tapping the name area or the detail area also calls
 * OnCustomListener with the same position, so the receiver has to tell the three sources apart by
 * view id.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AddFeEntity;

import java.util.ArrayList;

/**
 * 添加收费项目adapter
 */

public class AddItemAdapter extends BaseListAdapter{

    public AddItemAdapter(Context context, ArrayList list) {
        super(context, list);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_fe_text,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The list handed to the constructor must hold AddFeEntity items, or this cast throws
        // ClassCastException.
        final AddFeEntity entity = (AddFeEntity) mList.get(position);
        holder.mTvItemName.setText(entity.getCategory());
        holder.mTvItemPro.setText(entity.getReason());

        // The listeners are reassigned on every bind, so a recycled view always reports its
        // current position.
        if(position ==0){
            holder.mIvItemAdd.setImageResource(R.mipmap.icon_add_new);
            holder.mIvItemAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnCustomListener2(v,position);
                }
            });
        }else{
            holder.mIvItemAdd.setImageResource(R.mipmap.icon_min_new);
            holder.mIvItemAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("fe", "onClick: "+position);
                    listener.OnCustomListener(v,position);
                }
            });
        }

        // Row taps share the callback used by the minus icon; the clicked view's id is what
        // separates them.
        holder.mLlItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v,position);
            }
        });
        holder.mLlItemPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnCustomListener(v,position);
            }
        });

        return convertView;
    }

    /**
     * Caches the text views, their clickable containers and the icon of an item_fe_text row.
     */
    public static class ViewHolder{
        public View rootView;
        public TextView mTvItemName;
        public LinearLayout mLlItemName;
        public TextView mTvItemPro;
        public LinearLayout mLlItemPro;
        public ImageView mIvItemAdd;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvItemName = (TextView) rootView.findViewById(R.id.tv_item_name);
            this.mLlItemName = (LinearLayout) rootView.findViewById(R.id.ll_item_name);
            this.mTvItemPro = (TextView) rootView.findViewById(R.id.tv_item_pro);
            this.mLlItemPro = (LinearLayout) rootView.findViewById(R.id.ll_item_pro);
            this.mIvItemAdd = (ImageView) rootView.findViewById(R.id.iv_item_add);
        }

    }
}
