/*
 * Declares the callbacks an implementer receives for per-item actions, each keyed by an Int item
 * id, plus scroll-edge notifications keyed by a list position and a search pick keyed by a user
 * id.
 */
package com.evsatra.mediarecyclerview.interfaces

import android.view.View

interface OnItemViewActionListener {

    fun onLikeAction(itemId: Int)

    fun onCommentAction(itemId: Int)

    fun onShareAction(itemId: Int)

    fun onViewAction(itemId: Int)

    /**
     * Unlike the other item callbacks, this one also receives the View that was acted on.
     */
    fun onVerticalMenuAction(itemId: Int, view: View)

    fun onMediaItemDeleted(itemId: Int)

    fun onBottomReached(position: Int)

    fun onTopReached(position: Int)

    fun onReplyAction(itemId: Int)

    fun onLinkClicked(itemId: Int)

    fun onMessageLongClicked(itemId: Int)

    fun onSearchItemClicked(userId: Int)
}
