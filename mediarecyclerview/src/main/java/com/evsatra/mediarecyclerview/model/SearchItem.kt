/*
 * A user profile that Gson builds from JSON via the SerializedName keys; as a MediaItem subtype it
 * can sit in the same list as other item kinds.
 */
package com.evsatra.mediarecyclerview.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key postCount fills the posts property; every other key matches its property name.
 */
data class SearchItem(
  @SerializedName("userId")
  val userId: String,

  @SerializedName("name")
  val name: String,

  @SerializedName("handle")
  val handle: String,

  @SerializedName("email")
  val email: String,

  @SerializedName("profileImage")
  val profileImage: String,

  @SerializedName("headerImage")
  val headerImage: String,

  @SerializedName("bio")
  val bio: String,

  @SerializedName("followers")
  val followers: Int,

  @SerializedName("following")
  val following: Int,

  @SerializedName("postCount")
  val posts: Int,

  @SerializedName("isFollowing")
  val isFollowing: Boolean

) : MediaItem()
