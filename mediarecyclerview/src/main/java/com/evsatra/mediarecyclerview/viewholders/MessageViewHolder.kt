/*
 * Binds one chat message into a row and shapes it against the message shown before it
 * (lastMessage). Sent messages are moved to the end side, get their own background and report long
 * clicks. Received messages show the sender's picture when the sender changes. A full date-time
 * replaces the elapsed time after an hour's gap. Media cover and profile pictures load through
 * Glide, and the public view fields are left set for code that works with this holder after
 * binding.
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
    var requestManager: RequestManager? = null
    var mediaContainer: FrameLayout? = null
    var mediaCoverImage: ImageView? = null
    var volumeControl: ImageView? = null
    var progressBar: ProgressBar? = null

    private var mediaLoadError: TextView? = null
    private var message: TextView? = null
    private var timeStamp: TextView? = null
    private var profileImage: CircleImageView? = null
    private var timestampView: RelativeLayout? = null
    private var parent: View? = null
    private var mediaContent: View? = null

    fun onBind(
        messageItem: MessageItem,
        lastMessage: MessageItem,
        requestManager: RequestManager,
        viewActions: OnItemViewActionListener?
    ) {
        // RecyclerView does not recycle this holder while the flag is false, so the one-way
        // visibility and layout-rule changes below never carry over to another message.
        setIsRecyclable(false)
        this.requestManager = requestManager
        parent = itemView

        parent?.tag = this
        initializeViews()

        message?.text = messageItem.message
        // An empty timestamp is skipped here and in the checks below, because toLong would throw
        // on it.
        if (messageItem.timeStamp != "") {
            timeStamp?.text = DateTimeConverter.getElapsedTime(messageItem.timeStamp.toLong())
        }

        if (messageItem.isSending) {
            //align message to the right
            val lp = message?.layoutParams as RelativeLayout.LayoutParams
            lp.addRule(RelativeLayout.ALIGN_PARENT_END)
            // A rule with anchor 0 carries no anchor, which removes any END_OF placement so that
            // ALIGN_PARENT_END alone decides the message's position.
            lp.addRule(RelativeLayout.END_OF, 0)
            // Layout margins are in pixels, so this is 8 px, not 8 dp.
            lp.marginEnd = 8
            message?.layoutParams = lp

            //align image to the right
            val mclp = mediaContent?.layoutParams as RelativeLayout.LayoutParams
            mclp.addRule(RelativeLayout.ALIGN_PARENT_END)
            mediaContent?.layoutParams = mclp

            // Long clicks are reported only for sent messages, with the message id, and are always
            // consumed by returning true.
            message?.setOnLongClickListener { viewActions?.onMessageLongClicked(messageItem.id) ; true }
            mediaContent?.setOnLongClickListener { viewActions?.onMessageLongClicked(messageItem.id) ; true }

            // change color of message container
            message?.background = parent?.context?.getDrawable(R.drawable.message_container_app)
        } else if (lastMessage.userId != messageItem.userId || lastMessage.userId == "") {
            // The picture is shown for the first message of a run from one sender, for example
            // when the previous message came from "b" and this one from "c", or when the previous
            // message has an empty userId.
            profileImage?.visibility = View.VISIBLE
        }

        //show timeStamp every hour
        if (messageItem.timeStamp != "" && (lastMessage.timeStamp == "" || DateTimeConverter.isDifferenceGreaterThanOneHour(lastMessage.timeStamp.toLong(), messageItem.timeStamp.toLong()))) {
            // Shows the full date-time instead of the elapsed time when the previous message has
            // no timestamp or more than an hour has passed since it; a message without a
            // timestamp shows neither.
            val ts = DateTimeConverter.convertToDateTime(messageItem.timeStamp.toLong())
            timeStamp?.text = ts
            timeStamp?.visibility = View.VISIBLE
        }

        if (messageItem.message == "") {
            message?.visibility = View.GONE
        }

        // Without a cover URL, every media view is hidden, and mediaContainer is cleared, so
        // callers reading that field get null for text-only rows.
        if (messageItem.mediaCoverUrl == "") {
            mediaContent?.visibility = View.GONE
            mediaContainer?.visibility = View.GONE
            mediaLoadError?.visibility = View.GONE
            // mediaContainer and mediaContent are found by the same id, so hiding either one hides
            // the same view.
            mediaContainer = null
        } else {        //Setting the mediaCoverImageView
            // If mediaCoverImage is missing, onBind returns here, which skips the profile picture
            // and the timestamp bar below.
            requestManager
                .load(messageItem.mediaCoverUrl)
                .error(itemView.resources.getDrawable(R.drawable.error_load))
                .into(mediaCoverImage ?: return)
        }

        //Setting the profileImageView
        if (messageItem.profileImage != "") {
            // A failed load shows the default user drawable; a missing profileImage view returns
            // early and leaves the timestamp bar hidden.
            requestManager
                .load(messageItem.profileImage)
                .error(itemView.resources.getDrawable(R.drawable.defaultuser))
                .into(profileImage ?: return)
        }

        // The timestamp bar appears only for messages that carry a timestamp.
        if (messageItem.timeStamp != "") {
            timestampView?.visibility = View.VISIBLE
        }
    }

    private fun initializeViews() {
        progressBar = itemView.findViewById(R.id.progressBar)
        mediaLoadError = itemView.findViewById(R.id.mediaLoadError)
        mediaCoverImage = itemView.findViewById(R.id.mediaCoverImage)
        volumeControl = itemView.findViewById(R.id.volumeIcon)
        mediaContainer = itemView.findViewById(R.id.media_content)

        message = itemView.findViewById(R.id.message)
        timeStamp = itemView.findViewById(R.id.timestamp_message)
        mediaContent = itemView.findViewById(R.id.media_content)
        profileImage = itemView.findViewById(R.id.message_profile_image)
        timestampView = itemView.findViewById(R.id.timestamp_view)
    }
}
