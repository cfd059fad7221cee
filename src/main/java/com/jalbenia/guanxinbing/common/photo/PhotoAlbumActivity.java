/*
 * Runs two screens in one activity: a grid of albums, then a grid of one album's photos. Each
 * switch calls setContentView and installs a new adapter, and the aibum field tells which screen
 * is up. Images come from MediaStore once read permission is held; until then the album list stays
 * empty. selectedCount must match the PhotoItem flags of the open album, and both are cleared
 * together when going back. The result carries the whole album, unselected items included.
 */
package com.jalbenia.guanxinbing.common.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbenia.guanxinbing.expert.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选图：先列出相册，再在一个相册里勾选至多photoSelectNum张（默认1张），
 * 确定后以"aibum"返回该相册，选中的图片isSelect()为true
 */
public class PhotoAlbumActivity extends Activity {

	/**
	 * Request code that onRequestPermissionsResult matches.
	 */
	private static final int REQ_READ_IMAGES = 1;

	private final List<PhotoAibum> aibums = new ArrayList<PhotoAibum>();
	/** 正在浏览的相册，为null时显示相册列表 */
	private PhotoAibum aibum;
	/**
	 * Upper limit of photos that may be checked.
	 */
	private int selectNum;
	/**
	 * Count of items with isSelect true in the open album; it changes together with every
	 * setSelect call.
	 */
	private int selectedCount;
	private BaseAdapter adapter;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectNum = getIntent().getIntExtra("photoSelectNum", 1);
		// The layout and adapter exist before any loading, so adapter is set whenever a permission
		// result arrives.
		showAibums();
		// API 33 and later need READ_MEDIA_IMAGES, older versions READ_EXTERNAL_STORAGE. Below API
		// 23 the permission is granted at install, so loading happens right away.
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{permission}, REQ_READ_IMAGES);
		} else {
			loadAibums();
			adapter.notifyDataSetChanged();
			toastIfNoImage();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQ_READ_IMAGES) {
			// On denial nothing is loaded, and the empty list triggers the no-image toast below.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadAibums();
			}
			// adapter is the album-list adapter only while no album is open.
			if (aibum == null) {
				adapter.notifyDataSetChanged();
			}
			toastIfNoImage();
		}
	}

	private void toastIfNoImage() {
		if (aibums.isEmpty()) {
			Toast.makeText(this, R.string.photo_no_image, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按BUCKET_DISPLAY_NAME把手机里的图片分成相册，新图片在前
	 */
	private void loadAibums() {
		aibums.clear();
		// Rows come newest first, and the LinkedHashMap keeps albums in first-seen order. So the
		// album holding the newest image comes first, and each album's photos are newest first.
		Map<String, PhotoAibum> map = new LinkedHashMap<String, PhotoAibum>();
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Index 1 is BUCKET_DISPLAY_NAME in the projection. Images without a bucket name
				// are grouped under the empty name.
				String name = cursor.getString(1);
				if (name == null) {
					name = "";
				}
				PhotoAibum item = map.get(name);
				if (item == null) {
					item = new PhotoAibum(name);
					map.put(name, item);
				}
				item.getBitList().add(new PhotoItem(cursor.getInt(0)));
			}
			cursor.close();
		}
		// An album is only created when a photo is added to it, so none is empty, and AibumAdapter
		// relies on that for get(0).
		aibums.addAll(map.values());
	}

	private void showAibums() {
		aibum = null;
		setContentView(R.layout.activity_photoalbum);
		GridView gridView = (GridView) findViewById(R.id.album_gridview);
		adapter = new AibumAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(aibums.get(position));
			}
		});
	}

	private void showPhotos(PhotoAibum item) {
		aibum = item;
		setContentView(R.layout.photoalbum_gridview);
		GridView gridView = (GridView) findViewById(R.id.photo_gridview);
		btnConfirm = (Button) findViewById(R.id.btn_shangchuan);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With selectNum 1 and one photo checked, tapping another shows the limit toast
				// and changes nothing. Tapping the checked one unchecks it and brings the count
				// back to 0.
				PhotoItem photo = aibum.getBitList().get(position);
				if (photo.isSelect()) {
					photo.setSelect(false);
					selectedCount--;
				} else if (selectedCount < selectNum) {
					photo.setSelect(true);
					selectedCount++;
				} else {
					Toast.makeText(PhotoAlbumActivity.this, getString(R.string.photo_select_max, selectNum),
							Toast.LENGTH_SHORT).show();
					return;
				}
				adapter.notifyDataSetChanged();
				updateConfirm();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedCount == 0) {
					Toast.makeText(PhotoAlbumActivity.this, R.string.photo_select_none, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				// The album is put into the Intent as a Serializable; the receiver finds the
				// chosen photos by isSelect.
				data.putExtra("aibum", aibum);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Sets the button text for the current count as soon as the album opens.
		updateConfirm();
	}

	private void updateConfirm() {
		btnConfirm.setText(getString(R.string.photo_confirm_count, selectedCount, selectNum));
	}

	@Override
	public void onBackPressed() {
		if (aibum != null) {
			// 回到相册列表，放弃这个相册里的勾选
			for (PhotoItem photo : aibum.getBitList()) {
				photo.setSelect(false);
			}
			selectedCount = 0;
			showAibums();
		} else {
			super.onBackPressed();
		}
	}

	private void setThumbnail(ImageView imageView, int photoId) {
		// Fetches the micro thumbnail for the image id, with no cancel signal.
		imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), photoId,
				MediaStore.Images.Thumbnails.MICRO_KIND, null));
	}

	private class AibumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aibums.size();
		}

		@Override
		public Object getItem(int position) {
			return aibums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photoalbum_item, parent, false);
			}
			PhotoAibum item = aibums.get(position);
			// The album's first and therefore newest image serves as its cover.
			setThumbnail((ImageView) convertView.findViewById(R.id.photoalbum_item_image),
					item.getBitList().get(0).getPhotoID());
			((TextView) convertView.findViewById(R.id.photoalbum_item_name))
					.setText(item.getName() + "(" + item.getBitList().size() + ")");
			return convertView;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aibum.getBitList().size();
		}

		@Override
		public Object getItem(int position) {
			return aibum.getBitList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photoalbum_gridview_item, parent, false);
			}
			PhotoItem photo = aibum.getBitList().get(position);
			setThumbnail((ImageView) convertView.findViewById(R.id.photo_img_view), photo.getPhotoID());
			((ImageView) convertView.findViewById(R.id.photo_select))
					.setImageResource(photo.isSelect() ? R.drawable.photo_select : R.drawable.photo_no_select);
			return convertView;
		}
	}
}
