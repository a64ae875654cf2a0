/*
 * Shows a list of Video thumbnails three to a row, each row filling up to three fixed slots with a
 * local thumbnail, a duration label and a selection checkbox. getCount turns the video count into
 * a row count, and bindView maps row p to videos 3p, 3p+1 and 3p+2. displayImageView loads each
 * thumbnail with Picasso unless the same image is already on that slot. The checkboxes appear only
 * while the inherited selection flag mIsSelectStatus is set.
 */
package com.talnovex.driver.module.video.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.driver.R;
import com.talnovex.driver.app.DriverApplication;
import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.utils.DensityUtils;
import com.talnovex.driver.widget.BaseListAdapter;
import com.talnovex.driver.widget.ViewHolder;

public class VideoListViewAdapter extends BaseListAdapter<Video> {
	/**
	 * Thumbnail height: 120dp converted to pixels.
	 */
	private int mImageHeight = DensityUtil.dip2px(DriverApplication.getContext(),
			120.0F);
	/**
	 * Thumbnail width: the screen width from DensityUtils divided by three, then passed through
	 * dip2px.
	 */
	private int mImageWidth = DensityUtil.dip2px(DriverApplication.getContext(), DensityUtils.getScreenWidth(DriverApplication.getContext()) / 3.0F);
	public VideoListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row still shows: 7 videos give 7 / 3 + 1 = 3 rows, 6 give 2,
		// and an empty list gives none.
		return (getList().size() % 3 == 0) ? (getList().size() / 3) : (getList().size() / 3 + 1);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_list_child_layout, null);
		}
		// A row past the end of the current list is returned unchanged.
		if (getList().size() <= 3 * position) {
			return convertView;
		}
		ImageView imageView1 = ViewHolder.get(convertView, R.id.video_1);
		TextView duration1 = ViewHolder.get(convertView, R.id.duration_1);
		CheckBox checkbox1 = ViewHolder.get(convertView, R.id.checkbox_1);
		View layout1 = ViewHolder.get(convertView, R.id.video_layout_1);
		if (getList().size() > 3 * position) {
			Video video = getList().get(3 * position);
			displayImageView(imageView1, video);
			duration1.setText(video.getTime());
			layout1.setVisibility(View.VISIBLE);
			if (mIsSelectStatus) {
				checkbox1.setVisibility(View.VISIBLE);
			} else {
				checkbox1.setVisibility(View.GONE);
			}
			// The checked state is set on every bind because recycled rows keep the previous
			// video's state.
			if (video.isSelect()) {
				checkbox1.setChecked(true);
			} else {
				checkbox1.setChecked(false);
			}
		} else {
			layout1.setVisibility(View.INVISIBLE);
			imageView1.setImageDrawable(null);
			// The cleared slot loads its next video again.
			imageView1.setTag(null);
			checkbox1.setVisibility(View.GONE);
		}

		ImageView imageView2 = ViewHolder.get(convertView, R.id.video_2);
		TextView duration2 = ViewHolder.get(convertView, R.id.duration_2);
		CheckBox checkbox2 = ViewHolder.get(convertView, R.id.checkbox_2);
		View layout2 = ViewHolder.get(convertView, R.id.video_layout_2);
		// Slots past the last video turn INVISIBLE rather than GONE, so each slot still takes its
		// space in the row. With 7 videos, row 2 shows only video 6, and slots 2 and 3 are
		// blanked.
		if (getList().size() > 3 * position + 1) {
			Video video = getList().get(3 * position + 1);
			displayImageView(imageView2, video);
			duration2.setText(video.getTime());
			layout2.setVisibility(View.VISIBLE);
			if (mIsSelectStatus) {
				checkbox2.setVisibility(View.VISIBLE);
			} else {
				checkbox2.setVisibility(View.GONE);
			}
			if (video.isSelect()) {
				checkbox2.setChecked(true);
			} else {
				checkbox2.setChecked(false);
			}
		} else {
			layout2.setVisibility(View.INVISIBLE);
			imageView2.setImageDrawable(null);
			// The cleared slot loads its next video again.
			imageView2.setTag(null);
			checkbox2.setVisibility(View.GONE);
		}

		ImageView imageView3 = ViewHolder.get(convertView, R.id.video_3);
		TextView duration3 = ViewHolder.get(convertView, R.id.duration_3);
		CheckBox checkbox3 = ViewHolder.get(convertView, R.id.checkbox_3);
		View layout3 = ViewHolder.get(convertView, R.id.video_layout_3);
		if (getList().size() > 3 * position + 2) {
			Video video = getList().get(3 * position + 2);
			displayImageView(imageView3, video);
			duration3.setText(video.getTime());
			layout3.setVisibility(View.VISIBLE);
			if (mIsSelectStatus) {
				checkbox3.setVisibility(View.VISIBLE);
			} else {
				checkbox3.setVisibility(View.GONE);
			}
			if (video.isSelect()) {
				checkbox3.setChecked(true);
			} else {
				checkbox3.setChecked(false);
			}
		} else {
			layout3.setVisibility(View.INVISIBLE);
			imageView3.setImageDrawable(null);
			// The cleared slot loads its next video again.
			imageView3.setTag(null);
			checkbox3.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	/**
	 * The ImageView's tag holds the path last loaded into it. A matching tag skips the load, so
	 * rebinding the same row does not fetch the file again.
	 */
	private void displayImageView(final ImageView imageView, final Video video) {
		if (imageView.getTag() == null) {
			imageView.setTag(video.getImagePath());
		} else {
			if (imageView.getTag().equals(video.getImagePath())) {
				return;
			} else {
				imageView.setTag(video.getImagePath());
			}
		}
		// Loads the local file at thumbnail size in RGB_565, neither reading from nor writing to
		// Picasso's memory cache, and shows icon_play if loading fails.
		Picasso.with(DriverApplication.getContext()).load("file://" + video.getImagePath()).resize(mImageWidth, mImageHeight)
				.error(R.mipmap.icon_play).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.config(Bitmap.Config.RGB_565)
				.centerInside()
				.into(imageView);
	}
}
