/*
 * Shows a list of image paths as a grid of at most nine cells that grows to its full content
 * height. Call bindView to store the paths and an optional Callback. The column count and cell
 * height are worked out from the number of paths and the view's width, either right away if the
 * view already has a width or later in onSizeChanged. Each such calculation installs a fresh
 * adapter. That adapter either loads the images itself with ImageLoader or hands every cell to the
 * Callback.
 */
package com.galnefen.kindergarten.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格的GridView
 */
public class XxtyGridView extends GridView {

    /**
     * Gridview条目之间的间隔 单位:dp
     */
    private final int mHorizontalSpacingDp = 2;
    /**
     * Pixel value of the 2 dp gap. Only the (Context, AttributeSet) constructor sets it and
     * applies it as spacing, so with the other constructors it stays 0.
     */
    private int mHorizontalSpacingPx;

    private XxtyGridAdapter mAdapter;
    /**
     * Set in bindView. calculateColumnsHeight reads it only in the single-image case, to get the
     * screen width.
     */
    private App mApp;
    private Activity mActivity;

    /**
     * GridView要显示的图片地址集合
     */
    private List<String> mList = new ArrayList<>();

    /**
     * 每个条目的高度
     */
    private int mColumnHeight;

    /**
     * 图片数量 <= 9
     */
    private int mShowNum;

    /**
     * When null, the adapter inflates its own image cell. Otherwise the callback supplies every
     * cell view.
     */
    private Callback mCallback;

    public XxtyGridView(Context context) {
        super(context);
    }

    public XxtyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalSpacingPx = DensityUtils.dip2px(context, mHorizontalSpacingDp);
        setHorizontalSpacing(mHorizontalSpacingPx);
        setVerticalSpacing(mHorizontalSpacingPx);
    }

    public XxtyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec. With AT_MOST the
        // grid measures every row and takes their total height instead of scrolling inside itself.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cell heights are derived from the width, so any size change must recompute them and
        // rebuild the adapter.
        calculateColumnsHeight();
    }

    public void bindView(Activity activity, @NonNull List<String> path) {
        bindView(activity, path, null);
    }

    /**
     * 初始化数据
     */
    public void bindView(Activity activity, @NonNull List<String> path,
                         Callback callback) {
        mActivity = activity;
        mApp = App.getInstance();
        // An empty list is rejected with an exception before any state is replaced.
        if (path.size() == 0)
            throw new IllegalArgumentException("图片地址不能为空");

        mList = path;
        mCallback = callback;

        // Before the first layout the width is 0 and heights would come out wrong. In that case
        // onSizeChanged does the calculation once the view is measured.
        if (getWidth() > 0) {
            calculateColumnsHeight();
        }
    }

    private void calculateColumnsHeight() {
        final int maxShowNum = 9;
        mShowNum = mList.size();
        if (mShowNum == 1) {
            // 一张图只显示一列
            setNumColumns(1);
            // A single image spans one column, and its height is 58% of the screen width rather
            // than of this view. For example, a 1080 px screen gives (int) 626.4 = 626.
            mColumnHeight = (int) (mApp.getScreenWidth() * 0.58);
        } else if (mShowNum == 2) {
            // 两张图每张图占 一半的宽
            setNumColumns(2);
            // Two columns share one gap, so each cell's width and height is (width - gap) / 2. For
            // example, (1000 - 4) / 2 = 498.
            mColumnHeight = getWidth() - mHorizontalSpacingPx;
            mColumnHeight = mColumnHeight / 2;
        } else if (mShowNum == 3) {
            // 3张图每张占 1/3的宽
            setNumColumns(3);
            // Three columns have two gaps: (1000 - 2 * 4) / 3 = 330 by integer division.
            mColumnHeight = getWidth() - mHorizontalSpacingPx * 2;
            mColumnHeight = mColumnHeight / 3;
        } else if (mShowNum == 4) {
            // 4张图则正方形显示(2x2)
            setNumColumns(2);
            mColumnHeight = getWidth() - mHorizontalSpacingPx;
            mColumnHeight = mColumnHeight / 2;
        } else {
            // 超过四张显示为 3x3
            mShowNum = mShowNum <= maxShowNum ? mShowNum : maxShowNum;
            setNumColumns(3);
            mColumnHeight = getWidth() - mHorizontalSpacingPx * 2;
            mColumnHeight = mColumnHeight / 3;
        }

        // Replacing the adapter on every recalculation makes the grid rebuild all cells with the
        // new column count and height.
        mAdapter = new XxtyGridAdapter();
        setAdapter(mAdapter);
    }

    @Override
    public XxtyGridAdapter getAdapter() {
        // Returns null until calculateColumnsHeight has run at least once.
        return mAdapter;
    }

    private class XxtyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Uses mShowNum rather than the list size, which is what limits the grid to nine
            // cells.
            return mShowNum;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mCallback == null) {
                ImageView imageView;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.item_xxty_gridview, parent, false);
                    imageView = (ImageView) convertView.findViewById(R.id.xxty_image_view);
                    // The cell's tag holds its ImageView, so a recycled cell skips findViewById.
                    convertView.setTag(imageView);
                } else {
                    imageView = (ImageView) convertView.getTag();
                }

                // 设置条目的高度
                convertView.getLayoutParams().height = mColumnHeight;

                String path = mList.get(position);
                // The ImageView's own tag remembers the path it last loaded. A rebind with the
                // same path then skips issuing another load.
                if (imageView.getTag() == null || !imageView.getTag().equals(path)) {
                    ImageLoader.getInstance().displayImage(path, imageView,
                            ImageLoaderConfig.getColorfulDisplayImageOptions().build());
                    imageView.setTag(path);
                }
            } else {
                // The callback's view is returned as is. The cell height and image loading above
                // are not applied to it.
                convertView = mCallback.getView(position, convertView, parent);
            }

            return convertView;
        }
    }

    /**
     * Lets a caller build each grid cell itself. It receives the same arguments as
     * Adapter.getView.
     */
    public interface Callback {
        View getView(int position, View convertView, ViewGroup parent);
    }
}
