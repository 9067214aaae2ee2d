/*
 * Builds a demo screen: it writes a PNG and a clip into the cache directory, then fills a
 * MediaRecyclerView with one row of each item type. The items list, the adapter's listener and the
 * view are wired in onCreate, so the list and items fields are only usable after onCreate has run.
 * Every listener callback just prints a line, which makes user actions visible in the console.
 */
package com.evsatra.mediarecyclerview.example

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.evsatra.mediarecyclerview.MediaRecyclerAdapter
import com.evsatra.mediarecyclerview.MediaRecyclerView
import com.evsatra.mediarecyclerview.interfaces.OnItemViewActionListener
import com.evsatra.mediarecyclerview.model.CommentItem
import com.evsatra.mediarecyclerview.model.MediaItem
import com.evsatra.mediarecyclerview.model.MessageItem
import com.evsatra.mediarecyclerview.model.MessageListItem
import com.evsatra.mediarecyclerview.model.NewsFeedItem
import com.evsatra.mediarecyclerview.model.SearchItem
import com.evsatra.mediarecyclerview.wav
import java.io.File

/** The library's example: a MediaRecyclerView over rows of every kind, one of them with a short video. */
class ExampleActivity : Activity() {
    /**
     * Lateinit, and set only in onCreate. Reading it before the activity is created throws
     * UninitializedPropertyAccessException, which is why RunExample reads it only after setup().
     */
    lateinit var list: MediaRecyclerView
    /**
     * This is the same ArrayList instance that is handed to both the adapter and
     * list.mediaObjects.
     */
    lateinit var items: ArrayList<MediaItem>

    /**
     * Every callback forwards to log, so each one prints "listener: <what> <number>". For example,
     * liking item 1 prints "listener: like 1".
     */
    private val listener = object : OnItemViewActionListener {
        private fun log(what: String, id: Int) = println("listener: $what $id")
        override fun onLikeAction(itemId: Int) = log("like", itemId)
        override fun onCommentAction(itemId: Int) = log("comment", itemId)
        override fun onShareAction(itemId: Int) = log("share", itemId)
        override fun onViewAction(itemId: Int) = log("view", itemId)
        override fun onVerticalMenuAction(itemId: Int, view: View) = log("menu", itemId)
        override fun onMediaItemDeleted(itemId: Int) = log("deleted", itemId)
        // The number printed here is an adapter position, not an item id. The same is true for
        // onTopReached.
        override fun onBottomReached(position: Int) = log("bottom reached at", position)
        override fun onTopReached(position: Int) = log("top reached at", position)
        override fun onReplyAction(itemId: Int) = log("reply", itemId)
        override fun onLinkClicked(itemId: Int) = log("link", itemId)
        override fun onMessageLongClicked(itemId: Int) = log("message long click", itemId)
        override fun onSearchItemClicked(userId: Int) = log("search result", userId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The clip that wav writes is used as the news-feed item's media, which is the only media
        // row in the list.
        val video = wav(cacheDir, "clip.wav", 2000)
        val image = File(cacheDir, "image.png")
        // The stream is closed by use after a 48x48 ARGB bitmap has been compressed to PNG at
        // quality 100.
        image.outputStream().use { Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picture = "file://" + image.absolutePath
        // One hour is 60 × 60 × 1000 = 3,600,000 ms.
        val hour = 3_600_000L
        val now = System.currentTimeMillis()
        // Timestamps are epoch-millisecond strings in the past. For example, now - 10 * 60_000 is
        // ten minutes ago. Items 1 to 5 have Int ids, while SearchItem takes its id "6" as a
        // String.
        items = arrayListOf(
            NewsFeedItem(1, "ann", "A first clip", "${now - 2 * hour}", "Ann", "@ann", picture, 3, 1, 0, video,
                picture, false, false, false, "0", "", "http://example.test"),
            MessageItem(2, "bob", "Nice clip!", "${now - hour}", "", "", "", false),
            MessageItem(3, "me", "Thanks", "${now - 10 * 60_000}", "", "", "", true),
            MessageListItem(4, "bob", "Bob", picture, "Nice clip!", "${now - hour}", 0, 0),
            CommentItem(5, 1, 0, "cat", "Loved it", "${now - 30 * 60_000}", "Cat", "@cat", picture, 2, 0, "", "", true, false),
            SearchItem("6", "Dan", "@dan", "", picture, "", "Films and clips", 10, 4, 2, false))
        list = MediaRecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        val adapter = MediaRecyclerAdapter(items, Glide.with(this), listener)
        // "me" matches the sender string of item 3.
        adapter.setUserId("me")
        list.adapter = adapter
        list.mediaObjects = items
        setContentView(list)
    }
}
