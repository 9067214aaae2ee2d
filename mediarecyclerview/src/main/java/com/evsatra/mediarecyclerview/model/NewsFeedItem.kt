/*
 * Holds one news-feed post that Gson fills from JSON, mapping each listed JSON key, whether
 * snake_case or camelCase, to a property, and exposes the post as a MediaItem.
 */
package com.evsatra.mediarecyclerview.model

import com.google.gson.annotations.SerializedName

/**
 * uploadDate overrides a MediaItem member but is read from the "timestamp" key. The counters and
 * flags are var so they can change in place, and because they are constructor properties, any such
 * change also changes equals and hashCode.
 */
data class NewsFeedItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("timestamp")
    override val uploadDate: String,
    @SerializedName("creatorName")
    val creatorName: String,
    @SerializedName("creatorHandle")
    val creatorHandle: String,
    @SerializedName("creatorProfileImage")
    val creatorProfileImage: String,
    @SerializedName("likes")
    var likes: Int,
    @SerializedName("comments")
    var comments: Int,
    @SerializedName("shares")
    var shares: Int,
    @SerializedName("video_url")
    val videoUrl: String,
    @SerializedName("media_cover")
    val mediaCoverUrl: String,
    @SerializedName("is_liked")
    var isLiked: Boolean,
    @SerializedName("has_commented")
    var hasCommented: Boolean,
    @SerializedName("has_shared")
    var hasShared: Boolean,
    @SerializedName("clout_score")
    var cloutScore: String,
    @SerializedName("shared_from")
    var sharedFrom: String,
    @SerializedName("link")
    var link: String
) : MediaItem()
