/*
 * Fills one feed row with a post's text, counts, images and click handlers. Each call to onBind
 * first stores the request manager and listener and tags the row view with this holder. It then
 * looks up every child view by id, writes the text fields, and hides the media area when there is
 * no cover URL. After that it loads the profile and cover images with Glide and finally wires the
 * click listeners and social icons. The public fields stay readable to any code that reaches this
 * holder through the row view's tag.
 */
package com.evsatra.mediarecyclerview.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.evsatra.mediarecyclerview.R
import com.evsatra.mediarecyclerview.model.MediaItem
import de.hdodenhof.circleimageview.CircleImageView

class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned in onBind before setOnClickListeners runs, so the click lambdas only ever see it
     * initialized.
     */
    private lateinit var feedItemClickListener: FeedItemClickListener
    var mediaCoverImage: ImageView? = null
    var mediaContainer: FrameLayout? = null

    var progressBar: ProgressBar? = null
    private var mediaLoadError: TextView? = null

    private var status: TextView? = null
    private var ownerName: TextView? = null
    private var ownerHandle: TextView? = null
    private var timeStamp: TextView? = null

    private var likeValue: TextView? = null
    private var shareValue: TextView? = null
    private var commentValue: TextView? = null

    // SOCIAL BUTTONS
    private var likeButton: ImageView? = null
    private var shareButton: ImageView? = null
    private var commentButton: ImageView? = null

    // THE USER'S PROFILE IMAGE
    private var profileImage: CircleImageView? = null

    private var parent: View? = null
    var requestManager: RequestManager? = null
    var volumeControl: ImageView? = null

    fun onBind(
        mediaItem: MediaItem,
        requestManager: RequestManager,
        feedItemClickListener: FeedItemClickListener
    ) {

        // Recycling is turned off because the steps below never undo their changes: a hidden
        // container or a swapped icon would otherwise carry over onto another post's row.
        setIsRecyclable(false)

        this.requestManager = requestManager

        this.feedItemClickListener = feedItemClickListener

        parent = itemView
        // The tag lets code that holds only the row view get back to this holder and its public
        // fields.
        parent?.tag = this

        // This must run before any field is used. Until then every view field is null, and each
        // safe call below would silently do nothing.
        initializeViews()

        status?.text = mediaItem.status
        ownerName?.text = mediaItem.creatorName
        ownerHandle?.text = mediaItem.creatorHandle
        // The date is shown as its raw toString output, with no formatting.
        timeStamp?.text = mediaItem.uploadDate.toString()

        commentValue?.text = mediaItem.comments.toString()
        likeValue?.text = mediaItem.likes.toString()
        shareValue?.text = mediaItem.shares.toString()

        // An empty cover URL marks a text-only post. The container is hidden, and videoUrl is
        // cleared on the same MediaItem the adapter's list holds. mediaContainer is nulled so
        // readers of the public field see no media area.
        if (mediaItem.mediaCoverUrl == "") {
            mediaContainer?.visibility = View.GONE
            mediaItem.videoUrl = ""
            mediaContainer = null
        }

        // If profile_image is missing, the `?: return` ends onBind here. That skips the cover
        // load, the click listeners and the social icons. The error_load drawable is shown when
        // the image fails to load.
        requestManager.load(mediaItem.creatorProfileImage)
            .error(
                itemView.resources
                    .getDrawable(R.drawable.error_load)
            ).into(profileImage ?: return)

        // This load still runs for posts whose container was just hidden. A missing
        // mediaCoverImage likewise ends onBind before the listeners are set.
        requestManager.load(mediaItem.mediaCoverUrl)
            .error(
                itemView.resources
                    .getDrawable(R.drawable.error_load)
            ).into(mediaCoverImage ?: return)

        setOnClickListeners(mediaItem.id)

        setSocialButtons(mediaItem)

    }

    /**
     * Each lambda captures the item's id, not the adapter position, so callbacks name the post
     * even if the list moves.
     */
    private fun setOnClickListeners(itemId: Int) {

        likeButton?.setOnClickListener {
            feedItemClickListener.onLikeButtonClicked(itemId)
        }

        commentButton?.setOnClickListener {
            feedItemClickListener.onCommentButtonClicked(itemId)
        }

        shareButton?.setOnClickListener {
            feedItemClickListener.onShareButtonClicked(itemId)
        }

        profileImage?.setOnClickListener {
            feedItemClickListener.onProfileImageClicked(itemId)
        }

        ownerHandle?.setOnClickListener {
            feedItemClickListener.onOwnerHandleClicked(itemId)
        }

        ownerName?.setOnClickListener {
            feedItemClickListener.onOwnerNameClicked(itemId)
        }

    }

    /**
     * Each icon only switches to its filled white version when the flag is true and is never
     * switched back. It relies on the row not being reused.
     */
    private fun setSocialButtons(mediaItem: MediaItem) {

        if (mediaItem.isLiked)
            likeButton?.setImageDrawable(
                itemView.resources
                    .getDrawable(R.drawable.baseline_thumb_up_white_24dp)
            )

        if (mediaItem.hasCommented)
            commentButton?.setImageDrawable(
                itemView.resources
                    .getDrawable(R.drawable.baseline_comment_white_24dp)
            )

        if (mediaItem.hasShared)
            shareButton?.setImageDrawable(
                itemView.resources
                    .getDrawable(R.drawable.baseline_share_white_24dp)
            )

    }

    /**
     * Ids come from the item_media layout. Any id not found leaves its field null, and every later
     * step on that field is skipped.
     */
    private fun initializeViews() {
        progressBar = itemView.findViewById(R.id.progressBar)
        mediaLoadError = itemView.findViewById(R.id.mediaLoadError)
        status = itemView.findViewById(R.id.postStatus)
        mediaCoverImage = itemView.findViewById(R.id.mediaCoverImage)
        mediaContainer = itemView.findViewById(R.id.mediaContainer)
        volumeControl = itemView.findViewById(R.id.volumeIcon)
        ownerName = itemView.findViewById(R.id.ownerName)
        ownerHandle = itemView.findViewById(R.id.ownerHandle)
        profileImage = itemView.findViewById(R.id.profile_image)
        timeStamp = itemView.findViewById(R.id.timestamp)
        likeButton = itemView.findViewById(R.id.like_button)
        shareButton = itemView.findViewById(R.id.share_button)
        commentButton = itemView.findViewById(R.id.comment_button)
        likeValue = itemView.findViewById(R.id.like_value)
        shareValue = itemView.findViewById(R.id.share_value)
        commentValue = itemView.findViewById(R.id.comment_value)
    }

    /**
     * Each callback receives the id of the MediaItem whose row was tapped.
     */
    interface FeedItemClickListener {

        fun onLikeButtonClicked(itemId: Int)
        fun onCommentButtonClicked(itemId: Int)
        fun onShareButtonClicked(itemId: Int)
        fun onProfileImageClicked(itemId: Int)
        fun onOwnerNameClicked(itemId: Int)
        fun onOwnerHandleClicked(itemId: Int)

    }

}
