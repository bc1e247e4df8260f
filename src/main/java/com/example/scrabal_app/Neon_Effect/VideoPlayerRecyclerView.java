/*
 * One PlayerView and one SimpleExoPlayer serve the whole list, and playPosition is the row they
 * belong to, or -1. The first layout with rows and every scroll that settles call playVideo.
 * setMediaObjects must come before rows show, as playVideo indexes that list by adapter position.
 * stopVideo lets the next layout restart play, and releasePlayer ends it.
 */
package com.example.scrabal_app.Neon_Effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

/**
 * A list whose row most in view plays its video: one player, moved into that row's media container
 * when scrolling settles and at the first layout.
 */
public class VideoPlayerRecyclerView extends RecyclerView {
    /**
     * Empty until setMediaObjects is called; read by adapter position.
     */
    private ArrayList<MediaObject> mediaObjects = new ArrayList<>();
    private PlayerView videoSurfaceView;
    private SimpleExoPlayer videoPlayer;
    private int playPosition = -1;

    public VideoPlayerRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoSurfaceView = new PlayerView(context);
        // Zoom fills the container and crops whatever overflows.
        videoSurfaceView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        videoSurfaceView.setUseController(false);
        videoPlayer = new SimpleExoPlayer.Builder(context).build();
        videoSurfaceView.setPlayer(videoPlayer);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Runs only once scrolling settles, so rows passed during a fling do not each
                // start.
                if (newState == SCROLL_STATE_IDLE)
                    playVideo();
            }
        });
    }

    public void setMediaObjects(ArrayList<MediaObject> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The player is moved after this layout pass, not inside it.
        if (playPosition == -1 && getChildCount() > 0)
            post(this::playVideo);
    }

    /**
     * Picks the row with the most visible height and plays its entry there, unless it already
     * plays.
     */
    private void playVideo() {
        View best = null;
        int bestHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This is the height inside the list's bounds: a row from -50 to 550 in a 400 px list
            // shows 400 - 0 = 400 px. On a tie the upper row is kept, since only a larger value
            // replaces it.
            int visible = Math.min(child.getBottom(), getHeight()) - Math.max(child.getTop(), 0);
            if (visible > bestHeight) {
                bestHeight = visible;
                best = child;
            }
        }
        // best is null when no child shows a positive height.
        if (best == null) return;
        int position = getChildAdapterPosition(best);
        // Rows without an adapter position are skipped, as is the row already playing.
        if (position == NO_POSITION || position == playPosition) return;
        playPosition = position;

        VideoPlayerRecyclerAdapter.VideoPlayerViewHolder holder = (VideoPlayerRecyclerAdapter.VideoPlayerViewHolder) getChildViewHolder(best);
        // A view has only one parent at a time, so it is detached from its previous row first.
        if (videoSurfaceView.getParent() != null)
            ((ViewGroup) videoSurfaceView.getParent()).removeView(videoSurfaceView);
        holder.mediaContainer.addView(videoSurfaceView);

        // The new item replaces the old one, and playback begins once it is prepared.
        videoPlayer.setMediaItem(MediaItem.fromUri(mediaObjects.get(position).getVideo_url()));
        videoPlayer.prepare();
        videoPlayer.setPlayWhenReady(true);
    }

    public void stopVideo() {
        videoPlayer.stop();
        // The next layout or settled scroll starts the row in view again.
        playPosition = -1;
    }

    public void releasePlayer() {
        // A released player cannot be used again, so this call comes last.
        videoPlayer.release();
        if (videoSurfaceView.getParent() != null)
            ((ViewGroup) videoSurfaceView.getParent()).removeView(videoSurfaceView);
    }
}
