package com.evsatra.mediarecyclerview.interfaces

import android.view.View

interface OnItemViewActionListener {

    fun onLikeAction(position: Int)

    fun onCommentAction(position: Int)

    fun onShareAction(position: Int)

    fun onViewAction(position: Int)

    fun onVerticalMenuAction(position: Int, view: View)

    fun onMediaItemDeleted(position: Int)

    /**
     * Sent from binding, so it fires on every rebind of the first or last row.
     */
    fun onBottomReached(position: Int)

    fun onTopReached(position: Int)

    fun onReplyAction(position: Int)

    fun onLinkClicked(position: Int)

    fun onMessageLongClicked(position: Int)

    fun onSearchItemClicked(position: Int)
}
