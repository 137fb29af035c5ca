/*
 * Supplies an adapter view with square icon images whose drawable names come from a string-array
 * resource. At construction, loadIcons resolves each name to a drawable ID in the app's own
 * package and keeps only the names that exist. Positions, counts and item IDs therefore all refer
 * to that filtered list. getView shows each drawable by ID in a new or recycled ImageView, while
 * getItem decodes a separate Bitmap of the same drawable.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;

public class IconsAdapter extends BaseAdapter {

	public static final String TAG = IconsAdapter.class.getName();

	@NonNull
	private final Context mContext;

	@NonNull
	private final ArrayList<Integer> mThumbnailIds;

	/**
	 * Width and height, in pixels, given to each newly created ImageView; recycled views keep the
	 * size they were created with.
	 */
	private int mIconSize;

	public IconsAdapter(@NonNull Context c, int iconSize, @ArrayRes int id) {
		Log.d(TAG);

		mContext = c;
		mIconSize = iconSize;
		mThumbnailIds = new ArrayList<Integer>();
		loadIcons(id);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public int getCount() {
		return mThumbnailIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Every call does a full decode and returns a new full-colour Bitmap; nothing is cached.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(
				mContext.getResources(), mThumbnailIds.get(position), options);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// if it's not recycled, initialize some attributes
		Log.d(TAG);

		final ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mIconSize, mIconSize));
		} else {
			// Assumes the recycled view is an ImageView this adapter built; its layout params are
			// left as they were.
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(mThumbnailIds.get(position));
		return imageView;
	}

	private void loadIcons(@ArrayRes int id) {
		Log.d(TAG);

		final Resources resources = mContext.getResources();
		final String packageName = mContext.getPackageName();

		addIcons(resources, packageName, id);
	}

	/* 文字列の配列で指定されたdrawableから、アイコンを取得する
	 * drawableはR.drawableはpackageName指定getIdentifier をして存在があるかを確認して取得する
	 * 存在すれば、mThumbnailIdsに追加、存在しなければ追加しない
	 */
	private void addIcons(@NonNull Resources resources,
						  @NonNull String packageName,
						  @ArrayRes int id) {
		Log.d(TAG);

		final String[] names = resources.getStringArray(id);
		for (String name : names) {
			int resId = resources.getIdentifier(name, "drawable", packageName);
			// Example: for names {"a", "missing", "b"} where only a and b exist as drawables, two
			// IDs are kept, so getCount is 2 and position 1 shows b.
			if (resId != 0) {
				mThumbnailIds.add(resId);
			}
		}
	}
}
