/*
 * Checks autoplay in MediaRecyclerView by playing short WAV files through ExoPlayer under
 * Robolectric. start gives the items to both the adapter and the view. It then reads the view's
 * private playerView by reflection to observe its player. scrollBy lets each smooth scroll settle
 * before the tests check which row plays, looping, muting, a load error, and pause, reset and
 * release.
 */
package com.evsatra.mediarecyclerview

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.evsatra.mediarecyclerview.model.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var list: MediaRecyclerView
    private lateinit var player: SimpleExoPlayer

    private fun video(name: String) = wav(folder.root, name)

    private fun start(vararg items: MediaItem) {
        list = show(items.toList(), Recorder()) { MediaRecyclerView(it) }.first as MediaRecyclerView
        // The view holds its own mediaObjects beside the adapter's list, and the test sets both to
        // the same items.
        list.mediaObjects = ArrayList(items.toList())
        // The field is looked up by name, so renaming playerView in MediaRecyclerView breaks these
        // tests.
        val playerView = MediaRecyclerView::class.java.getDeclaredField("playerView").apply { isAccessible = true }.get(list)
        player = (playerView as PlayerView).player as SimpleExoPlayer
    }

    private fun scrollBy(dy: Int) {
        list.smoothScrollBy(0, dy)
        // One second of looper time lets the smooth scroll finish and settle.
        idle(1000)
    }

    /** The media container of the row at [position], with the id that its layout gives it. */
    private fun container(position: Int): ViewGroup = list.row(position).let {
        // Feed and comment layouts name the container media; the chat layout names it
        // media_content.
        it.findViewById(R.id.media) ?: it.findViewById(R.id.media_content)!!
    }

    private fun ViewGroup.holdsPlayerView() = (0 until childCount).any { getChildAt(it) is PlayerView }
    private fun playerViewIn(position: Int) = container(position).holdsPlayerView()
    /**
     * True once the player is ready and its view sits in that row's container; false after waitFor
     * times out.
     */
    private fun playing(position: Int) = waitFor { player.playbackState == Player.STATE_READY && playerViewIn(position) }

    @Test
    fun aSettledScrollPlaysTheMostVisibleRowsVideoAndLoops() {
        start(feed(1, MIN, NO_IMAGE, video("a.wav")), feed(2, MIN))
        var ended = 0
        // Counts playback ends. Two ends followed by READY again show that the video restarts.
        player.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_ENDED) ended++ }
        })
        scrollBy(10)
        assertTrue(playing(0))
        assertTrue(player.playWhenReady)
        assertFalse(list.row(0).shown(R.id.mediaCoverImage) || list.row(0).shown(R.id.progressBar))
        assertTrue(waitFor { ended >= 2 && player.playbackState == Player.STATE_READY })
        // looping keeps the player view in place, and the tap that mutes it
        assertTrue(playerViewIn(0))
        container(0).performClick()
        assertEquals(0f, player.volume)
    }

    @Test
    fun theMoreVisibleOfTwoRowsPlaysAndAtTheEndTheLastRowDecides() {
        start(feed(1, MIN, NO_IMAGE, video("a.wav")), message(2, "bob", "hi", now, cover = NO_IMAGE, video = video("b.wav")),
            feed(3, MIN, NO_IMAGE, video("c.wav")), feed(4, MIN))
        scrollBy(10)
        assertTrue(playing(0))
        // the chat row is short: the feed row above it stays more visible
        scrollBy(150)
        assertTrue(playerViewIn(0))
        // After 200 more pixels the chat row wins, so its video plays and row 0 shows its cover
        // again.
        scrollBy(200)
        assertTrue(playing(1))
        assertTrue(list.row(0).shown(R.id.mediaCoverImage))
        // at the end the last row, a text post, is chosen over the video row above it, and playback stops
        list.smoothScrollToPosition(3)
        idle(3000)
        assertFalse(list.canScrollVertically(1))
        assertTrue(waitFor { player.playbackState == Player.STATE_IDLE })
        assertFalse(playerViewIn(2))
    }

    /**
     * Native graphics mode draws real bitmap pixels, so the icon's colour can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTapOnThePlayingContainerTogglesTheVolume() {
        start(comment(1, NO_IMAGE, video("a.wav")), feed(2, MIN), feed(3, MIN))
        scrollBy(10)
        assertTrue(playing(0))
        val icon = list.row(0).findViewById<ImageView>(R.id.volumeIcon)!!
        // ic_volume_off is red, ic_volume_on green
        for ((volume, color) in listOf(0f to Color.rgb(229, 57, 53), 1f to Color.rgb(67, 160, 71))) {
            container(0).performClick()
            assertEquals(volume, player.volume)
            assertEquals(1f, icon.alpha)
            assertTrue(waitFor { (icon.drawable as? BitmapDrawable)?.bitmap?.getPixel(12, 12) == color })
        }
        // Two seconds after the last tap the icon has faded out to alpha 0.
        idle(2000)
        assertEquals(0f, icon.alpha)
    }

    @Test
    fun aVideoThatCannotLoadShowsTheError() {
        start(feed(1, MIN, NO_IMAGE, "file:///no/such/video.wav"), feed(2, MIN))
        scrollBy(10)
        val row = list.row(0)
        assertTrue(waitFor { row.shown(R.id.mediaLoadError) })
        assertFalse(row.shown(R.id.mediaCoverImage) || row.shown(R.id.progressBar))
        assertEquals(Color.BLACK, (container(0).background as ColorDrawable).color)
    }

    @Test
    fun thePlayingRowLeavingTheWindowIsResetAndThePlayerObeysPauseResetAndRelease() {
        // Only the first and last of seven rows have videos, so jumping to row 6 takes row 0 out
        // of the window.
        start(feed(1, MIN, NO_IMAGE, video("a.wav")), *(2..6).map { feed(it, MIN) }.toTypedArray(), feed(7, MIN, NO_IMAGE, video("g.wav")))
        scrollBy(10)
        assertTrue(playing(0))
        val first = list.row(0)
        list.scrollToPosition(6)
        // lay out now: the looping video would put the player view back at its next STATE_READY
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        // Once row 0 leaves the window, its container must lose the player view and show the cover
        // again.
        assertFalse(first.isAttachedToWindow)
        assertFalse(first.findViewById<ViewGroup>(R.id.media)!!.holdsPlayerView())
        assertTrue(first.shown(R.id.mediaCoverImage))

        scrollBy(-10)
        assertTrue(playing(6))
        // Pausing leaves the player idle, not merely paused.
        list.onPausePlayer()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        // a scroll that settles on the paused row plays it again
        scrollBy(10)
        assertTrue(playing(6))
        list.resetVideo()
        assertFalse(playerViewIn(6))
        assertTrue(list.row(6).shown(R.id.mediaCoverImage))
        // Counting playback threads against the count taken before the release keeps threads of
        // other live players from affecting the check.
        val threads = { Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" && it.isAlive } }
        val before = threads()
        list.releasePlayer()
        assertTrue(waitFor { threads() == before - 1 })
    }
}
