/*
 * Binds one search result row: onBind looks up the four child views, makes the whole row
 * clickable, fills name, handle and bio, then loads the profile picture with the given Glide
 * RequestManager. A click reports the result's user id to the OnItemViewActionListener; with a
 * null listener clicks do nothing.
 */
package com.evsatra.mediarecyclerview.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.evsatra.mediarecyclerview.R
import com.evsatra.mediarecyclerview.interfaces.OnItemViewActionListener
import com.evsatra.mediarecyclerview.model.SearchItem

class SearchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var profileImage: ImageView? = null
    private var name: TextView? = null
    private var handle: TextView? = null
    private var bio: TextView? = null

    fun onBind(
        searchItem: SearchItem,
        requestManager: RequestManager,
        searchItemClickListener: OnItemViewActionListener?
    ) {
        initViews()
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Integer.valueOf turns userId into the Int that onSearchItemClicked takes.
                searchItemClickListener?.onSearchItemClicked(Integer.valueOf(searchItem.userId))
            }
        })
        name?.text = searchItem.name
        handle?.text = searchItem.handle
        bio?.text = searchItem.bio
        requestManager
            .load(searchItem.profileImage)
            .error(R.drawable.error_load)
            .into(profileImage ?: return)

    }

    private fun initViews() {
        profileImage = itemView.findViewById(R.id.search_profile_image)
        name = itemView.findViewById(R.id.search_name)
        handle = itemView.findViewById(R.id.search_handle)
        bio = itemView.findViewById(R.id.search_bio)
    }
}
