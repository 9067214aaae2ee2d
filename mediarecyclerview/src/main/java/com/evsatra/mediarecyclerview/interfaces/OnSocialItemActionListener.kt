/*
 * Callback contract through which list items report like, comment, share, view, menu and deletion
 * actions by integer item id.
 */
package com.evsatra.mediarecyclerview.interfaces

import android.view.View

interface OnSocialItemActionListener {
  fun onLikeAction(itemId: Int)
  fun onCommentAction(itemId: Int)
  fun onShareAction(itemId: Int)
  fun onViewAction(itemId: Int)
  /**
   * Unlike the other callbacks, this one also receives a View along with the item id.
   */
  fun onVerticalMenuAction(itemId: Int, view: View)
  fun onMediaItemDeleted(itemId: Int)
}
