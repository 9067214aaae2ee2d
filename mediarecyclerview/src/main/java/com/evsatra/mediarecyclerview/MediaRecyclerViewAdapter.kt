/*
 * Shows a mixed list of message, news feed, message list, comment and search items in a
 * RecyclerView, each with its own layout and view holder. getItemViewType maps an item's class to
 * an integer code, onCreateViewHolder inflates the layout for that code, and onBindViewHolder
 * casts the holder back and hands it the item, the Glide RequestManager and the optional listener.
 * The listener also hears when the first or last row is bound and when an item is deleted.
 * deleteItem and undoDelete share the remembered last deletion, and setUserId should run before
 * message list rows are bound.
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
import com.evsatra.mediarecyclerview.model.SearchItem
import com.evsatra.mediarecyclerview.viewholders.CommentViewHolder
import com.evsatra.mediarecyclerview.viewholders.MessageListViewHolder
import com.evsatra.mediarecyclerview.viewholders.MessageViewHolder
import com.evsatra.mediarecyclerview.viewholders.NewsFeedViewHolder
import com.evsatra.mediarecyclerview.viewholders.SearchItemViewHolder

/**
 * View type codes, shared by getItemViewType and onCreateViewHolder; ITEM_NONE has no layout, so
 * onCreateViewHolder throws for it.
 */
private const val MESSAGE_ITEM = 100
private const val NEWS_FEED_ITEM = 101
private const val MESSAGE_LIST_ITEM = 102
private const val COMMENT_ITEM = 103
private const val SEARCH_ITEM = 104
private const val ITEM_NONE = 105

/**
 * mediaObjects is kept by reference, not copied, so deleteItem and undoDelete change the caller's
 * list in place.
 */
