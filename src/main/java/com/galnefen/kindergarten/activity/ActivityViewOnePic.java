/*
 * Full-screen swipeable photo viewer. The launching Intent supplies a URL list, an optional
 * parallel list of descriptions and a start index. A ViewPager backed by the inner adapter shows
 * one zoomable PhotoView per URL, and a page-change listener keeps the "n/total" counter, the
 * description and photoIndex in step. The download icon reloads the current URL, saves the bitmap
 * under the external DCIM album folder, and a one-shot media scanner registers the saved file.
 * Each page also has a button that opens SendSpeakActivity with that page's URL.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.utils.BitmapUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ActivityViewOnePic extends ActivityBase implements View.OnClickListener {
    /**
     * Intent extra keys that the launching screen must use for the URL list, description list and
     * start index.
     */
    public static final String KEY_PHOTO_URL = "photoUrl";
    public static final String KEY_PHOTO_DES = "photoDescribe";
    public static final String KEY_PHOTO_CUR_ITEM = "currentItem";
    private ViewPager photoPager;
    private TextView item_count;
    /**
     * urls and urlsAll refer to the same list from the Intent. When photo_describe_text is
     * non-empty it is indexed by page position, so it must be at least as long as urls.
     */
    private ArrayList<String> urls, urlsAll,photo_describe_text;
    /**
     * position is the start index; photoIndex is the page currently shown, updated by the listener
     * and read by downloadImage.
     */
    private int position;
    private Button next, go;
    private int maxsize;
    private int photoIndex;
    private ImageView imageDownload;
    private TextView photo_discribe;
    private String discribe;
    SamplePagerAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The URL extra must be present, because urls is dereferenced below without a null check.
        urlsAll = urls = intent.getStringArrayListExtra(KEY_PHOTO_URL);
        photo_describe_text = intent.getStringArrayListExtra(KEY_PHOTO_DES);
        // Defaults to 0, the first photo, when no index is passed.
        photoIndex = position = intent.getIntExtra(KEY_PHOTO_CUR_ITEM, 0);

        setContentView(R.layout.activity_view_one_photo);
        photoPager = (ViewPager) findViewById(R.id.photo_pager);
        item_count = (TextView) findViewById(R.id.photo_count_item);
        photo_discribe = (TextView) findViewById(R.id.photo_discribe);
        adapter = new SamplePagerAdapter(urls);
        photoPager.setAdapter(adapter);
        // For example, a start index of 2 with 5 URLs shows the third photo.
        photoPager.setCurrentItem(position);
        imageDownload = (ImageView) findViewById(R.id.image_download);
        imageDownload.setOnClickListener(this);

        // The description is shown only when a non-empty description list was passed, using the
        // start position.
        if (null!=photo_describe_text&&photo_describe_text.size()!=0)
        { photo_discribe.setText(photo_describe_text.get(position).toString());}

        // The counter is 1-based: position 2 with 5 URLs shows "3/5".
        item_count.setText((position + 1) + "/" + urls.size());

        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                item_count.setText((arg0 + 1) + "/" + urls.size());
                //显示照片描述
                if (null != photo_describe_text && photo_describe_text.size() != 0) {
                    photo_discribe.setText(photo_describe_text.get(arg0).toString());
                }
                // Keeps photoIndex on the visible page so that the download saves what the user is
                // looking at.
                photoIndex = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == imageDownload) {
            downloadImage();
        }
    }

    private void downloadImage() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The file name is the text after the last '/'. For example, ".../img/abc.jpg" gives
        // "abc.jpg"; with no '/', lastIndexOf returns -1 and the whole URL is used.
        final String filename = urls.get(photoIndex).substring(urls.get(photoIndex).lastIndexOf("/") + 1);
        imageLoader.loadImage(urls.get(photoIndex), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // The progress dialog stays up until the failure or completion callback dismisses
                // it.
                progressDialog.show();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressDialog.dismiss();
                Toast.makeText(ActivityViewOnePic.this, "保存照片失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Saves into the album directory under external storage; the same path is rebuilt
                // below for the toast and for the File handed to the scanner.
                BitmapUtilities.SavePic2Local(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/宝贝相册/", filename);
                progressDialog.dismiss();
                Toast.makeText(ActivityViewOnePic.this, "照片已保存到"+Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/宝贝相册/", Toast.LENGTH_SHORT).show();
                File imageFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/宝贝相册/", filename);
                // The scanner connects itself in its constructor, so creating it is enough to
                // start the scan.
                new SingleMediaScanner(ActivityViewOnePic.this, imageFile);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }
    /**
     * Works in a fixed order: connect in the constructor, then scan the file once
     * onMediaScannerConnected fires, then disconnect in onScanCompleted. scanFile is only called
     * from the callback because the connection must be established first.
     */
    public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }


    }


    class SamplePagerAdapter extends PagerAdapter {
        /**
         * The adapter holds the same list as the activity, so page indexes match urls and
         * photo_describe_text.
         */
        private List<String> urls;

        public SamplePagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }


        private void initAllHeight(boolean heightFlag) {
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent, then added to the container below with match-parent width
            // and height.
            View view = getLayoutInflater().inflate(R.layout.single_pic_view, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.single_pic_pv);

            Button btn = (Button) view.findViewById(R.id.single_pic_btn);
            btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes this page's URL under the extra key shown, which SendSpeakActivity
					// must read by the same name.
					startActivity(new Intent(ActivityViewOnePic.this,SendSpeakActivity.class).putExtra("caonima", urls.get(position)));
				}
			});
            
            ImageLoader imageLoader = ImageLoader.getInstance();

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Uses its own options with memory and disk caching rather than the ImageLoaderConfig
            // helpers. No view is bound here, so the bitmap is pushed into this page's PhotoView
            // when loading completes.
            imageLoader.loadImage(urls.get(position), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.drawable.photo_error).displayer(new SimpleBitmapDisplayer()).build(), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    photoView.setImageBitmap(loadedImage);
                }
            });


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as its key object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object, matching what instantiateItem returns.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
            // existing ones.
            return POSITION_NONE;
        }

    }

}
