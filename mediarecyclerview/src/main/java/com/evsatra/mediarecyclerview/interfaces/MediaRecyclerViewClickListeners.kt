/*
 * Declares callbacks a host implements to receive taps: each feed item action passes an integer
 * item id, while message list taps pass nothing.
 */
package com.evsatra.mediarecyclerview.interfaces

class MediaRecyclerViewClickListeners {

    interface FeedItemClickListeners {
        /**
         * Only the id arrives, so the receiver must look up the tapped item itself.
         */
        fun onLikeButtonClicked(itemId: Int)
        fun onCommentButtonClicked(itemId: Int)
        fun onShareButtonClicked(itemId: Int)
        fun onProfileImageClicked(itemId: Int)
        fun onOwnerNameClicked(itemId: Int)
        fun onOwnerHandleClicked(itemId: Int)
    }

    interface MessageListItemClickListeners {
        fun onMessageListItemClicked()
    }
}