class MediaRecyclerAdapter(
        private var mediaObjects: MutableList<MediaItem>, private val requestManager: RequestManager, private var itemViewActionListener: OnItemViewActionListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only the latest deletion is remembered; a second deleteItem overwrites it, so undoDelete
     * restores only that one, and only once.
     */
    private var recentlyDeletedItem: MediaItem? = null
    private var recentlyDeletedItemPosition: Int? = null
    /**
     * Stays empty until setUserId is called, and is read only when binding MessageListItem rows.
     */
    private var userId = ""

    /**
     * RecyclerView passes the code that getItemViewType returned, so a NewsFeedItem gets 101 and a
     * NewsFeedViewHolder inflated from news_feed_item. This pairing is what lets the casts in
     * onBindViewHolder succeed.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            MESSAGE_ITEM -> {
                //create using message_item.xml
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.message_item, viewGroup, false)
                viewHolder = MessageViewHolder(view)
            }
            NEWS_FEED_ITEM -> {
                //create using news_feed_item.xml
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.news_feed_item, viewGroup, false)
                viewHolder = NewsFeedViewHolder(view)
            }
            MESSAGE_LIST_ITEM -> {
                //create using message_list_item.xml
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.message_list_item, viewGroup, false)
                viewHolder = MessageListViewHolder(view)
            }
            COMMENT_ITEM -> {
                //create using comment_item.xml
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.comment_item, viewGroup, false)
                viewHolder = CommentViewHolder(view)
            }
            SEARCH_ITEM -> {
                //create using search_item.xml
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.search_item, viewGroup, false)
                viewHolder = SearchItemViewHolder(view)
            }
            else ->
                throw RuntimeException("unsupported type")
        }
        return viewHolder
    }

    /**
     *
     * @param viewHolder
     * @param position
     * Provided position of item, and set the values based on type of view holder (cast viewHolder):
     * 1) MessageViewHolder
     * 2) CommentViewHolder
     * 3) NewsFeedViewHolder
     * 4) MessageListViewHolder
     * 5) SearchItemViewHolder
     * call onBind() in each of the view holders to set field values
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder previous message, with id 0, empty strings and false, used when there is no
        // preceding MessageItem.
        var lastMessage = MessageItem(0, "", "", "", "", "", "", false)
        // A when takes only the first matching branch. In a one-item list, position 0 reports only
        // onTopReached, never onBottomReached. In a five-item list, binding position 4 calls
        // onBottomReached(4).
        when (position) {
            0 -> {
                itemViewActionListener?.onTopReached(position)
            }
            mediaObjects.size - 1 -> {
                itemViewActionListener?.onBottomReached(position)
            }
        }
        when (val item = mediaObjects[position]) {
            is MessageItem -> {
                // From position 1 on, a previous MessageItem becomes lastMessage; position 0, or a
                // row after another kind of item, keeps the placeholder.
                if (position > 0) {
                    lastMessage = mediaObjects[position - 1] as? MessageItem ?: lastMessage
                }
                (viewHolder as MessageViewHolder).onBind(item, lastMessage, requestManager, itemViewActionListener)
            }
            is CommentItem -> (viewHolder as CommentViewHolder).onBind(item,
                    requestManager, itemViewActionListener)
            is NewsFeedItem -> (viewHolder as NewsFeedViewHolder).onBind(item,
                    requestManager, itemViewActionListener)
            is MessageListItem -> (viewHolder as MessageListViewHolder).onBind(item,
                    requestManager, userId, itemViewActionListener)
            is SearchItem -> (viewHolder as SearchItemViewHolder).onBind(item,
                    requestManager, itemViewActionListener)
            else -> {
                // getItemViewType has already given such an item ITEM_NONE, so onCreateViewHolder
                // would normally have thrown before this point.
                throw RuntimeException("type not allowed")
            }
        }
    }

    /**
     * Determine type of object at position
     * @param position
     * @return int
     */
    override fun getItemViewType(position: Int): Int {
        return when (mediaObjects[position]) {
            is NewsFeedItem -> NEWS_FEED_ITEM
            is CommentItem -> COMMENT_ITEM
            is MessageItem -> MESSAGE_ITEM
            is MessageListItem -> MESSAGE_LIST_ITEM
            is SearchItem -> SEARCH_ITEM
            else -> ITEM_NONE
        }
    }

    override fun getItemCount(): Int {
        return mediaObjects.size
    }

    /**
     * The new list replaces the old one, and every row is rebound. A deletion remembered from the
     * old list stays, so a later undoDelete inserts it into this list.
     */
    fun updateMediaObjects(mediaObjects: ArrayList<MediaItem>) {
        this.mediaObjects = mediaObjects
        notifyDataSetChanged()
    }

    fun deleteItem(position: Int) {
        // The item and its index are saved before removal so undoDelete can reinsert it at the
        // same place. Deleting position 2 of five items leaves four, and undo puts it back at 2.
        recentlyDeletedItem = mediaObjects[position]
        recentlyDeletedItemPosition = position
        if (recentlyDeletedItem != null) {
            // The list must shrink before notifyItemRemoved, because RecyclerView reads
            // getItemCount when it applies the change.
            mediaObjects.removeAt(position)
            notifyItemRemoved(position)
            // A search result's id is its userId, as its row reports it.
            itemViewActionListener?.onMediaItemDeleted(when (val item = recentlyDeletedItem) {
                is MessageItem -> item.id
                is NewsFeedItem -> item.id
                is CommentItem -> item.id
                is SearchItem -> Integer.valueOf(item.userId)
                else -> (item as MessageListItem).id
            })
        }
    }

    fun undoDelete() {
        // The position is never cleared, so the null item alone makes a second call do nothing.
        // mediaObjects.add throws IndexOutOfBoundsException if the list has since shrunk below the
        // saved position.
        recentlyDeletedItemPosition?.let { position ->
            recentlyDeletedItem?.let { item ->
                mediaObjects.add(position, item)
                notifyItemInserted(position)
                recentlyDeletedItem = null
            }
        }
    }

    /**
     * Rows that are already bound keep the old value until they are rebound, because nothing is
     * notified here.
     */
    fun setUserId(userId: String) {
        this.userId = userId
    }


}
