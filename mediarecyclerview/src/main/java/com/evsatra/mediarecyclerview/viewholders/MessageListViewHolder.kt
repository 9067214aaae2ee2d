/*
 * Binds one conversation summary into a list row: it looks up the row's views, fills in name,
 * message text and elapsed time, and loads the profile picture through the given Glide
 * RequestManager. The message is drawn bold italic when it is unread and came from someone other
 * than userId. A click reports the item's id to the optional listener.
 */
package com.evsatra.mediarecyclerview.viewholders

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evsatra.mediarecyclerview.R
import com.evsatra.mediarecyclerview.interfaces.OnItemViewActionListener
import com.evsatra.mediarecyclerview.model.MessageListItem
import com.evsatra.mediarecyclerview.util.DateTimeConverter
import com.bumptech.glide.RequestManager
import de.hdodenhof.circleimageview.CircleImageView

class MessageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var profileImage: CircleImageView? = null
    private var name: TextView? = null
    private var handle: TextView? = null
    private var message: TextView? = null
    private var timeStamp: TextView? = null

    fun onBind(
        messageListItem: MessageListItem,
        requestManager: RequestManager,
        userId: String,
        itemViewActionListener: OnItemViewActionListener?
    ) {
        // Creating a reference to this ViewHolder on its view
        itemView.tag = this
        // Views are looked up again on every bind, so the fields always point at this row's
        // current layout before they are written.
        initializeViews()

        name?.text = messageListItem.name
        message?.text = messageListItem.message
        // timeStamp must be a numeric string, because toLong throws on anything else, including an
        // empty value.
        timeStamp?.text = DateTimeConverter.getElapsedTime(messageListItem.timeStamp.toLong())

        // For example, viewer "a", sender "b" and isRead 0 give bold italic, while isRead 1 or
        // sender "a" gives normal; the else branch resets the style so a reused row does not keep
        // bold text from an earlier item.
        if (userId != messageListItem.userId && messageListItem.isRead == 0) {
            message?.typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
        } else {
            message?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        //Setting the profile profileImageView
        requestManager
            .load(messageListItem.profileImage)
            .error(itemView.resources.getDrawable(R.drawable.error_load))
            .into(profileImage ?: return)

        // This line is reached only when profileImage was found, since the Glide call above
        // returns from onBind otherwise; a null listener makes clicks do nothing.
        itemView.setOnClickListener {
            itemViewActionListener?.onViewAction(messageListItem.id)
        }
    }

    private fun initializeViews() {
        profileImage = itemView.findViewById(R.id.ml_profile_image)
        name = itemView.findViewById(R.id.ml_name)
        handle = itemView.findViewById(R.id.ml_handle)
        message = itemView.findViewById(R.id.ml_message)
        timeStamp = itemView.findViewById(R.id.ml_timestamp)
    }
}
