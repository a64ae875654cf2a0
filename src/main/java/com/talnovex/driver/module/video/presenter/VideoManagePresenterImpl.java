/*
 * Carries out the video screen's actions on a shared list of Video items: starting playback,
 * setting every selection flag, deleting selected files and copying selected videos to the
 * gallery. Select-all, delete and save each run their loop on a thread from ThreadPoolUtils and
 * report back on the Android main thread through the VideoManageView. The view is checked for null
 * each time, so callbacks that arrive after onDestroy make no view calls. Delete and save first
 * emit the number of selected videos, then emit 0 once per processed video, then complete.
 */
package com.talnovex.driver.module.video.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.talnovex.driver.module.home.bean.Video;
import com.talnovex.driver.module.player.VideoActivity;
import com.talnovex.driver.module.video.view.VideoManageView;
import com.talnovex.driver.utils.DLog;
import com.talnovex.driver.utils.SDCardUtils;
import com.talnovex.driver.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoManagePresenterImpl implements VideoManagePresenter {
	private static final String TAG = "WClean - VideoManagePresenterImpl";
	private VideoManageView mView;
	/**
	 * Target paths of the current save. The list is rebuilt on the worker thread in save and read
	 * in onCompleted on the main thread, after every copy has finished.
	 */
	private ArrayList<String> mSavePaths;

	public VideoManagePresenterImpl(VideoManageView view) {
		mView = view;
	}

	@Override
	public void onDestroy() {
		// Dropping the view makes every pending callback below skip its view calls.
		mView = null;
	}

	@Override
	public void playVideo(Context context, int currentPosition, List<Video> videoList) {

		// Collects paths from currentPosition back down to 0, so the clicked video comes first:
		// for currentPosition 2 the array holds the paths of items 2, 1 and 0.
		String[] videoPaths = new String[currentPosition + 1];
		for (int i = currentPosition, j = 0; i >= 0; i--, j++) {
			videoPaths[j] = videoList.get(i).getVideoPath();
		}
		Intent intent = new Intent();
		intent.putExtra(VideoActivity.VIDEO_URL, videoPaths);
		intent.setClass(context, VideoActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onSelectAllVideo(final List<Video> videoList, final boolean isSelectAll) {

		Observable.create(new Observable.OnSubscribe<Void>() {

			@Override
			public void call(Subscriber<? super Void> subscriber) {

				// Runs on the pool thread and changes the Video objects in place, so the view only
				// needs refreshList afterwards.
				for (Video video : videoList) {
					video.setSelect(isSelectAll);
				}
				subscriber.onNext(null);
			}
		})
				.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						if (mView != null) {
							mView.refreshList();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {

					}
				});
	}

	@Override
	public void delete(final List<Video> videoList) {

		Observable.create(new Observable.OnSubscribe<Integer>() {

			@Override
			public void call(Subscriber<? super Integer> subscriber) {
				int totalCount = selectCount(videoList);
				// The first value is the selected count. onNext reads any positive value as this
				// total and 0 as one more video deleted.
				subscriber.onNext(totalCount);
				iteratorVideoForDelete(subscriber, videoList);
				subscriber.onCompleted();
			}
		})
				.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Integer>() {
					@Override
					public void onCompleted() {
						if (mView != null) {
							mView.onDeleteOver();
						}
						DLog.d(TAG, "delete onCompleted");
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Integer integer) {
						if (integer > 0) {
							if (mView != null) {
								mView.onDeleteNum(integer);
							}
						} else {
							if (mView != null) {
								mView.onDeleteOne();
							}
						}
					}
				});
	}

	private int selectCount(List<Video> videoList) {

		int totalCount = 0;
		for (Video video : videoList) {
			if (video.isSelect()) {
				totalCount++;
			}
		}
		return totalCount;
	}

	private void iteratorVideoForDelete(Subscriber<? super Integer> subscriber, List<Video> videoList) {

		List<String> totalFiles = new ArrayList<>();
		for (int i = 0; i < videoList.size(); i++) {
			Video video = videoList.get(i);
			if (video.isSelect()) {
				String imagePath = video.getImagePath();
				if (deleteVideo(video, totalFiles)) {
					// Removing in place shifts the next item into index i, so i is stepped back to
					// visit it. A video whose file fails to delete stays in the list and stays
					// selected.
					videoList.remove(i);
					i--;
					subscriber.onNext(0);
					DLog.d(TAG, "delete one ok: list size " + videoList.size() + " " + imagePath);
				} else {
					DLog.d(TAG, "delete one fail: " + imagePath);
				}
			}
		}
	}

	/**
	 * Succeeds only when the video file itself is deleted. The thumbnail is removed only after
	 * that, and a failure there is logged without changing the result.
	 */
	private boolean deleteVideo(Video videoInfo, List<String> totalFiles) {

		boolean result = false;
		String videoPath = videoInfo.getVideoPath();
		String picturePath = videoInfo.getImagePath();
		totalFiles.add(videoPath);
		File pictureFile = new File(picturePath);
		File videoFile = new File(videoPath);
		if (videoFile.delete()) {
			result = true;
			if (!pictureFile.delete()) {
				DLog.d(TAG, "fail to delete");
			}
		}
		return result;
	}

	@Override
	public void save(final List<Video> videoList, final Context context) {

		Observable.create(new Observable.OnSubscribe<Integer>() {

			@Override
			public void call(Subscriber<? super Integer> subscriber) {
				int totalCount = selectCount(videoList);
				// Reset before any copy, so onCompleted scans only this run's targets.
				mSavePaths = new ArrayList<>(totalCount);
				subscriber.onNext(totalCount);
				iteratorVideoForSave(subscriber, videoList);
				subscriber.onCompleted();
			}
		})
				.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Integer>() {
					@Override
					public void onCompleted() {
						if (mView != null) {
							try {
								// For each copied file, the media scanner is asked both directly
								// and by broadcast, and the file's modification time is set to
								// now, so the gallery lists it. This happens only while the view
								// is attached.
								for (String path : mSavePaths) {
									MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
									File file = new File(path);
									file.setLastModified(System.currentTimeMillis());
									Uri uri = Uri.fromFile(file);
									DLog.d(TAG, "update file " + file.getPath());
									try {
										Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
										context.sendBroadcast(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mView.onSaveOver();
						}
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Integer integer) {
						if (integer > 0) {
							if (mView != null) {
								mView.onSaveNum(integer);
							}
						} else {
							if (mView != null) {
								mView.onSaveOne();
							}
						}
					}
				});
	}

	private void iteratorVideoForSave(Subscriber<? super Integer> subscriber, List<Video> videoList) {

		for (int i = 0; i < videoList.size(); i++) {
			Video video = videoList.get(i);
			if (video.isSelect()) {
				String videoPath = video.getVideoPath();
				// Every selected video is reported with 0 and unselected, whatever path the copy
				// returns, and that path is queued for scanning.
				String toPath = SDCardUtils.copyVideoToGallery(videoPath);
				DLog.d(TAG, "save video videoPath: " + videoPath + " " + " to " + toPath);
				subscriber.onNext(0);
				video.setSelect(false);
				mSavePaths.add(toPath);
			}
		}
	}
}
