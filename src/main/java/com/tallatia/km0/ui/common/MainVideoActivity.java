/*
 * Full-screen player built in code: a black FrameLayout holds a centered VideoView with a system
 * MediaController, and a white title overlaid at the top. Playback starts at once in onCreate and
 * pauses in onPause.
 */
package com.tallatia.km0.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the video at the "videoUrl" extra, with the "title" extra shown above it.
 */
public class MainVideoActivity extends Activity {

	private VideoView vvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String videoUrl = getIntent().getStringExtra("videoUrl");
		String title = getIntent().getStringExtra("title");

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		vvContent = new VideoView(this);
		// Added before the title, so the title draws above the video.
		layout.addView(vvContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		TextView tvTitle = new TextView(this);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setPadding(20, 20, 20, 20);
		tvTitle.setText(title);
		layout.addView(tvTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setContentView(layout);

		vvContent.setMediaController(new MediaController(this));
		// With no URL the screen still opens, showing an empty player.
		if (videoUrl != null) {
			vvContent.setVideoURI(Uri.parse(videoUrl));
			vvContent.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing in this class restarts playback when the screen returns; the user resumes it
		// through the media controller.
		vvContent.pause();
	}
}
