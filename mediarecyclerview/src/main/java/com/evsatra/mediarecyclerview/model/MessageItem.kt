package com.evsatra.mediarecyclerview.model

import com.google.gson.annotations.SerializedName

/**
 * One chat message. isSending marks a message that the app's user sent.
 */
data class MessageItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("timestamp")
    val timeStamp: String,
    @SerializedName("profileImage")
    val profileImage: String,
    @SerializedName("video_url")
    val videoUrl: String,
    @SerializedName("media_cover")
    val mediaCoverUrl: String,
    @SerializedName("is_sending")
    val isSending: Boolean
) : MediaItem()
