/*
 * Shows a list of MediaItem posts in a RecyclerView. Every position gets a MediaViewHolder
 * inflated from item_media, which is then given the item, the Glide request manager and the click
 * listener to bind.
 */
package com.evsatra.mediarecyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.evsatra.mediarecyclerview.R
import com.evsatra.mediarecyclerview.model.MediaItem

class MediaRecyclerAdapter(

    private var mediaObjects: ArrayList<MediaItem>,
    private val requestManager: RequestManager,
    private val feedItemClickListener: MediaViewHolder.FeedItemClickListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_media, viewGroup, false)
        return MediaViewHolder(view)
    }

    /**
     * The cast cannot fail because onCreateViewHolder only ever returns MediaViewHolder. A
     * different holder type created there would throw ClassCastException here.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as MediaViewHolder)
            .onBind(mediaObjects[position], requestManager, feedItemClickListener)
    }

    override fun getItemCount(): Int {
        return mediaObjects.size
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row because no finer
     * change notification is worked out.
     */
    fun updateMediaObjects(mediaObjects: ArrayList<MediaItem>) {
        this.mediaObjects = mediaObjects
        notifyDataSetChanged()
    }


}
