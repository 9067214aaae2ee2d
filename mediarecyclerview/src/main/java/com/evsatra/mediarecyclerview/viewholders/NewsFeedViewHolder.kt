/*
 * Binds one news-feed post to its row view: onBind first looks up every child view through
 * initializeViews, then fills text, counters, link and shared-from caption, loads the cover and
 * profile images with the supplied Glide RequestManager, wires click handlers and finally swaps
 * the like, comment and share icons. Each click handler forwards only the post id to the
 * OnItemViewActionListener, which decides what happens. The public fields mediaContainer,
 * mediaCoverImage, volumeControl and progressBar stay null until onBind has run, so other code may
 * read them only after binding.
 */
package com.evsatra.mediarecyclerview.viewholders

import android.annotation.SuppressLint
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
import com.evsatra.mediarecyclerview.model.NewsFeedItem
import com.evsatra.mediarecyclerview.util.DateTimeConverter
import de.hdodenhof.circleimageview.CircleImageView

class NewsFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set to null by onBind for a post with no cover URL, so code reading this field can tell a
     * text-only row from a media row.
     */
    var mediaContainer: FrameLayout? = null
    var requestManager: RequestManager? = null

    var mediaCoverImage: ImageView?              = null
    private var status: TextView?                = null
    private var ownerName: TextView?             = null
    private var ownerHandle: TextView?           = null
    private var timeStamp: TextView?             = null
    private var likeButton: ImageView?           = null
    private var commentButton: ImageView?        = null
    private var shareButton: ImageView?          = null
    private var profileImage: CircleImageView?   = null
    private var likeValue: TextView?             = null
    private var shareValue: TextView?            = null
    private var commentValue: TextView?          = null
    private var mediaLoadError: TextView?        = null
    private var verticalMenu: ImageView?         = null
    private var shareCaption: TextView?          = null
    private var linkText: TextView?          = null

    private var header: RelativeLayout? = null
    private var parent: View? = null
    var volumeControl: ImageView? = null
    var progressBar: ProgressBar? = null
    /**
     * May be null; then every click handler set in setOnClickListeners does nothing.
     */
    private var itemViewActionListener: OnItemViewActionListener? = null



    @SuppressLint("SetTextI18n")
    fun onBind(newsFeedItem: NewsFeedItem,
               requestManager: RequestManager,
               viewActionListener: OnItemViewActionListener?) {
        // Stops the RecyclerView from recycling this holder, so bound views are not handed to
        // another position.
        this.setIsRecyclable(false)
        this.requestManager = requestManager
        this.itemViewActionListener = viewActionListener
        parent = itemView
        // Makes the holder reachable from its item view through the view's tag.
        parent?.tag = this
        // Must run before any view is filled, because every view field is null until this lookup.
        initializeViews()


        // set News Feed Content
        status?.text = newsFeedItem.status
        ownerName?.text = newsFeedItem.creatorName
        ownerHandle?.text = newsFeedItem.creatorHandle
        timeStamp?.text = DateTimeConverter.getElapsedTime(newsFeedItem.uploadDate.toLong())
        commentValue?.text = newsFeedItem.comments.toString()
        likeValue?.text = newsFeedItem.likes.toString()
        shareValue?.text = newsFeedItem.shares.toString()
        linkText?.text = newsFeedItem.link

        // if the News Feed Content is a shared post, show the creators name
        if (newsFeedItem.sharedFrom.isNotEmpty()) {
            shareCaption?.text = "Shared from: ${newsFeedItem.sharedFrom}"
        }

        // if content has a link embedded, show the url
        if (newsFeedItem.link.isNotEmpty()) {
            linkText?.visibility = View.VISIBLE
            linkText?.text = newsFeedItem.link
        }


        // if no media, show text box only
        if (newsFeedItem.mediaCoverUrl == "") {
            mediaContainer?.visibility = View.GONE
            mediaLoadError?.visibility = View.GONE
            mediaContainer = null

        // if media exists, show it
        } else {
            // On a failed load Glide shows the error_load drawable in the cover image.
            requestManager.load(newsFeedItem.mediaCoverUrl)
                .error(itemView.resources.getDrawable(R.drawable.error_load))
                .into(mediaCoverImage ?: return)
        }
        requestManager.load(newsFeedItem.creatorProfileImage)
            .error(itemView.resources.getDrawable(R.drawable.error_load))
            .into(profileImage ?: return)

        setOnClickListeners(newsFeedItem.id)
        setSocialButtons(newsFeedItem)
    }



    /**
     * Each handler captures itemId; the profile image, owner name and owner handle all report
     * onViewAction, and the vertical menu also passes the row view.
     */
    private fun setOnClickListeners(itemId: Int) {
        likeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onLikeAction(itemId)
            }
        })

        commentButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onCommentAction(itemId)
            }
        })

        shareButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onShareAction(itemId)
            }
        })

        profileImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onViewAction(itemId)
            }
        })

        ownerName?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onViewAction(itemId)
            }
        })

        ownerHandle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onViewAction(itemId)
            }
        })

        verticalMenu?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onVerticalMenuAction(itemId, itemView)
            }
        })

        linkText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                itemViewActionListener?.onLinkClicked(itemId)
            }
        })
    }



    /**
     * Used to show already liked, commented, shared values previously set by user
     */
    private fun setSocialButtons(newsFeedItem: NewsFeedItem) {
        if (newsFeedItem.isLiked)
            likeButton?.setImageDrawable(itemView.resources.getDrawable(R.drawable.baseline_thumb_up_white_24dp))

        if (newsFeedItem.hasCommented)
            commentButton?.setImageDrawable(itemView.resources.getDrawable(R.drawable.baseline_comment_white_24dp))

        if (newsFeedItem.hasShared)
            shareButton?.setImageDrawable(itemView.resources.getDrawable(R.drawable.baseline_share_white_24dp))
    }



    /**
     * findViewById returns null for an id missing from the layout, and the safe calls in onBind
     * then skip that view.
     */
    private fun initializeViews() {
        header = itemView.findViewById(R.id.header_content)
        progressBar = itemView.findViewById(R.id.progressBar)
        mediaLoadError = itemView.findViewById(R.id.mediaLoadError)
        status = itemView.findViewById(R.id.postStatus)
        mediaCoverImage = itemView.findViewById(R.id.mediaCoverImage)
        mediaContainer = itemView.findViewById(R.id.media)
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
        verticalMenu = itemView.findViewById(R.id.vert_menu)
        shareCaption = itemView.findViewById(R.id.share_from)
        linkText = itemView.findViewById(R.id.linkBar)
    }
}
