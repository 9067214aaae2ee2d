package com.evsatra.mediarecyclerview

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.evsatra.mediarecyclerview.model.CommentItem
import com.evsatra.mediarecyclerview.model.MediaItem
import com.evsatra.mediarecyclerview.model.MessageItem
import com.evsatra.mediarecyclerview.model.NewsFeedItem
import com.evsatra.mediarecyclerview.util.ExoUtil
import com.evsatra.mediarecyclerview.viewholders.CommentViewHolder
import com.evsatra.mediarecyclerview.viewholders.MessageViewHolder
import com.evsatra.mediarecyclerview.viewholders.NewsFeedViewHolder

class MediaRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    private lateinit var playerView: PlayerView
    private lateinit var exoPlayer: SimpleExoPlayer
    private var playingItemView: View? = null
    /**
     * The positions of items here are read as adapter positions when choosing what to play.
     */
    var mediaObjects: ArrayList<MediaItem> = ArrayList()
    private lateinit var requestManager: RequestManager
    private var mediaCoverImage: ImageView? = null
    private var volumeControl: ImageView? = null
    private var mediaContainer: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    private var mediaLoadError: TextView? = null

    private var videoSurfaceDefaultHeight = 0
    private var screenDefaultHeight = 0
    /**
     * -1 means no item is playing. `playVideo` is skipped while the target equals this value.
     */
    private var playPosition = -1

    private var isVideoViewAdded: Boolean = false

    private enum class VolumeState {
        ON, OFF
    }

    /**
     * This starts as ON to match the player's full default volume, so the first tap mutes.
     */
    private var volumeState: VolumeState = VolumeState.ON

    /**
     * `initializeListeners` registers on `exoPlayer`, which is `lateinit`, so it has to run after
     * `initializeExoPlayer`.
     */
    init {
        setDefaultPlayerViewHeight()
        initializeExoPlayer()
        initializeListeners()
    }

    /**
     * Sets the screen default height values.
     */
    private fun setDefaultPlayerViewHeight() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay

        val point = Point()
        display.getSize(point)
        // The display width is stored as the video surface height, and the display height as the
        // screen height. `getVisibleVideoSurfaceHeight` uses both.
        videoSurfaceDefaultHeight = point.x
        screenDefaultHeight = point.y
    }

    /**
     * Initializes the ExoPlayer. The ExoPlayer controls are stripped from the player,
     * players are resized to AspectRatioFrameLayout.RESIZE_MODE_ZOOM to crop the player view within the screen
     * boundaries.
     */
    private fun initializeExoPlayer() {
        // Create a exoPlayer
        val videoTrackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
        val trackSelector: TrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        exoPlayer = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context))
            .setTrackSelector(trackSelector)
            .setLoadControl(ExoUtil.getLoadController())
            .build()

        // Create exoView
        playerView = PlayerView(context.applicationContext)
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
        playerView.useController = false
        playerView.player = exoPlayer
    }

    /**
     * Initializes the required listeners for the RecyclerView and ExoPlayer.
     * The RecyclerView OnScrollListener handles playing video if the playable MediaItem is visible
     * in the RecyclerView.
     * The RecyclerView OnChildAttachStateChangeListener handles stopping video in a media item when it is no
     * longer visible.
     * The ExoPlayer EventListener handles showing the mediaLoadError view when a video cannot be loaded,
     * and showing and hiding the progressBar while a video is loading.
     */
    private fun initializeListeners() {
        this.addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // This acts only once scrolling has settled and at least one child exists. The
                // previous item's cover image is shown again before the next target is picked.
                if (recyclerView.childCount > 0 && newState == SCROLL_STATE_IDLE) {
                    mediaCoverImage?.visibility = View.VISIBLE
                    // `canScrollVertically(1)` is false once the bottom of the list is reached.
                    if (!recyclerView.canScrollVertically(1)) {
                        prepareVideoForPlayback(true)
                    } else {
                        prepareVideoForPlayback(false)
                    }
                }
            }
        })

        this.addOnChildAttachStateChangeListener(object : OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            override fun onChildViewDetachedFromWindow(view: View) {
                // `playingItemView` is the item view that hosts the player. Once it leaves the
                // window, the player is detached and `playPosition` is cleared.
                if (playingItemView != null && playingItemView == view) {
                    resetVideo()
                }
            }
        })

        exoPlayer.addListener(object : Player.EventListener {
            override fun onTimelineChanged(
                timeline: Timeline,
                manifest: Any?,
                reason: Int
            ) {
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progressBar?.visibility = View.VISIBLE
                    }
                    Player.STATE_IDLE -> {

                    }
                    Player.STATE_READY -> {
                        progressBar?.visibility = View.GONE

                        // `STATE_READY` is where the player view is first added into the current
                        // item's container and the cover image is hidden.
                        if (!isVideoViewAdded) {
                            addVideoView()
                        }
                    }
                    Player.STATE_ENDED -> {
                        // With `playWhenReady` still true, seeking to 0 on end makes the video
                        // loop.
                        exoPlayer.seekTo(0)
                    }
                    else -> {

                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // On a load error the cover image is hidden, the container turns black, and the
                // error text is shown in its place.
                mediaCoverImage?.visibility = View.GONE
                mediaContainer?.background = ColorDrawable(Color.BLACK)
                mediaLoadError?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE

                Log.e("MediaRecyclerView", "Error loading video: " + error.message)
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    progressBar?.visibility = View.VISIBLE
                } else {
                    progressBar?.visibility = View.GONE
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {}

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

            override fun onSeekProcessed() {}
        })
    }

    /**
     * Method determining which media item to play and initializing the required ViewHolder control and media
     * item variables.
     *
     * @param isEndOfList Boolean value checking if the user has scrolled to the end of the RecyclerView
     */
    private fun prepareVideoForPlayback(isEndOfList: Boolean) {
        var targetPosition = 0
        if (!isEndOfList) {
            val firstPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            var lastPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // Only the first two visible items compete, so a third visible item is never chosen
            // here.
            if (lastPosition - firstPosition > 1) {
                lastPosition = firstPosition + 1
            }
            // `findFirstVisibleItemPosition`/`findLastVisibleItemPosition` return -1 when nothing
            // is laid out.
            if (firstPosition < 0 || lastPosition < 0) {
                return
            } else {
                targetPosition =
                    if (firstPosition != lastPosition) {
                        val firstPositionVideoHeight: Int =
                            getVisibleVideoSurfaceHeight(firstPosition)
                        val lastPositionVideoHeight: Int =
                            getVisibleVideoSurfaceHeight(lastPosition)
                        // On equal visible heights the later item wins.
                        if (firstPositionVideoHeight > lastPositionVideoHeight) {
                            firstPosition
                        } else {
                            lastPosition
                        }
                    } else {
                        firstPosition
                    }
            }
        } else {
            // At the bottom of the list the last item is chosen, even if it is not the most
            // visible one. With an empty list this gives -1, which the size checks below reject.
            targetPosition = mediaObjects.size - 1
        }
        var mediaUrl = ""
        // A target outside `mediaObjects` leaves `mediaUrl` empty, which stops the player below.
        // `mediaObjects` indices are matched against layout positions, so the list must mirror the
        // adapter order.
        if (mediaObjects.size > targetPosition) {
            if (mediaObjects.size > 0) {
                val item: MediaItem = mediaObjects.get(targetPosition)

                when (item) {
                    is MessageItem -> mediaUrl = item.videoUrl
                    is NewsFeedItem -> mediaUrl = item.videoUrl
                    is CommentItem -> mediaUrl = item.videoUrl
                }
            }
        }
        // An item with no video, or of another type, stops playback and clears `playPosition`.
        // Coming back to a video item then prepares it again.
        if (mediaUrl == "") {
            exoPlayer.stop()
            playPosition = -1
            return
        }
        // Re-settling on the item already playing does nothing, so a new idle scroll does not
        // restart it.
        if (targetPosition == playPosition) {
            return
        }
        playPosition = targetPosition
        // The player view is hidden and detached before the new source is prepared. It is
        // re-attached to the new container only when the player reaches `STATE_READY`.
        playerView.visibility = View.INVISIBLE
        removeVideoView(playerView)
        // The child index is the adapter position minus the first visible position. A null child
        // skips playback but keeps the new `playPosition`.
        val currentPosition = targetPosition - (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val child = this.getChildAt(currentPosition)
        if (child != null) {
            val item: MediaItem = mediaObjects.get(targetPosition)
            when (item) {
                is MessageItem -> {
                    val holder = child.tag as? MessageViewHolder
                    if (holder != null) {
                        mediaCoverImage = holder.mediaCoverImage
                        playingItemView = holder.itemView
                        progressBar = holder.progressBar
                        volumeControl = holder.volumeControl
                        mediaContainer = holder.mediaContainer

                        // `playPosition` is already set at this point. Later idle scrolls on this
                        // position therefore return early, until `resetVideo`, `onPausePlayer` or
                        // an empty URL clears it.
                        requestManager = holder.requestManager ?: return
                    }
                }
                is NewsFeedItem -> {
                    val holder: NewsFeedViewHolder? = child.tag as? NewsFeedViewHolder
                    if (holder != null) {
                        mediaCoverImage = holder.mediaCoverImage
                        playingItemView = holder.itemView
                        progressBar = holder.progressBar
                        volumeControl = holder.volumeControl
                        mediaContainer = holder.mediaContainer

                        requestManager = holder.requestManager ?: return
                    }
                }
                is CommentItem -> {
                    val holder = child.tag as? CommentViewHolder
                    if (holder != null) {
                        mediaCoverImage = holder.mediaCoverImage
                        playingItemView = holder.itemView
                        progressBar = holder.progressBar
                        volumeControl = holder.volumeControl
                        mediaContainer = holder.mediaContainer

                        requestManager = holder.requestManager ?: return
                    }
                }
            }

            mediaLoadError = child.findViewById(R.id.mediaLoadError)
            // The player has no controller, so a tap on the media container is what toggles the
            // volume.
            mediaContainer?.setOnClickListener {
                toggleVolume()
            }
            // The user agent is built with an empty application name.
            val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, ""))
            playVideo(dataSourceFactory, mediaUrl)
        }
    }

    /**
     * Method initializing the required ExoPlayer variables for movie watching to continue.
     *
     * @param dataSourceFactory The DataSourceFactory used for the movie media item
     * @param mediaUrl The media url of the movie to play
     */
    private fun playVideo(dataSourceFactory: DefaultDataSourceFactory, mediaUrl: String) {
        val videoSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mediaUrl))
        exoPlayer.prepare(videoSource)
        // Playback starts on its own as soon as enough is buffered.
        exoPlayer.setPlayWhenReady(true)
    }

    /**
     * Method to calculate what MediaItem in the RecyclerView is the one the user is seeing. This Method is used
     * to calculate the media item that is most on screen in the RecyclerView.
     *
     * @param position The adapter position of the item to measure
     * @return The visible height of the item's view, or 0 if it is not laid out
     */
    private fun getVisibleVideoSurfaceHeight(position: Int): Int {
        // This turns an adapter position into a child index by subtracting the first visible
        // position. `getChildAt` returns null when the index is out of range, and the item then
        // scores 0.
        val at = position - (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        val child = this.getChildAt(at)
        if (child != null) {
            val location = IntArray(2)

            child.getLocationInWindow(location)

            // Example on a 1080x1920 display: a child whose top is at y=-200 is scored
            // 1080-200=880, and a child whose top is at y=1500 is scored 1920-1500=420.
            return if (location[1] < 0) {
                location[1] + videoSurfaceDefaultHeight
            } else {
                screenDefaultHeight - location[1]
            }
        }
        return 0
    }

    /**
     * Method to remove the applicable video view from its parent so the player view
     * does not carry over between media objects.
     *
     * @param playerView The ExoPlayer view associated with the specified ViewHolder
     */
    private fun removeVideoView(playerView: PlayerView) {
        // There is nothing to remove if the view has no parent; in that case the flag and the
        // listeners stay as they are.
        val parent = playerView.parent as? ViewGroup ?: return
        val index = parent.indexOfChild(playerView)
        parent.removeViewAt(index)
        isVideoViewAdded = false
        // This drops the volume toggle from the container the player is leaving.
        parent.setOnClickListener(null)
    }

    /**
     * Method to add the applicable video view to the current media container
     */
    private fun addVideoView() {
        // Adding a view that already has a parent throws `IllegalStateException`, so the player
        // view is detached first.
        removeVideoView(playerView)

        // With no `mediaContainer` the player view is not attached, though the cover is still
        // hidden.
        mediaContainer?.addView(playerView)
        isVideoViewAdded = true
        mediaCoverImage?.visibility = View.GONE
        playerView.requestFocus()
        playerView.visibility = View.VISIBLE
        playerView.alpha = 1.0f
    }

    /**
     * Method to remove the video view from the current item and show its cover image again.
     */
    fun resetVideo() {
        removeVideoView(playerView)
        playPosition = -1
        playerView.visibility = View.INVISIBLE
        mediaCoverImage?.visibility = View.VISIBLE
    }

    /**
     * Method to release the ExoPlayer.
     */
    fun releasePlayer() {
        // `exoPlayer` is created only in `init`, so this view cannot play again after release.
        exoPlayer.release()
        playingItemView = null
    }

    /**
     * Method to stop the ExoPlayer.
     */
    fun onPausePlayer() {
        // `stop(true)` also drops the prepared media, so `playPosition` is cleared: the next settled
        // scroll prepares the video again via `playVideo`, even on the same item.
        exoPlayer.stop(true)
        playPosition = -1
    }

    /**
     * Method to toggle the volume state of the ExoPlayer.
     */
    private fun toggleVolume() {
        when (volumeState) {
            VolumeState.OFF -> {
                setVolumeControl(VolumeState.ON)
            }
            VolumeState.ON -> {
                setVolumeControl(VolumeState.OFF)
            }
        }
    }

    /**
     * Sets the volume control state to the specified state.
     *
     * @param state The volume state to set
     */
    private fun setVolumeControl(state: VolumeState) {
        volumeState = state

        if (volumeState == VolumeState.OFF) {
            // 0 mutes and 1 is full volume; no level in between is used.
            exoPlayer.volume = 0f
            animateVolumeControl()
        } else if (volumeState == VolumeState.ON) {
            exoPlayer.volume = 1f
            animateVolumeControl()
        }
    }

    /**
     * Animates the volume control view to show that it was tapped by the user.
     */
    private fun animateVolumeControl() {
        if (volumeControl != null) {
            volumeControl!!.bringToFront()
            when (volumeState) {
                VolumeState.OFF -> {
                    requestManager
                        .load(R.drawable.ic_volume_off)
                        .into(volumeControl!!)
                }
                VolumeState.ON -> {
                    requestManager
                        .load(R.drawable.ic_volume_on)
                        .into(volumeControl!!)
                }
            }
            // The running fade is cancelled so that a quick second tap shows the icon fully again.
            // The icon then fades out over 600 ms after a 1000 ms delay.
            volumeControl!!.animate().cancel()
            volumeControl!!.setAlpha(1f)
            volumeControl!!.animate()
                .alpha(0f)
                .setDuration(600)
                .setStartDelay(1000)
        }
    }
}
