/*
 * Launches ExampleActivity under Robolectric and walks every row, printing its visible text. It
 * then returns to the top, nudges the list, and reports which attached row holds a PlayerView.
 * Both helpers search the view tree recursively.
 */
package com.evsatra.mediarecyclerview.example

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evsatra.mediarecyclerview.idle
import com.evsatra.mediarecyclerview.waitFor
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the example under Robolectric and prints what its rows show and which row plays (README). */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    /**
     * The tree is walked depth-first in child order. A view that is not VISIBLE hides its whole
     * subtree, and empty texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * This returns true as soon as any descendant at any depth is a PlayerView.
     */
    private fun hasPlayer(view: View): Boolean = view is PlayerView ||
        view is ViewGroup && (0 until view.childCount).any { hasPlayer(view.getChildAt(it)) }

    @Test
    fun run() {
        // setup() drives the activity through create, start and resume, so the lateinit fields are
        // set by the time they are read.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val list = activity.list
        idle()
        for (position in activity.items.indices) {
            list.scrollToPosition(position)
            idle(100)
            // The !! throws if the row at this position has no attached view holder after the
            // scroll.
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            println("row $position ${activity.items[position].javaClass.simpleName}: ${texts(row).joinToString(" | ")}")
        }
        list.scrollToPosition(0)
        idle(100)
        // After the jump back to the top, this makes a 10-pixel vertical scroll.
        list.smoothScrollBy(0, 10)
        idle(1000)
        waitFor { (0 until list.childCount).any { hasPlayer(list.getChildAt(it)) } }
        // The first attached child containing a PlayerView is chosen, and its adapter position is
        // printed with the item's class name.
        val playing = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { hasPlayer(it) }
        println(playing?.let { "playing: row ${list.getChildAdapterPosition(it)} " +
            activity.items[list.getChildAdapterPosition(it)].javaClass.simpleName } ?: "playing: nothing")
    }
}
