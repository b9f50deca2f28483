/*
 * Binds each item of the list to the name, status and remarks text views of a layout given by the
 * caller. A view holder is stored in the row's tag so recycled rows skip the lookups.
 */
package com.galnefen.kindergarten.view.duty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.bean.duty.AddRemarksInfo;

import java.util.List;

public class AddRemarksAdapter extends ArrayAdapter<SuperBean> {

    private LayoutInflater mInflater;
    private int mLayoutId;

    public AddRemarksAdapter(Context context, int layoutId,
                             List<SuperBean> datas) {
        // Resource id 0 is passed because getView is overridden and inflates mLayoutId itself.
        super(context, 0, datas);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = layoutId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ContentViewAddRemarks holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
            holder = new ContentViewAddRemarks();

            holder.name = (TextView)convertView.findViewById(R.id.add_remarks_student_name);
            holder.stuts = (TextView)convertView.findViewById(R.id.add_remarks_stuts);
            holder.remarks=(TextView)convertView.findViewById(R.id.add_remarks_remark_edit);

            convertView.setTag(holder);

        } else {
            holder = (ContentViewAddRemarks) convertView.getTag();
        }

        // The holder is null only if a recycled view carries no tag. In that case the row is
        // returned without being bound.
        if (holder != null) {

            // Every item must be an AddRemarksInfo, or this cast throws ClassCastException.
            final AddRemarksInfo data = (AddRemarksInfo) getItem(position);
            holder.name.setText(data.getName());
            holder.remarks.setText(data.getRemarks());
            holder.stuts.setText(data.getStuts());

        }

        return convertView;

    }
}
