/*
 * Renders StringEntity items as numbered rows in item_pordon, each with a delete and a note
 * button. The type given at construction decides which of two inherited listener callbacks those
 * buttons report to. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.StringEntity;

import java.util.ArrayList;

public class DiaEffAdapter extends BaseListAdapter {

    /**
     * Stays 0 when the two-argument constructor is used. A value of 0 routes button clicks to
     * OnCustomListener, and any other value routes them to OnCustomListener2.
     */
    private int type;

    public DiaEffAdapter(Context context, ArrayList list) {
        super(context, list);
    }

    public DiaEffAdapter(Context context, ArrayList list, int type) {
        super(context, list);
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pordon, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast requires every list element to be a StringEntity. The text below is numbered
        // from 1: position 0 with content "x" shows "1、x".
        final StringEntity entity = (StringEntity) mList.get(position);

        //基本数据
        holder.mTvIpContent.setText((position + 1) + "、" + entity.getContent());

        // Both buttons report to the same callback with the view and position. Listeners are reset
        // on every bind so a recycled row reports its current position.
        if (type == 0) {
            holder.mBtnIpDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnCustomListener(v, position);
                }
            });
            holder.mBtnIpNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnCustomListener(v, position);
                }
            });
        } else {
            // Any non-zero type, not only 1, takes this branch.
            holder.mBtnIpDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnCustomListener2(v, position);
                }
            });
            holder.mBtnIpNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnCustomListener2(v, position);
                }
            });
        }

        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public TextView mTvIpContent;
        public Button mBtnIpDel;
        public Button mBtnIpNote;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvIpContent = (TextView) rootView.findViewById(R.id.tv_ip_content);
            this.mBtnIpDel = (Button) rootView.findViewById(R.id.btn_ip_del);
            this.mBtnIpNote = (Button) rootView.findViewById(R.id.btn_ip_note);
        }

    }
}
