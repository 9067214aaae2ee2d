/*
 * Binds one comment to its row view: it looks up the child views, fills the text fields, loads the
 * optional cover image and the profile picture with Glide, and sends taps to an
 * OnItemViewActionListener keyed by the comment id. onBind drives the whole flow, and it must run
 * before any view field is read, since initializeViews is what fills them. The holder stores
 * itself as the item view's tag and turns off its own recycling.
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
import com.evsatra.mediarecyclerview.model.CommentItem
import com.evsatra.mediarecyclerview.util.DateTimeConverter

import de.hdodenhof.circleimageview.CircleImageView

class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  // Media Item
  var mediaContainer: FrameLayout? = null

  var requestManager: RequestManager? = null
  var mediaCoverImage: ImageView? = null

  // Comment Views
  private var header: RelativeLayout? = null
  private var comment: TextView? = null
  private var ownerName: TextView? = null
  private var ownerHandle: TextView? = null
  private var timeStamp: TextView? = null
  private var likeButton: ImageView? = null
  private var replyButton: ImageView? = null
  private var shareButton: ImageView? = null
  private var profileImage: CircleImageView? = null
  private var likeValue: TextView? = null
  private var replyValue: TextView? = null
  private var mediaLoadError: TextView? = null
  private var verticalMenu: ImageView? = null
  private var parent: View? = null

  // Media Players
  var volumeControl: ImageView? = null
  var progressBar: ProgressBar? = null

  private var itemViewActionListener: OnItemViewActionListener? = null

  fun onBind(
    commentItem: CommentItem,
    requestManager: RequestManager,
    viewActionListener: OnItemViewActionListener?,
  ) {
    // A non-recyclable holder is not handed back to the pool for reuse with another item while it
    // is in this state.
    this.setIsRecyclable(false)
    this.requestManager = requestManager
    this.itemViewActionListener = viewActionListener

    this.parent = itemView
    // With the holder as the tag, code that has only the row View can get back to this holder.
    parent?.tag = this
    // Views must be looked up before the values below are set, or every safe call would silently
    // do nothing.
    initializeViews()

    // Set UI values
    comment?.text = commentItem.comment

    ownerName?.text = commentItem.name

    ownerHandle?.text = commentItem.handle

    // The comment's timestamp is read as epoch milliseconds.
    timeStamp?.text = DateTimeConverter.getElapsedTime(commentItem.uploadDate.toLong())

    replyValue?.text = commentItem.replies.toString()

    likeValue?.text = commentItem.likes.toString()

    // Hide image container if image URL is empty
    if (commentItem.mediaCoverUrl == "") {
      mediaContainer?.visibility = View.GONE
      mediaLoadError?.visibility = View.GONE
      mediaContainer = null
    } else {
      // If the cover ImageView is missing, the elvis return leaves onBind here, so the profile
      // image, click listeners and like state are not set for this row.
      requestManager.load(commentItem.mediaCoverUrl)
        .error(itemView.resources.getDrawable(R.drawable.error_load))
        .into(mediaCoverImage ?: return)
    }

    // Load Profile Image
    requestManager.load(commentItem.profileImage)
      .error(itemView.resources.getDrawable(R.drawable.error_load))
      .into(profileImage ?: return)

    // Setup Click Listeners
    setOnClickListeners(commentItem.id)

    // Set State of Social Buttons
    setSocialButtons(commentItem)

  }

  /**
   * Every tap reports the same comment id; profile image, name and handle all go to onViewAction,
   * and the menu also passes the row view.
   */
  private fun setOnClickListeners(itemId: Int) {
    likeButton?.setOnClickListener {
      itemViewActionListener?.onLikeAction(itemId)
    }
    replyButton?.setOnClickListener {
      itemViewActionListener?.onReplyAction(itemId)
    }
    profileImage?.setOnClickListener {
      itemViewActionListener?.onViewAction(itemId)
    }
    ownerName?.setOnClickListener {
      itemViewActionListener?.onViewAction(itemId)
    }
    ownerHandle?.setOnClickListener {
      itemViewActionListener?.onViewAction(itemId)
    }
    verticalMenu?.setOnClickListener {
      itemViewActionListener?.onVerticalMenuAction(itemId, itemView)
    }
  }

  /**
   * Only a liked comment changes the icon; otherwise the drawable from the layout stays.
   */
  private fun setSocialButtons(commentItem: CommentItem) {
    if (commentItem.isLiked) {
      likeButton?.setImageDrawable(itemView.resources.getDrawable(R.drawable.baseline_thumb_up_white_24dp))
    }
  }

  /**
   * Runs findViewById on every bind, filling the public progressBar, mediaContainer,
   * mediaCoverImage and volumeControl fields along with the private ones.
   */
  private fun initializeViews() {
    header = itemView.findViewById(R.id.header_content)

    progressBar = itemView.findViewById(R.id.progressBar)
    mediaLoadError = itemView.findViewById(R.id.mediaLoadError)

    comment = itemView.findViewById(R.id.postStatus)

    mediaCoverImage = itemView.findViewById(R.id.mediaCoverImage)
    mediaContainer = itemView.findViewById(R.id.media)
    volumeControl = itemView.findViewById(R.id.volumeIcon)

    ownerName = itemView.findViewById(R.id.ownerName)
    ownerHandle = itemView.findViewById(R.id.ownerHandle)
    profileImage = itemView.findViewById(R.id.profile_image)
    timeStamp = itemView.findViewById(R.id.timestamp)
    likeButton = itemView.findViewById(R.id.like_button)
    shareButton = itemView.findViewById(R.id.share_button)
    replyButton = itemView.findViewById(R.id.reply_button)
    likeValue = itemView.findViewById(R.id.like_value)
    replyValue = itemView.findViewById(R.id.reply_value)
    verticalMenu = itemView.findViewById(R.id.vert_menu)

  }
}
