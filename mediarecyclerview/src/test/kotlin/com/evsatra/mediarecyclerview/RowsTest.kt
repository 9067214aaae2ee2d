/*
 * Checks each kind of row the adapter builds, on a screen tall enough for every row of a test to
 * be laid out. The tests cover the text and icons a bound item shows and the listener calls its
 * clicks produce. They also cover the paging callbacks from binding, delete and undo, replacing
 * the data, Gson's key mapping, the elapsed-time labels, the one-hour gap check and the refusal of
 * an item kind with no layout. Expected call lists begin with the top and bottom entries that
 * binding records.
 */
package com.evsatra.mediarecyclerview

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evsatra.mediarecyclerview.model.CommentItem
import com.evsatra.mediarecyclerview.model.MediaItem
import com.evsatra.mediarecyclerview.model.MessageItem
import com.evsatra.mediarecyclerview.model.MessageListItem
import com.evsatra.mediarecyclerview.model.NewsFeedItem
import com.evsatra.mediarecyclerview.model.SearchItem
import com.evsatra.mediarecyclerview.util.DateTimeConverter
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so that every row of a test is laid out.
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner::class)
class RowsTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty call list.
     */
    private val listener = Recorder()

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.click(id: Int) = findViewById<View>(id)!!.performClick()
    /**
     * Reads the resource id that Robolectric recorded for the view's drawable, so icons compare as
     * R.drawable ids.
     */
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id)!!.drawable).createdFromResId
    /**
     * Glide sets the image later, so this waits until a drawable is present before reading it.
     */
    private fun View.awaitIcon(id: Int): Int {
        waitFor { findViewById<ImageView>(id)!!.drawable != null }
        return icon(id)
    }

    @Test
    fun newsFeedRowShowsThePostAndReportsClicks() {
        // Feed 7 is two hours old, with a cover, a link, a shared-from name and all flags set.
        // Feed 8 is a plain text post three minutes old.
        val (list, _) = show(listOf(feed(7, 2 * 60 * MIN, NO_IMAGE, link = "http://x.test", sharedFrom = "Ann", flags = true),
            feed(8, 3 * MIN)), listener)
        val post = list.row(0)
        assertEquals(listOf("status 7", "Name 7", "@h7", "2h ago", "17", "27", "37", "Shared from: Ann", "http://x.test"),
            listOf(R.id.postStatus, R.id.ownerName, R.id.ownerHandle, R.id.timestamp, R.id.like_value,
                R.id.comment_value, R.id.share_value, R.id.share_from, R.id.linkBar).map { post.text(it) })
        assertTrue(post.shown(R.id.linkBar) && post.shown(R.id.media))
        assertEquals(R.drawable.error_load, post.awaitIcon(R.id.mediaCoverImage))
        assertEquals(listOf(R.drawable.baseline_thumb_up_white_24dp, R.drawable.baseline_comment_white_24dp,
            R.drawable.baseline_share_white_24dp), listOf(R.id.like_button, R.id.comment_button, R.id.share_button).map { post.icon(it) })
        for (id in listOf(R.id.like_button, R.id.comment_button, R.id.share_button, R.id.profile_image, R.id.ownerName,
                R.id.ownerHandle, R.id.vert_menu, R.id.linkBar)) post.click(id)
        // The first two entries come from binding rows 0 and 1. Then the avatar, name and handle
        // each report view, and the menu click passes the row itself.
        assertEquals(listOf("top 0", "bottom 1", "like 7", "comment 7", "share 7", "view 7", "view 7", "view 7", "menu 7", "link 7"),
            listener.calls)
        assertSame(post, listener.menuView)

        val textPost = list.row(1)
        assertEquals("3min ago", textPost.text(R.id.timestamp))
        assertFalse(textPost.shown(R.id.linkBar) || textPost.shown(R.id.media))
        // With the flags false, the like button shows like_default rather than the white thumb.
        assertEquals(R.drawable.like_default, textPost.icon(R.id.like_button))
    }

    @Test
    fun chatRowAlignsSentMessagesAndShowsAvatarAndDateByTheRules() {
        val start = now - 5 * 60 * MIN
        // Rows 0 to 4 set up the previous-message cases. Row 5 is a feed post, so row 6 has no
        // message before it.
        val (list, _) = show(listOf(
            message(1, "bob", "hi", start),
            message(2, "me", "hello", start + MIN, sending = true, cover = NO_IMAGE),
            message(3, "bob", "", start + 2 * MIN),
            message(4, "bob", "later", start + 92 * MIN),
            MessageItem(5, "bob", "undated", "", "", "", "", false),
            feed(6, MIN),
            message(7, "bob", "after a post", start + 93 * MIN)), listener)
        val received = list.row(0)
        assertEquals("hi", received.text(R.id.message))
        // no earlier message: avatar and full date
        assertTrue(received.shown(R.id.message_profile_image) && received.shown(R.id.timestamp_message))
        assertEquals(DateTimeConverter.convertToDateTime(start), received.text(R.id.timestamp_message))
        assertFalse(received.shown(R.id.media_content))
        // A received message does not handle a long click; only the sent one reports
        // onMessageLongClicked.
        assertFalse(received.findViewById<View>(R.id.message)!!.performLongClick())

        val sent = list.row(1)
        // A sent message is pinned to the right edge and is not placed right of an avatar.
        val rules = (sent.findViewById<View>(R.id.message)!!.layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT])
        assertEquals(0, rules[RelativeLayout.RIGHT_OF])
        assertFalse(sent.shown(R.id.message_profile_image))
        assertEquals(R.drawable.message_container_app, shadowOf(sent.findViewById<View>(R.id.message)!!.background).createdFromResId)
        assertEquals(R.drawable.error_load, sent.awaitIcon(R.id.mediaCoverImage))
        sent.findViewById<View>(R.id.message)!!.performLongClick()
        assertEquals("long 2", listener.calls.last())

        // other sender than the previous message, a minute later: avatar, elapsed time only; no text hides the text
        val third = list.row(2)
        assertTrue(third.shown(R.id.message_profile_image))
        assertFalse(third.shown(R.id.timestamp_message) || third.shown(R.id.message))
        // The label is set even while hidden: start plus two minutes is 4h 58min ago, shown as 4h
        // ago.
        assertEquals("4h ago", third.text(R.id.timestamp_message))
        // same sender 90 minutes later: no avatar, full date
        val fourth = list.row(3)
        assertFalse(fourth.shown(R.id.message_profile_image))
        assertTrue(fourth.shown(R.id.timestamp_message))
        // no timestamp: the text only
        assertEquals("undated", list.row(4).text(R.id.message))
        assertFalse(list.row(4).shown(R.id.timestamp_message))
        // after a row of another kind there is no earlier message: avatar and full date
        assertTrue(list.row(6).shown(R.id.message_profile_image) && list.row(6).shown(R.id.timestamp_message))
    }

    @Test
    fun messageListRowMarksUnreadMessagesFromOthers() {
        val (list, adapter) = show(emptyList(), listener)
        // The id is set before the update so the rows bind with it. Row 1 is the user's own unread
        // message and must stay normal.
        adapter.setUserId("me")
        adapter.updateMediaObjects(arrayListOf(messageList(1, "bob"), messageList(2, "me"), messageList(3, "bob", isRead = 1)))
        idle()
        val unread = list.row(0)
        assertEquals(listOf("Name 1", "last 1", "5min ago"), listOf(R.id.ml_name, R.id.ml_message, R.id.ml_timestamp).map { unread.text(it) })
        // Only row 0, unread and from someone else, is bold italic. A typeface left null counts as
        // NORMAL.
        assertEquals(listOf(Typeface.BOLD_ITALIC, Typeface.NORMAL, Typeface.NORMAL),
            (0..2).map { list.row(it).findViewById<TextView>(R.id.ml_message)!!.typeface?.style ?: Typeface.NORMAL })
        assertEquals(R.drawable.error_load, unread.awaitIcon(R.id.ml_profile_image))
        // Tapping the whole row reports view with the list item's id.
        unread.performClick()
        assertEquals("view 1", listener.calls.last())
        // the rows' holders, the unread one's among them, show read messages in the default style
        adapter.updateMediaObjects(ArrayList((1..3).map { messageList(it, "bob", isRead = 1) }))
        idle()
        assertEquals(List(3) { Typeface.NORMAL }, (0..2).map { list.row(it).findViewById<TextView>(R.id.ml_message)!!.typeface.style })
    }

    @Test
    fun commentRowShowsTheCommentAndReportsClicks() {
        // Comment 5 has a cover and is liked; comment 6 has neither.
        val (list, _) = show(listOf(comment(5, cover = NO_IMAGE, liked = true), comment(6)), listener)
        val row = list.row(0)
        assertEquals(listOf("comment 5", "Name 5", "@h5", "3h ago", "4", "5"), listOf(R.id.postStatus, R.id.ownerName,
            R.id.ownerHandle, R.id.timestamp, R.id.like_value, R.id.reply_value).map { row.text(it) })
        assertEquals(R.drawable.error_load, row.awaitIcon(R.id.mediaCoverImage))
        assertEquals(R.drawable.baseline_thumb_up_white_24dp, row.icon(R.id.like_button))
        for (id in listOf(R.id.like_button, R.id.reply_button, R.id.profile_image, R.id.ownerName, R.id.ownerHandle, R.id.vert_menu))
            row.click(id)
        // drop(2) skips the top and bottom entries from binding the two rows. The avatar, name and
        // handle each report view.
        assertEquals(listOf("like 5", "reply 5", "view 5", "view 5", "view 5", "menu 5"), listener.calls.drop(2))
        assertFalse(list.row(1).shown(R.id.media))
        assertEquals(R.drawable.like_default, list.row(1).icon(R.id.like_button))
    }

    @Test
    fun searchRowShowsTheUserAndReportsTheUserId() {
        val (list, _) = show(listOf(search("41"), search("42")), listener)
        val row = list.row(1)
        assertEquals(listOf("Name 42", "@h42", "bio 42"), listOf(R.id.search_name, R.id.search_handle, R.id.search_bio).map { row.text(it) })
        assertEquals(R.drawable.error_load, row.awaitIcon(R.id.search_profile_image))
        // The row reports the SearchItem's userId string as a number: "42" becomes 42.
        row.performClick()
        assertEquals("search 42", listener.calls.last())
        // without a listener the rows are filled all the same
        val bare = show(listOf(search("43")), null).first.row(0)
        assertEquals("Name 43", bare.text(R.id.search_name))
        // With no listener, the click only has to complete without throwing.
        bare.performClick()
    }

    @Test
    fun bindingTheFirstAndLastRowsAsksForMorePages() {
        show((1..3).map { messageList(it, "bob") }, listener)
        // Only positions 0 and 2 report; the middle row binds without a callback.
        assertEquals(listOf("top 0", "bottom 2"), listener.calls)
    }

    @Test
    fun deleteRemovesTheRowAndUndoPutsItBack() {
        val (list, adapter) = show((1..3).map { messageList(it, "bob") }, listener)
        // Removing index 1 drops Name 2 and reports its id. The idle lets the list lay out the two
        // remaining rows.
        adapter.deleteItem(1)
        idle()
        assertEquals(2, list.childCount)
        assertEquals("Name 3", list.row(1).text(R.id.ml_name))
        assertEquals("deleted 2", listener.calls.last())
        // Reinserts the remembered item at index 1, restoring the earlier order.
        adapter.undoDelete()
        idle()
        assertEquals(listOf("Name 1", "Name 2", "Name 3"), (0..2).map { list.row(it).text(R.id.ml_name) })
        // a row of another kind reports its id too
        adapter.updateMediaObjects(arrayListOf(comment(5)))
        // No idle is needed: onMediaItemDeleted fires inside deleteItem itself.
        adapter.deleteItem(0)
        assertEquals("deleted 5", listener.calls.last())
    }

    @Test
    fun newDataReplacesTheRows() {
        val (list, adapter) = show(listOf(search("1")), listener)
        // The replacement list holds other kinds of item, and after the idle each position shows
        // the row of its new item.
        adapter.updateMediaObjects(arrayListOf(comment(2), search("3")))
        idle()
        assertEquals(listOf("comment 2", "Name 3"), listOf(list.row(0).text(R.id.postStatus), list.row(1).text(R.id.search_name)))
    }

    @Test
    fun gsonReadsEveryModelThroughItsKeys() {
        val gson = Gson()
        // Each JSON key is the SerializedName of a field, which can differ from the Kotlin name,
        // as video_url does for videoUrl.
        val feed = gson.fromJson("""{"id":1,"userId":"u","status":"s","timestamp":"9","creatorName":"n","creatorHandle":"h",
            "creatorProfileImage":"p","likes":2,"comments":3,"shares":4,"video_url":"v","media_cover":"c","is_liked":true,
            "has_commented":true,"has_shared":true,"clout_score":"7","shared_from":"f","link":"l"}""", NewsFeedItem::class.java)
        assertEquals(NewsFeedItem(1, "u", "s", "9", "n", "h", "p", 2, 3, 4, "v", "c", true, true, true, "7", "f", "l"), feed)
        // Read through the base type, uploadDate gives the feed item's timestamp rather than
        // MediaItem's empty default.
        assertEquals("9", (feed as MediaItem).uploadDate)
        assertEquals(MessageItem(1, "u", "m", "9", "p", "v", "c", true), gson.fromJson("""{"id":1,"userId":"u","message":"m",
            "timestamp":"9","profileImage":"p","video_url":"v","media_cover":"c","is_sending":true}""", MessageItem::class.java))
        assertEquals(MessageListItem(1, "u", "n", "p", "m", "9", 1, 0), gson.fromJson("""{"id":1,"userId":"u","name":"n",
            "profileImage":"p","message":"m","timestamp":"9","isMedia":1,"isRead":0}""", MessageListItem::class.java))
        assertEquals(CommentItem(1, 2, 3, "u", "c", "9", "n", "h", "p", 4, 5, "v", "m", true, true), gson.fromJson("""{"id":1,
            "parentId":2,"childId":3,"userId":"u","comment":"c","timestamp":"9","name":"n","handle":"h","profileImage":"p",
            "likes":4,"replies":5,"video_url":"v","media_cover":"m","is_liked":true,"has_replied":true}""", CommentItem::class.java))
        assertEquals(SearchItem("u", "n", "h", "e", "p", "hi", "b", 1, 2, 3, true), gson.fromJson("""{"userId":"u","name":"n",
            "handle":"h","email":"e","profileImage":"p","headerImage":"hi","bio":"b","followers":1,"following":2,
            "postCount":3,"isFollowing":true}""", SearchItem::class.java))
    }

    @Test
    fun elapsedTimeLabelsAndTheHourGap() {
        val day = 24 * 60 * MIN
        // Each age is subtracted from now. A time one minute ahead and one 30 s old both read Now,
        // 15 days reads 2w ago and 45 days reads 1 months ago.
        assertEquals(listOf("Now", "Now", "5min ago", "3h ago", "2d ago", "2w ago", "1 months ago", "1y ago"),
            listOf(-MIN, 30_000, 5 * MIN, 3 * 60 * MIN, 2 * day, 15 * day, 45 * day, 400 * day)
                .map { DateTimeConverter.getElapsedTime(now - it) })
        // The gap must exceed 60 minutes strictly and in one direction: 60 minutes gives false, 90
        // gives true and minus 90 gives false.
        assertEquals(listOf(false, false, true, true, false),
            listOf(59 * MIN, 60 * MIN, 90 * MIN, 3 * 60 * MIN, -90 * MIN).map { DateTimeConverter.isDifferenceGreaterThanOneHour(0, it) })
    }

    @Test
    fun anItemKindWithNoRowIsRefused() {
        val (list, adapter) = show(listOf(search("1")), listener)
        // A bare MediaItem matches no branch, so getItemViewType falls through to ITEM_NONE, 105.
        adapter.updateMediaObjects(arrayListOf(MediaItem()))
        assertEquals(105, adapter.getItemViewType(0))
        try {
            // Called directly with that type, onCreateViewHolder throws because no layout matches
            // it.
            adapter.onCreateViewHolder(list, 105)
            fail()
        } catch (e: RuntimeException) {
            assertEquals("unsupported type", e.message)
        }
    }
}
