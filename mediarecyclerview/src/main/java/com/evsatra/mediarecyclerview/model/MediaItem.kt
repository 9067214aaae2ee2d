package com.evsatra.mediarecyclerview.model

/**
 * The base of every item that MediaRecyclerAdapter shows; the adapter and MediaRecyclerView pick
 * the row and the video by the subclass. Items that carry an upload date override uploadDate.
 */
open class MediaItem {
    open val uploadDate: String
        get() = ""
}
