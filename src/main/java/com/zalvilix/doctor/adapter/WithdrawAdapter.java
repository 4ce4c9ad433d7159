/*
 * Renders the withdrawal and reward history as a list with two row kinds held in one layout. An
 * entry that carries a month becomes a header showing that month. Any other entry becomes a detail
 * row with the stored user photo, the entry's time, its signed amount and a type label. Both row
 * sections are switched for every bind because recycled views can come from either kind.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.WithdrawDetailEntity;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.utils.TimeStampUtil;
import com.zalvilix.doctor.view.MyCircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WithdrawAdapter extends BaseListAdapter {
    public WithdrawAdapter(Context context, ArrayList mList) {
        super(context, mList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout is inflated through the base class's mInflater with no parent, and the
            // holder is kept as the row's tag for reuse.
            convertView = mInflater.inflate(R.layout.item_wd_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each element of mList must be a WithdrawDetailEntity.DataBean, or this cast throws
        // ClassCastException.
        WithdrawDetailEntity.DataBean dataBean = (WithdrawDetailEntity.DataBean) mList.get(position);
        holder.mLlIwFlag.setVisibility(View.VISIBLE);
        holder.mLlIwFlag2.setVisibility(View.VISIBLE);
        // Entries carrying a month are shown as month header rows
        if (dataBean.getMonth() != null && !dataBean.getMonth().equals("")) {
            // Header row: the detail section is hidden and the month is shown with the "月" suffix
            // appended.
            holder.mLlIwFlag.setVisibility(View.GONE);
            holder.mLlIwFlag2.setVisibility(View.VISIBLE);
            holder.mTvIwMonth.setText(dataBean.getMonth() + "月");
        } else {
            // Detail row: the header section is hidden so a recycled header row does not keep
            // showing a month.
            holder.mLlIwFlag.setVisibility(View.VISIBLE);
            holder.mLlIwFlag2.setVisibility(View.GONE);

            // The photo URL is the PhotoUrl base joined to the photo path stored through
            // SharedUtil, so every detail row shows the same image whatever its entry.
            // MyCircleImageView is applied as a Picasso transform before the image is set.
            Picasso.with(mContext)
                    .load(Urls.PhotoUrl + SharedUtil.getInstance().getPhoto(mContext))
                    .transform(new MyCircleImageView())
                    .into(holder.mIvIwPhoto);
            // Logs the full photo URL under the tag "photo" on every detail bind.
            Log.e("photo",
                    "getView: " + Urls.PhotoUrl + SharedUtil.getInstance().getPhoto(mContext));
            // One timestamp fills two views: "MM-dd" gives a two-digit month and day, and "HH:mm"
            // gives 24-hour time, so 9:05 in the evening shows as 21:05.
            holder.mTvIwDate.setText(TimeStampUtil.TimeStampToData(dataBean.getAct_time(), "MM-dd"));
            holder.mTvIwTime.setText(TimeStampUtil.TimeStampToData(dataBean.getAct_time(), "HH:mm"));
            // act_type "0" is an income entry, shown with "+ " and the reward label. Every other
            // act_type is shown with "- " as a withdrawal. act_type must be non-null because
            // equals is called on it directly.
            if (dataBean.getAct_type().equals("0")) {
                holder.mTvIwType.setText("打赏");
                holder.mTvIwMoney.setText("+ " + dataBean.getMoney());
            } else {
                holder.mTvIwMoney.setText("- " + dataBean.getMoney());
                // statue "0" shows the in-progress label, and any other non-null value shows the
                // completed label.
                if (dataBean.getStatue().equals("0")) {
                    holder.mTvIwType.setText("提现中");
                } else {
                    holder.mTvIwType.setText("提现成功");
                }
            }

        }


        return convertView;
    }


    /**
     * Child views of one history row. The header and detail sections are both present in every
     * row, and getView chooses which one is visible.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mTvIwDate;
        public TextView mTvIwTime;
        public ImageView mIvIwPhoto;
        public TextView mTvIwMoney;
        public TextView mTvIwType;
        public LinearLayout mLlIwFlag;
        public TextView mTvIwMonth;
        public LinearLayout mLlIwFlag2;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvIwDate = (TextView) rootView.findViewById(R.id.tv_iw_date);
            this.mTvIwTime = (TextView) rootView.findViewById(R.id.tv_iw_time);
            this.mIvIwPhoto = (ImageView) rootView.findViewById(R.id.iv_iw_photo);
            this.mTvIwMoney = (TextView) rootView.findViewById(R.id.tv_iw_money);
            this.mTvIwType = (TextView) rootView.findViewById(R.id.tv_iw_type);
            this.mLlIwFlag = (LinearLayout) rootView.findViewById(R.id.ll_iw_flag);
            this.mTvIwMonth = (TextView) rootView.findViewById(R.id.tv_iw_month);
            this.mLlIwFlag2 = (LinearLayout) rootView.findViewById(R.id.ll_iw_flag2);
        }
    }
}
