/*
 * List adapter for editable fee rows. Each row has a name field bound to the entity's category and
 * a detail field bound to its reason. Row 0 shows an add icon that calls OnCustomListener2; every
 * other row shows a minus icon that calls OnCustomListener with the row position. Typing writes
 * straight into the row's AddFeEntity through watchers stored in each EditText's tag, and those
 * watchers are detached when the view is recycled. The index field remembers the last touched row
 * so that a rebind can give focus back to its detail field.
 */
package com.zalvilix.doctor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AddFeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加收费项目adapter
 */

public class AddFeItemAdapter extends BaseListAdapter {

    /**
     * Position of the row last touched (set on ACTION_UP); -1 until any field is touched.
     */
    private int index = -1; //被选中的pos 当前的那个
    private MyTextWatcher mWatcher1 , mWatcher2;
    /**
     * The same list object handed to the base adapter, kept here with its element type.
     */
    private List<AddFeEntity> data;
    public AddFeItemAdapter(Context context, ArrayList list) {
        super(context, list);
        this.data = list;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_fe,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final AddFeEntity entity = (AddFeEntity) mList.get(position);
        // The first row acts as the add control and all later rows as remove controls, so the
        // listener tells the two actions apart by which callback fires.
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
        // A recycled view still carries the watcher of the row it showed before. Removing that
        // watcher before setText stops this row's text from being written into the other row's
        // entity.
        if(holder.mEtItemDet.getTag() instanceof TextWatcher){
            holder.mEtItemDet.removeTextChangedListener((TextWatcher)holder.mEtItemDet.getTag());
        }
        if(holder.mEtItemName.getTag() instanceof TextWatcher){
            holder.mEtItemName.removeTextChangedListener((TextWatcher)holder.mEtItemName.getTag());
        }

        // Cursors stay hidden until a field gains focus; the focus listeners below switch them on
        // and off.
        holder.mEtItemDet.setCursorVisible(false);
        holder.mEtItemName.setCursorVisible(false);

        holder.mEtItemDet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.mEtItemDet.setCursorVisible(true);
                } else {
                    holder.mEtItemDet.setCursorVisible(false);
                }
            }
        });
        holder.mEtItemName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.mEtItemName.setCursorVisible(true);
                } else {
                    holder.mEtItemName.setCursorVisible(false);
                }
            }
        });


        // Null or empty values are shown as an empty field, so a recycled view never keeps the
        // previous row's text.
        String reason = entity.getReason();
        String name = entity.getCategory();
        if(TextUtils.isEmpty(reason)){
            holder.mEtItemDet.setText("");

        }else{
            holder.mEtItemDet.setText(reason);
        }
        if(TextUtils.isEmpty(name)){
            holder.mEtItemName.setText("");
        }else{
            holder.mEtItemName.setText(name);
        }



        // keep focus and cursor on the row that was last touched
        if (index == position) {
            if (!holder.mEtItemDet.isFocused()) holder.mEtItemDet.requestFocus();
            final CharSequence text = holder.mEtItemDet.getText();
            // Puts the cursor after the last character. For example, the text "abc" gives a
            // selection at 3, and empty text gives 0.
            holder.mEtItemDet.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
            holder.mEtItemDet.setCursorVisible(true);
        } else {
            // Other rows drop focus so that a recycled view does not keep the focus of the row it
            // showed before.
            if (holder.mEtItemDet.isFocused()) holder.mEtItemDet.clearFocus();
            holder.mEtItemDet.setCursorVisible(false);
        }

        // Returning false lets the EditText still handle the touch itself. Recording index on
        // ACTION_UP lets the next getView restore focus to this row.
        holder.mEtItemDet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (index != position && !holder.mEtItemDet.isFocused()){
                        holder.mEtItemDet.requestFocus();
                    }
                    index = position;
                }
                return false;
            }
        });

        holder.mEtItemName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (index != position && !holder.mEtItemName.isFocused()){
                        holder.mEtItemName.requestFocus();
                    }
                    index = position;
                }
                return false;
            }
        });

        // Each watcher captures this binding's entity, so edits always reach the row being shown
        // and not whatever index points to.
        final TextWatcher reasonWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    entity.setReason("");
                }else{
                    entity.setReason(String.valueOf(s));
                }
            }
        };
        final TextWatcher categoryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    entity.setCategory("");
                }else{
                    entity.setCategory(String.valueOf(s));
                }
            }
        };

        // The watchers are attached only after the text is set, so filling the fields from the
        // entity does not report the values back.
        holder.mEtItemDet.addTextChangedListener(reasonWatcher);
        holder.mEtItemName.addTextChangedListener(categoryWatcher);

        // Keeping the watcher in the tag is what lets the removal at the top of getView find it on
        // the next rebind.
        holder.mEtItemDet.setTag(reasonWatcher);
        holder.mEtItemName.setTag(categoryWatcher);


        return convertView;
    }

    /**
     * Watcher that writes trimmed text into data.get(index): key 0 sets the category and any other
     * key sets the reason. index must be a valid position when text changes, since -1 makes
     * List.get throw.
     */
    class MyTextWatcher implements TextWatcher {

        private int key;

        public MyTextWatcher(int key) {
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (key == 0) {
                data.get(index).setCategory(editable.toString().trim());
            } else {
                data.get(index).setReason(editable.toString().trim());
            }
        }
    }

    /**
     * Caches the two input fields and the add/remove icon of an item_fe row.
     */
    public static class ViewHolder{
        public View rootView;
        public EditText mEtItemName;
        public EditText mEtItemDet;
        public ImageView mIvItemAdd;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mEtItemName = (EditText) rootView.findViewById(R.id.et_item_name);
            this.mEtItemDet = (EditText) rootView.findViewById(R.id.et_item_det);
            this.mIvItemAdd = (ImageView) rootView.findViewById(R.id.iv_item_add);
        }

    }
}
