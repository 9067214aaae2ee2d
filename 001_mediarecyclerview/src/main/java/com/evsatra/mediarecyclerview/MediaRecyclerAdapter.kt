/*
 * Adapts a mutable list of MediaItem objects to a RecyclerView with four row kinds: messages, news
 * feed entries, message lists and comments. getItemViewType maps each item's class to a numeric
 * code, onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts holder
 * and item back to the same pair, handing them the shared Glide RequestManager and the optional
 * listener. Binding also tells the listener when the first or last row is bound. deleteItem
 * remembers the removed item and position so undoDelete can reinsert it once.
 */
package com.evsatra.mediarecyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.evsatra.mediarecyclerview.interfaces.OnItemViewActionListener
import com.evsatra.mediarecyclerview.model.CommentItem
import com.evsatra.mediarecyclerview.model.MediaItem
import com.evsatra.mediarecyclerview.model.MessageItem
import com.evsatra.mediarecyclerview.model.MessageListItem
import com.evsatra.mediarecyclerview.model.NewsFeedItem
import com.evsatra.mediarecyclerview.viewholders.CommentViewHolder
import com.evsatra.mediarecyclerview.viewholders.MessageListViewHolder
import com.evsatra.mediarecyclerview.viewholders.MessageViewHolder
import com.evsatra.mediarecyclerview.viewholders.NewsFeedViewHolder

/**
 * mediaObjects is held by reference, so deleteItem and undoDelete also change the list the caller
 * passed in.
 */
class MediaRecyclerAdapter(
    private var mediaObjects: MutableList<MediaItem>,
    private val requestManager: RequestManager,
    private var itemViewActionListener: OnItemViewActionListener? = null

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * deleteItem fills these and undoDelete reads them; a second delete overwrites both, so only
     * the latest removal can be undone.
     */
    private var recentlyDeletedItem: MediaItem? = null
    private var recentlyDeletedItemPosition: Int? = null

    // View types: 100 message, 101 news feed, 102 message list, 103 comment
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The codes must match getItemViewType; 104, which it returns for any other MediaItem
        // subtype, falls through to the exception.
        return when(viewType){
            100 -> MessageViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.message_item, viewGroup, false)
            )
            101 -> NewsFeedViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.news_feed_item, viewGroup, false)
            )
            102 -> MessageListViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.message_list_item, viewGroup, false)
            )

            103 -> CommentViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.comment_item, viewGroup, false)
            )

            else -> {
                throw RuntimeException("unsupported type")
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // Placeholder previous message with empty userId and timeStamp; given to
        // MessageViewHolder, it makes the profile image show and skips the one-hour timestamp
        // check.
        var lastMessage = MessageItem(
            0,
            "",
            "",
            "",
            "",
            "",
            "",
            false
        )

        // Fires on every bind, including rebinds while scrolling. With one item, position 0 is
        // also the last, but the else-if means only onTopReached runs; with three items, binding
        // position 2 calls onBottomReached(2).
        if(position == 0){
            itemViewActionListener?.onTopReached(position)
        }else if(position == mediaObjects.size -1){
            itemViewActionListener?.onBottomReached(position)
        }

        when(mediaObjects[position]) {
            is MessageItem -> {

                // Position 0, or a row after another kind of item, keeps the placeholder; from
                // position 1 on, a preceding MessageItem is the last message.
                if(position > 0)
                    lastMessage = mediaObjects[position -1] as? MessageItem ?: lastMessage
                (viewHolder as MessageViewHolder).onBind(
                    mediaObjects[position] as MessageItem,
                    lastMessage,
                    requestManager,
                    itemViewActionListener
                )
            }

            is CommentItem -> {
                (viewHolder as CommentViewHolder).onBind(
                    mediaObjects[position] as CommentItem,
                    requestManager,
                    itemViewActionListener
                )
            }

            is NewsFeedItem -> {
                (viewHolder as NewsFeedViewHolder).onBind(
                    mediaObjects[position] as NewsFeedItem,
                    requestManager,
                    itemViewActionListener
                )
            }

            is MessageListItem -> {
                (viewHolder as MessageListViewHolder).onBind(
                    mediaObjects[position] as MessageListItem,
                    requestManager,
                    itemViewActionListener
                )
            }

            else -> {
                throw RuntimeException("type not allowed")
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(mediaObjects[position]){

            is NewsFeedItem ->101

            is CommentItem ->103

            is MessageItem ->100

            is MessageListItem ->102

            else -> 104


        }
    }

    override fun getItemCount(): Int {
        return mediaObjects.size
    }

    /**
     * Swaps the held list for the argument and rebinds every row, since no per-item change is
     * computed.
     */
    fun updateMediaObjects(mediaObjects: ArrayList<MediaItem>) {
        this.mediaObjects = mediaObjects
        notifyDataSetChanged()
    }

    /**
     * Removes the item at position and reports its id.
     */
    fun deleteItem(position: Int) {
        // The item and its index are saved before removal so undoDelete can put it back at the
        // same index.
        recentlyDeletedItem = mediaObjects[position]
        recentlyDeletedItemPosition = position
        mediaObjects.removeAt(position)
        notifyItemRemoved(position)
        // The id is read per concrete type; any item that is not one of the first three is cast to
        // MessageListItem.
        itemViewActionListener?.onMediaItemDeleted(when (val item = recentlyDeletedItem) {
            is MessageItem -> item.id
            is NewsFeedItem -> item.id
            is CommentItem -> item.id
            else -> (item as MessageListItem).id
        })
    }

    fun undoDelete() {
        // Returns without changes if nothing was deleted or the undo already ran; e.g. deleting
        // position 2 and then undoing reinserts the item at 2 and notifies that insertion.
        mediaObjects.add(recentlyDeletedItemPosition ?: return, recentlyDeletedItem ?: return)
        notifyItemInserted(recentlyDeletedItemPosition ?: return);
        // The deletion is undone once only.
        recentlyDeletedItem = null
    }
}
