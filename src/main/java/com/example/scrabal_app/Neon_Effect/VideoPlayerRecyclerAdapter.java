/*
 * The adapter only fills each row. The player is placed from outside by VideoPlayerRecyclerView,
 * which reaches mediaContainer through the package-visible holder fields. The row count is the
 * list's size, and nothing here copies the list or watches it for changes.
 */
package com.example.scrabal_app.Neon_Effect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.example.scrabal_app.R;

import java.util.ArrayList;

/**
 * One row per MediaObject: thumbnail and profile image through Glide, a container the
 * VideoPlayerRecyclerView puts its player into, and the share link, opened when tapped.
 */
public class VideoPlayerRecyclerAdapter extends RecyclerView.Adapter<VideoPlayerRecyclerAdapter.VideoPlayerViewHolder> {
    /**
     * Indexed by adapter position. VideoPlayerRecyclerView reads its own list by the same
     * position, so both lists must hold the same items in the same order.
     */
    private final ArrayList<MediaObject> mediaObjects;
    private final RequestManager requestManager;
    private final Context context;

    public VideoPlayerRecyclerAdapter(ArrayList<MediaObject> mediaObjects, RequestManager requestManager, Context context) {
        this.mediaObjects = mediaObjects;
        this.requestManager = requestManager;
        this.context = context;
    }

    @NonNull
    @Override
    public VideoPlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoPlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoPlayerViewHolder holder, int position) {
        final MediaObject mediaObject = mediaObjects.get(position);
        // Glide replaces any earlier load into a recycled ImageView, so an old image does not land
        // in a reused row.
        requestManager.load(mediaObject.getPhoto_Url()).into(holder.thumbnail);
        requestManager.load(mediaObject.getProfile()).into(holder.profile);
        holder.shareLink.setText(mediaObject.getShareLink());
        // A new listener on every bind captures this row's object, so a recycled row opens its
        // current link.
        holder.shareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link text is parsed as a Uri and handed to whichever app views it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mediaObject.getShareLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaObjects.size();
    }

    public static class VideoPlayerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Left empty here; the player view is added into it from outside.
         */
        FrameLayout mediaContainer;
        ImageView thumbnail;
        ImageView profile;
        TextView shareLink;

        public VideoPlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            mediaContainer = itemView.findViewById(R.id.media_container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            profile = itemView.findViewById(R.id.profile_image);
            shareLink = itemView.findViewById(R.id.share_link);
        }
    }
}
