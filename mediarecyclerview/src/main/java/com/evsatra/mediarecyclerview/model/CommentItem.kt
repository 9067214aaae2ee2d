/*
 * Models one comment as a MediaItem, with Gson filling each field from the JSON key named in its
 * SerializedName annotation, so renaming a Kotlin property does not change which key it reads.
 */
package com.evsatra.mediarecyclerview.model

import com.google.gson.annotations.SerializedName

/**
 * uploadDate overrides a MediaItem member but reads the JSON key timestamp. likes, replies,
 * isLiked and hasReplied are var, so they can be reassigned after parsing. Being a data class,
 * equals and hashCode cover all fifteen constructor properties, so changing likes also changes the
 * hash.
 */
data class CommentItem(@SerializedName("id") val id: Int,
                       @SerializedName("parentId") val parentId: Int,
                       @SerializedName("childId") val childId: Int,
                       @SerializedName("userId") val userId: String,
                       @SerializedName("comment") val comment: String,
                       @SerializedName("timestamp") override val uploadDate: String,
                       @SerializedName("name") val name: String,
                       @SerializedName("handle") val handle: String,
                       @SerializedName("profileImage") val profileImage: String,
                       @SerializedName("likes") var likes: Int,
                       @SerializedName("replies") var replies: Int,
                       @SerializedName("video_url") val videoUrl: String,
                       @SerializedName("media_cover") val mediaCoverUrl: String,
                       @SerializedName("is_liked") var isLiked: Boolean,
                       @SerializedName("has_replied") var hasReplied: Boolean) : MediaItem()
