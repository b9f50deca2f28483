// Replacement for the MediaPicker library's picker screen (not on any Maven registry): lists the device's videos
// from MediaStore and returns the picked one(s) as MediaItems.
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity extends Activity {

	private static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
	private static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";

	private final List<Uri> videos = new ArrayList<>();
	private ListView listView;

	public static void open(Activity activity, int requestCode, MediaOptions options) {
		Intent intent = new Intent(activity, MediaPickerActivity.class);
		intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
		activity.startActivityForResult(intent, requestCode);
	}

	public static List<MediaItem> getMediaItemSelected(Intent data) {
		return data == null ? null : data.<MediaItem>getParcelableArrayListExtra(EXTRA_MEDIA_SELECTED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaOptions options = (MediaOptions) getIntent().getSerializableExtra(EXTRA_MEDIA_OPTIONS);
		boolean multi = options != null && options.canSelectMultiVideo();

		List<String> names = new ArrayList<>();
		// Only videos are queried, and each row shows just the display name, newest first; the
		// library's picker shows thumbnails and can also offer photos.
		Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME},
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				videos.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
				names.add(c.getString(1));
			}
			c.close();
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(this);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (multi) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
			Button done = new Button(this);
			done.setText(android.R.string.ok);
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Uri> picked = new ArrayList<>();
					SparseBooleanArray checked = listView.getCheckedItemPositions();
					for (int i = 0; i < videos.size(); i++) {
						if (checked.get(i)) {
							picked.add(videos.get(i));
						}
					}
					finishWith(picked);
				}
			});
			layout.addView(done);
		} else {
			listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<Uri> picked = new ArrayList<>();
					picked.add(videos.get(position));
					finishWith(picked);
				}
			});
		}
		setContentView(layout);
	}

	private void finishWith(List<Uri> picked) {
		ArrayList<MediaItem> items = new ArrayList<>();
		for (Uri uri : picked) {
			items.add(new MediaItem(uri));
		}
		setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_MEDIA_SELECTED, items));
		finish();
	}
}
