/*
 * Holds one message entry that Gson fills from JSON, with each property bound to its JSON key and
 * the class extending MediaItem.
 */
package com.evsatra.mediarecyclerview.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "timestamp" fills timeStamp, and isMedia and isRead are kept as integers.
 */
data class MessageListItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("profileImage")
    val profileImage: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("timestamp")
    val timeStamp: String,
    @SerializedName("isMedia")
    val isMedia: Int,
    @SerializedName("isRead")
    val isRead: Int
) : MediaItem()
