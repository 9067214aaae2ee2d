/*
 * Builds test items and a bound list for the Robolectric tests. The factories derive every field
 * of an item from its id, and set times relative to the current clock so that elapsed-time labels
 * are predictable. show binds the items through a MediaRecyclerAdapter inside a fresh Activity.
 * Recorder logs each listener callback as a string in call order, and idle and waitFor drive the
 * paused main looper.
 */
package com.evsatra.mediarecyclerview

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evsatra.mediarecyclerview.interfaces.OnItemViewActionListener
import com.evsatra.mediarecyclerview.model.CommentItem
import com.evsatra.mediarecyclerview.model.MediaItem
import com.evsatra.mediarecyclerview.model.MessageItem
import com.evsatra.mediarecyclerview.model.MessageListItem
import com.evsatra.mediarecyclerview.model.NewsFeedItem
import com.evsatra.mediarecyclerview.model.SearchItem
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** Test data and a listener that writes down what the rows tell it. */
const val MIN = 60_000L
/**
 * No file exists there, so each image load from it fails and the tests expect
 * R.drawable.error_load instead.
 */
const val NO_IMAGE = "file:///no/such/image.png"
val now get() = System.currentTimeMillis()

/**
 * Counts follow the id: feed(7, …) has 17 likes, 27 comments and 37 shares. ago is subtracted from
 * now, so a post made 2 * 60 * MIN ago is labelled 2h ago.
 */
fun feed(id: Int, ago: Long, cover: String = "", video: String = "", link: String = "", sharedFrom: String = "",
         flags: Boolean = false) = NewsFeedItem(id, "u$id", "status $id", "${now - ago}", "Name $id", "@h$id",
    NO_IMAGE, 10 + id, 20 + id, 30 + id, video, cover, flags, flags, flags, "0", sharedFrom, link)

/**
 * Here time is an absolute millisecond value, not an age, so tests can space messages by exact
 * gaps.
 */
fun message(id: Int, user: String, text: String, time: Long, sending: Boolean = false, cover: String = "",
            video: String = "") = MessageItem(id, user, text, "$time", "", video, cover, sending)

fun messageList(id: Int, user: String, isRead: Int = 0) =
    MessageListItem(id, user, "Name $id", NO_IMAGE, "last $id", "${now - 5 * MIN}", 0, isRead)

fun comment(id: Int, cover: String = "", video: String = "", liked: Boolean = false) = CommentItem(id, 0, 0, "u$id",
    "comment $id", "${now - 3 * 60 * MIN}", "Name $id", "@h$id", NO_IMAGE, 4, 5, video, cover, liked, false)

fun search(userId: String) = SearchItem(userId, "Name $userId", "@h$userId", "", NO_IMAGE, "", "bio $userId", 0, 0, 0, false)

class Recorder : OnItemViewActionListener {
    val calls = mutableListOf<String>()
    var menuView: View? = null
    override fun onLikeAction(itemId: Int) { calls += "like $itemId" }
    override fun onCommentAction(itemId: Int) { calls += "comment $itemId" }
    override fun onShareAction(itemId: Int) { calls += "share $itemId" }
    override fun onViewAction(itemId: Int) { calls += "view $itemId" }
    override fun onVerticalMenuAction(itemId: Int, view: View) { calls += "menu $itemId"; menuView = view }
    override fun onMediaItemDeleted(itemId: Int) { calls += "deleted $itemId" }
    override fun onBottomReached(position: Int) { calls += "bottom $position" }
    override fun onTopReached(position: Int) { calls += "top $position" }
    override fun onReplyAction(itemId: Int) { calls += "reply $itemId" }
    override fun onLinkClicked(itemId: Int) { calls += "link $itemId" }
    override fun onMessageLongClicked(itemId: Int) { calls += "long $itemId" }
    override fun onSearchItemClicked(userId: Int) { calls += "search $userId" }
}

/** Lays out [items] in [view] (a plain RecyclerView unless given) as a library caller does. */
fun show(items: List<MediaItem>, listener: Recorder?,
         view: (Activity) -> RecyclerView = ::RecyclerView): Pair<RecyclerView, MediaRecyclerAdapter> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val list = view(activity)
    list.layoutManager = LinearLayoutManager(activity)
    // toMutableList copies the items, so deleteItem and undoDelete change only the adapter's list,
    // never the caller's.
    val adapter = MediaRecyclerAdapter(items.toMutableList(), Glide.with(activity), listener)
    list.adapter = adapter
    activity.setContentView(list)
    // Binding the first and last rows during this layout already records top 0 and bottom N-1 in
    // the listener.
    idle()
    return list to adapter
}

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Advances the main looper, letting Glide's and ExoPlayer's threads work, until [done] holds. */
fun waitFor(done: () -> Boolean): Boolean {
    // Up to 2000 rounds, each a 2 ms real sleep that gives Glide's and ExoPlayer's threads time,
    // plus 10 ms of looper time. On timeout it returns false rather than failing, so callers
    // assert on the result.
    repeat(2000) {
        if (done()) return true
        Thread.sleep(2)
        idle(10)
    }
    return done()
}

/**
 * Throws unless a holder is laid out at that position.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

/** Writes a short silent PCM WAV file, a video that ExoPlayer plays here, and returns its file:// address. */
fun wav(dir: File, name: String, ms: Int = 300): String {
    // A standard 44-byte WAV header is followed by silence. The default 300 ms at 8000 samples per
    // second and 2 bytes per sample gives 4800 data bytes, a 4844-byte file.
    val rate = 8000
    val size = rate * ms / 1000 * 2
    val bytes = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + size)
        .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2)
        .putShort(16).put("data".toByteArray()).putInt(size).array()
    val file = File(dir, name).apply { writeBytes(bytes) }
    return "file://" + file.absolutePath
}
