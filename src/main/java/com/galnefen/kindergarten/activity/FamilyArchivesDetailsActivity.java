/*
 * Shows one home-visit record passed in the launching intent: its text fields fill the labels, and
 * its photo list feeds a pager whose page counter follows the selected page. Each page is an
 * ImageView loaded asynchronously through the shared ImageLoader. Tapping a page opens a full-size
 * viewer with every photo URL and the tapped index. The counter and the click listeners read
 * info.PHOTOLIST, the same list the adapter holds, so info must be set in onCreate before the
 * pager is attached.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;
import com.galnefen.kindergarten.common.bean.HomeVisitInfo;
import com.galnefen.kindergarten.menudrawer.ColorDrawable;
import com.galnefen.kindergarten.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class FamilyArchivesDetailsActivity extends ActivityBase {

    public static final String KEY_CLASS_MEMBERS_DATA = "key_class_members_data";
    @Bind(R.id.backlog_tit_back)
    Button mBacklogTitBack;
    @Bind(R.id.backlog_tit_txt)
    TextView mBacklogTitTxt;
    @Bind(R.id.upload)
    TextView mUpload;
    @Bind(R.id.action_bar)
    RelativeLayout mActionBar;
    @Bind(R.id.viewpager)
    HackyViewPager viewPager;
    @Bind(R.id.content)
    TextView content;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.count)
    TextView count;
    private ClassMembersInfo mSelectedClassMember;

    private HomeVisitInfo info;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_archives_details);
        ButterKnife.bind(this);
        mBacklogTitTxt.setText("家访档案");
        // The intent must carry a HomeVisitInfo under KEY_CLASS_MEMBERS_DATA with a non-null
        // PHOTOLIST, because content, title, the adapter and the counter all read from it.
        info = (HomeVisitInfo) getIntent().getSerializableExtra(FamilyArchivesDetailsActivity.KEY_CLASS_MEMBERS_DATA);
        content.setText(info.VISITCONTENT);
        pagerAdapter = new SimplePageAdapter(info.PHOTOLIST);
        viewPager.setAdapter(pagerAdapter);
        count.setText("( 1/"+info.PHOTOLIST.size()+")");
        title.setText(info.VISITINFO);
        // Pages are zero-based, so the counter adds one: selecting position 2 of a five-photo list
        // shows "(3/5)".
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                count.setText("(" + (position + 1) + "/" + info.PHOTOLIST.size() + ")");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);

    }

    /**
     * Both bound views share this handler: the back button closes the activity, and the upload
     * view shows a toast.
     */
    @OnClick({R.id.backlog_tit_back, R.id.upload})
    void onClick(View v) {
        switch (v.getId()) {

            case R.id.backlog_tit_back:
                finish();
                break;
            case R.id.upload:
                Toast.makeText(this, "上传", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Pages are built on demand. instantiateItem makes a fresh ImageView per position, adds it to
     * the container and returns the view itself as the page key, which isViewFromObject matches by
     * identity and destroyItem removes.
     */
    class SimplePageAdapter extends PagerAdapter {

        List<HomeVisitInfo.PhotoUrl> urls;

        public SimplePageAdapter(List<HomeVisitInfo.PhotoUrl> urls) {
            this.urls = urls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = urls.get(position).PHOTOURL;
            // While loading, the view shows a light gray fill; a failed load and an empty URI fall
            // back to separate drawables, and results are cached in memory and on disc.
            ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder()
                    .showImageOnLoading(new ColorDrawable(Color.LTGRAY))
                    .showImageOnFail(R.drawable.notexist_photo)
                    .cacheOnDisc(true)
                    .showImageForEmptyUri(R.drawable.photo_error).cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build());

            // Each page gets its own listener holding its position, so the viewer opens at the
            // tapped photo.
            imageView.setOnClickListener(new OnViewPagerClickListener(position));
            container.addView(imageView);

            return imageView;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            int index = urls.indexOf(object);

            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /*
   *图片点击 跳转到大图显示页面
   */
    class OnViewPagerClickListener implements View.OnClickListener {

        private int pos;

        public OnViewPagerClickListener(int position) {
            this.pos = position;
        }

        @Override
        public void onClick(View v) {
            //图片点击显示
            Intent i = new Intent(FamilyArchivesDetailsActivity.this, ActivityViewOnePic.class);

            // The URL list is rebuilt from info on every tap in PHOTOLIST order, so the
            // "currentItem" index lines up with the order the pager uses.
            int size = info.PHOTOLIST.size();
            ArrayList<String> list = new ArrayList<String>(size);
            for(HomeVisitInfo.PhotoUrl url:info.PHOTOLIST){
                list.add(url.PHOTOURL);
            }

            i.putStringArrayListExtra("photoUrl",list);
            i.putExtra("currentItem", pos);
            startActivity(i);
        }
    }
}
