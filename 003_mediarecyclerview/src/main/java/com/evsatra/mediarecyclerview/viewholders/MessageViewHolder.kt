/*
 * Binds one chat message row for a RecyclerView by looking up its child views on every bind,
 * filling in text and elapsed time, aligning sent messages to the end, hiding empty text or media,
 * and loading the cover image through Glide. The public fields (mediaContainer, progressBar,
 * mediaCoverImage, volumeControl, requestManager) stay null until onBind runs, so other code may
 * read them only afterwards. The holder stores itself as the item view's tag.
 */
package com.evsatra.mediarecyclerview.viewholders

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.evsatra.mediarecyclerview.R
import com.evsatra.mediarecyclerview.interfaces.OnItemViewActionListener
import com.evsatra.mediarecyclerview.model.MessageItem
import com.evsatra.mediarecyclerview.util.DateTimeConverter

class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var mediaLoadError: TextView? = null
    var mediaContainer: FrameLayout? = null
    var progressBar: ProgressBar? = null
    var mediaCoverImage: ImageView? = null
    private var message: TextView? = null
    private var timeStamp: TextView? = null
    private var parent: View? = null
    var requestManager: RequestManager? = null

    var volumeControl: ImageView? = null

    private var mediaContent: View? = null

    fun onBind(
        messageItem: MessageItem,
        requestManager: RequestManager,
        viewActions: OnItemViewActionListener
    ) {
        // Marks the holder as not reusable, because the end-alignment rules and GONE visibilities
        // set below are never reset. A reused holder would pass them on to the next item.
        this.setIsRecyclable(false)
        this.requestManager = requestManager
        parent = itemView
        // Lets code that holds only the item view reach this holder and its media fields.
        parent?.tag = this
        // Must run before any view access below, since every view field is null until it does.
        initializeViews()

        message?.text = messageItem.message
        timeStamp?.text = DateTimeConverter.getElapsedTime(messageItem.timeStamp.toLong())

        if(messageItem.isSending) {

            // Align views to the end for sent messages
            var params = message?.layoutParams as RelativeLayout.LayoutParams
            // The cast throws if the view's parent is not a RelativeLayout, or if its layoutParams
            // are null.
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            message?.layoutParams = params

            params = timeStamp?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            timeStamp?.layoutParams = params

            params = mediaContent?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            mediaContent?.layoutParams = params

            // Long-click handlers are attached only for messages being sent.
            message?.setOnLongClickListener {
                viewActions.onItemLongClick(messageItem)
                true
            }
            mediaContent?.setOnLongClickListener {
                viewActions.onItemLongClick(messageItem)
                true
            }
        }

        if(messageItem.message == ""){
            message?.visibility = View.GONE
        }

        // no media content, so hide the container and image views
        if (messageItem.mediaCoverUrl == "") {
            mediaContent?.visibility = View.GONE
            mediaContainer?.visibility = View.GONE
            mediaLoadError?.visibility = View.GONE
            // mediaContainer is nulled so that readers of the public field see that this row has
            // no media.
            mediaContainer = null
        } else {
            // The error_load drawable replaces the cover if loading fails. If mediaCoverImage was
            // not found, the method returns without loading.
            requestManager.load(messageItem.mediaCoverUrl)
                .error(itemView.resources.getDrawable(R.drawable.error_load))
                .into(mediaCoverImage ?: return)
        }
    }

    /**
     * mediaContainer and mediaContent are looked up by the same id, so both refer to one view.
     */
    private fun initializeViews() {
        progressBar = itemView.findViewById(R.id.progressBar)
        mediaLoadError = itemView.findViewById(R.id.mediaLoadError)
        mediaCoverImage = itemView.findViewById(R.id.mediaCoverImage)
        volumeControl = itemView.findViewById(R.id.volumeIcon)
        mediaContainer = itemView.findViewById(R.id.media_content)
        message = itemView.findViewById(R.id.message)
        timeStamp = itemView.findViewById(R.id.timestamp)
        mediaContent = itemView.findViewById(R.id.media_content)
    }
}
