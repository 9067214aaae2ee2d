/*
 * Binds one MessageItem into a chat-style row, choosing the layout from the message and the item
 * bound just before it. onBind first looks up the child views, then sets the text and elapsed
 * time. Sent messages are aligned to the end and get long-click listeners, while a received
 * message shows the sender's image when the sender changes. The time label switches to an absolute
 * date after a gap of over an hour. Empty text or media hides those views, and Glide loads the
 * cover and profile images with fallback drawables.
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
import de.hdodenhof.circleimageview.CircleImageView

class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var parent: View? = null
    var requestManager: RequestManager? = null

    private var profileImage: CircleImageView? = null
    private var message: TextView? = null
    private var mediaLoadError: TextView? = null
    private var timeStamp: TextView? = null
    var mediaContainer: FrameLayout? = null
    private var mediaContent: View? = null

    var progressBar: ProgressBar? = null
    var mediaCoverImage: ImageView?= null
    var volumeControl: ImageView?= null
    private var timestampView: RelativeLayout? = null

    fun onBind(messageItem: MessageItem, lastMessage: MessageItem, requestManager: RequestManager, viewActions: OnItemViewActionListener? ) {
        // Binding only adds layout rules and sets visibility without resetting them, so the holder
        // is marked non-recyclable and is never handed another item.
        this.isRecyclable  = false
        this.requestManager = requestManager
        this.parent = itemView
        // Lets code that holds the row view reach this holder.
        parent?.tag = this
        initializeViews()

        message?.text = messageItem.message
        if(messageItem.timeStamp != ""){
            // timeStamp must parse as a Long; it becomes the elapsed-time text unless the one-hour
            // check below replaces it.
            timeStamp?.text = DateTimeConverter.getElapsedTime(messageItem.timeStamp.toLong())
        }
        if(messageItem.isSending){
            // These margins are in pixels: 64 before the bubble and 8 after it. Only sent messages
            // get end alignment and the long-click listeners.
            var params = message?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            params.marginStart = 64
            params.marginEnd = 8
            message?.layoutParams = params
            params = mediaContent?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            mediaContent?.layoutParams = params

            message?.setOnLongClickListener(
                MessageLongClickListener(
                    viewActions,
                    messageItem = messageItem
                )
            )

            mediaContent?.setOnLongClickListener(
                MediaLongClickListener(
                    viewActions,
                    messageItem = messageItem
                )
            )

            message?.background = parent?.context?.getDrawable(R.drawable.message_container_app)

        }else if(lastMessage.userId != messageItem.userId || lastMessage.userId == ""){
            profileImage?.visibility = View.VISIBLE
        }

        // Over an hour since the previous message, the label shows this message's absolute time
        // instead of the elapsed time.
        if(lastMessage.timeStamp != "" && messageItem.timeStamp != ""){
            if(DateTimeConverter.isDifferenceGreaterThanOneHour(lastMessage.timeStamp.toLong(),messageItem.timeStamp.toLong())){
                val ts = DateTimeConverter.convertToDateTime(messageItem.timeStamp.toLong())
                timeStamp?.text = ts
                timeStamp?.visibility = View.VISIBLE
            }
        }



        if(messageItem.message == ""){
            message?.visibility = View.GONE
        }

        // A missing cover URL hides the media views and clears mediaContainer, which
        // initializeViews looks up again on the next bind.
        if(messageItem.mediaCoverUrl == "") {
            mediaContent?.visibility = View.GONE
            mediaContainer?.visibility = View.GONE
            mediaLoadError?.visibility = View.GONE
            mediaContainer = null
        }else{

            requestManager
                .load(messageItem.mediaCoverUrl)
                .error(itemView.resources.getDrawable(R.drawable.error_load))
                .into(mediaCoverImage ?: return)
        }

        if(messageItem.profileImage != ""){
            requestManager
                .load(messageItem.profileImage)
                .error(itemView.resources.getDrawable(R.drawable.defaultuser))
                .into(profileImage ?: return)
        }

        if(messageItem.timeStamp != ""){
            timestampView?.visibility = View.VISIBLE
        }

    }

    private fun initializeViews() {
        progressBar = itemView.findViewById(R.id.progressBar)
        mediaLoadError = itemView.findViewById(R.id.mediaLoadError)
        mediaCoverImage = itemView.findViewById(R.id.mediaCoverImage)
        volumeControl = itemView.findViewById(R.id.volumeIcon)
        // mediaContainer and mediaContent both resolve R.id.media_content: one is typed as
        // FrameLayout for visibility, the other as a plain View for layout params and long clicks.
        mediaContainer = itemView.findViewById(R.id.media_content)
        message = itemView.findViewById(R.id.message)
        timeStamp = itemView.findViewById(R.id.timestamp_message)
        mediaContent = itemView.findViewById(R.id.media_content)
        profileImage = itemView.findViewById(R.id.message_profile_image)
        timestampView = itemView.findViewById(R.id.timestamp_view)
    }
}
