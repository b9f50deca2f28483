/*
 * List dialog with two modes, chosen before it is shown. setSingleChoiceItems shows a check mark
 * on the item at the given index and hides the bottom bar; setItems hides the check marks and
 * shows the bar. onCreate builds the list from whatever items and mode were set, so those setters
 * must run before the first show. Tapping a row reports its index to the listener without closing
 * the dialog, and either bottom button only dismisses it.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;

// 列表选择对话框，支持单选模式和带底部按钮的列表模式

public class RadioDialog extends Dialog implements android.view.View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener
{

    /**
     * Items handed to the adapter once, in onCreate.
     */
    private CharSequence dataSrc[];
    private Button dialog_sure;
    private Button dialog_cancle;
    private ListView lvRadio;
    private LinearLayout llBottom;
    private Context context;
    /**
     * Receives this dialog and the tapped index; it must be set before any row is tapped.
     */
    private android.content.DialogInterface.OnClickListener listener;

    public RadioDialog(Context context)
    {
        super(context, R.style.NoTitle_NoContent);
        // The value -1 matches no position, so nothing is checked until setSingleChoiceItems gives
        // an index.
        which = -1;
        isShowBottom = false;
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_radio);
        lvRadio = (ListView)findViewById(R.id.lvRadio);
        dialog_sure = (Button)findViewById(R.id.dialog_sure);
        dialog_cancle = (Button)findViewById(R.id.dialog_cancle);
        llBottom = (LinearLayout)findViewById(R.id.llBottom);
        lvRadio.setAdapter(new RadioAdapter(dataSrc));
        lvRadio.setOnItemClickListener(this);
        dialog_sure.setOnClickListener(this);
        dialog_cancle.setOnClickListener(this);
        // The bottom buttons show only in setItems mode.
        if(isShowBottom)
            llBottom.setVisibility(View.VISIBLE);
        else
            llBottom.setVisibility(View.GONE);
    }

    /**
     * Both bottom buttons share this handler and only dismiss; neither reports to the listener.
     */
    public void onClick(View view)
    {
        dismiss();
    }

    public void setSingleChoiceItems(CharSequence items[], int checkedItem, android.content.DialogInterface.OnClickListener listener)
    {
        dataSrc = items;
        which = checkedItem;
        isShowBottom = false;
        this.listener = listener;
    }

    /**
     * Leaves which unchanged, but check marks are hidden in this mode anyway.
     */
    public void setItems(CharSequence items[], android.content.DialogInterface.OnClickListener listener)
    {
        dataSrc = items;
        isShowBottom = true;
        this.listener = listener;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // which is not updated here, so the check mark stays on the item given at setup.
        listener.onClick(this, position);
    }

    /**
     * which is the checked position and isShowBottom the mode flag; the adapter reads both each
     * time it binds a row.
     */
    private int which;
    private boolean isShowBottom;

    public class RadioAdapter extends BaseAdapter
    {

        private CharSequence dataList[];

        public RadioAdapter(CharSequence dataList[])
        {
            this.dataList = dataList;
        }

        public int getCount()
        {
            // A null item array gives an empty list instead of an exception.
            return dataList == null ? 0 : dataList.length;
        }

        public CharSequence getItem(int position)
        {
            return dataList[position];
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent)
        {
            // Recycled rows are reused, but their child views are looked up again on every bind.
            if(view == null)
                view = LayoutInflater.from(context).inflate(R.layout.item_notify_radio_dialog, null);
            TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
            CheckedTextView cbStatus = (CheckedTextView)view.findViewById(R.id.cbStatus);
            RelativeLayout rlClick = (RelativeLayout)view.findViewById(R.id.rlClick);
            if(isShowBottom)
                cbStatus.setVisibility(View.GONE);
            else
                cbStatus.setVisibility(View.VISIBLE);
            tvTitle.setText(getItem(position));
            // The checked state is set both ways because a recycled row may still carry an earlier
            // check.
            if(position == which)
                cbStatus.setChecked(true);
            else
                cbStatus.setChecked(false);
            return view;
        }
    }

}
