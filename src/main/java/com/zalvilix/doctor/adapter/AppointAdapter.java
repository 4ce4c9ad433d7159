/*
 * Appointment list whose rows each show a department name above a horizontal list of its mb_list
 * items. Every bind builds a new HorizontalAdapter for that row. Only clicks on an item's iv_zxing
 * view are passed up, through customListener, as the outer row position plus the inner item
 * position.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AppointIllEntity;
import com.zalvilix.doctor.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 立即预约布局
 */

public class AppointAdapter  extends BaseListAdapter {

    /**
     * Overwritten on every getView, so it only ever holds the items of the last row bound.
     */
    private List<AppointIllEntity.DataBean.MbListBean> mbListBeen;
    private HorizontalAdapter adapter;

    public AppointAdapter(Context context, ArrayList list) {
        super(context, list);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_illlist,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final AppointIllEntity.DataBean dataBean = (AppointIllEntity.DataBean) mList.get(position);
        holder.mTvListDep.setText(dataBean.getName());    //科目
        // A fresh list per bind gives each row's HorizontalAdapter its own copy of that row's
        // items.
        mbListBeen = new ArrayList<>();
        mbListBeen.addAll(dataBean.getMb_list());
        // A new inner adapter is created for every bind, including recycled views, so a row never
        // shows a previous row's items.
        adapter = new HorizontalAdapter(mContext, (ArrayList) mbListBeen);
        adapter.setOnCustomListener(new MyAdapterListener() {
            @Override
            public void OnCustomListener(View v, int childPosition) {
                // Only iv_zxing clicks are forwarded, together with both indexes: position is the
                // outer row and childPosition the item inside its horizontal list.
                switch (v.getId()){
                    case R.id.iv_zxing:
                        customListener.OnCustomListener(v,position,childPosition);
                        break;
                }
            }

            // Secondary callbacks from the inner list are ignored.
            @Override
            public void OnCustomListener2(View v, int position) {

            }
        });
        holder.mHlvIll.setAdapter(adapter);
        return convertView;
    }

    public static class ViewHolder{

        public View rootView;

        public TextView mTvListDep;
        public HorizontalListView mHlvIll;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvListDep = (TextView) rootView.findViewById(R.id.tv_list_dep);
            this.mHlvIll = (HorizontalListView) rootView.findViewById(R.id.hlv_ill);
        }
    }
}
