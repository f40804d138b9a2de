/*
 * Shows local videos with their duration and a thumbnail, and passes each tap to
 * UploadVideoFragment.launchVideoDetail. The thumbnail is first loaded by Picasso from the file at
 * getDescription2. If that fails, the summary is cleared and ImageLoader2 is asked to build one
 * from the video's label. Its result comes back through onImageLoaded, which sets the bitmap only
 * if the view's tag still equals that path, so a recycled view now showing another video ignores
 * stale results.
 */
package com.solnoto.chillx.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoto.chillx.fragment.UploadVideoFragment;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.ui.ImageLoader2;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class UploadVideoAdapter2 extends BaseRewardsAdapter implements
		ImageLoader2.ImageCallback {

	private static final String TAG = UploadVideoAdapter2.class.getSimpleName();

	private List<VideoItem> videos;
	/**
	 * Fallback thumbnail maker that reports back to this adapter through onImageLoaded.
	 */
	ImageLoader2 thumbnailLoader;

	UploadVideoFragment listener;

	public UploadVideoAdapter2(UploadVideoFragment listener,
			List<VideoItem> videos) {
		this.listener = listener;
		this.videos = videos;
		thumbnailLoader = new ImageLoader2(this);
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

		ViewHolder holder = (ViewHolder) vh;

		final VideoItem video = videos.get(position);

		holder.durationText.setText(CommonUtils
				.formatDurationHms(video.duration));

		// load the thumbnail from the file, if that fails let the thumbnail
		// loader create it
		holder.thumbnail.setTag(video.getLabel());
		Picasso.with(ActivityUtils.getApplication(listener))
				.load(new File(video.getDescription2()))
				.error(R.color.black).placeholder(R.color.black)
				.into(holder.thumbnail, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
						// - load error
						video.setSummary("");
						// The fallback load runs only after Picasso fails, and uses the label
						// rather than the description2 path Picasso tried.
						thumbnailLoader.load(holder.thumbnail, video.getLabel());
					}
				});

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps go straight to the fragment with the bound video.
				listener.launchVideoDetail(video);
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.fragment_upload_video_item, parent, false);
		return new ViewHolder(view);
	}

	public static final class ViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout container;
		public ImageView thumbnail;
		public TextView durationText;

		public ViewHolder(View v) {
			super(v);
			container = (RelativeLayout) v;
			thumbnail = (ImageView) v.findViewById(R.id.ivVideo);
			durationText = (TextView) v.findViewById(R.id.tvVideoDuration);
		}
	}

	@Override
	public final void onImageLoaded(ImageView imgView, Bitmap bitmap,
			String videoPath) {
		// For example, if the view was rebound to b.mp4 while a.mp4 was still loading, the tag is
		// b.mp4 and the a.mp4 bitmap is dropped.
		if (imgView.getTag().equals(videoPath)) {
			imgView.setImageBitmap(bitmap);
		}
	}

	
}
