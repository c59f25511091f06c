package com.elvilix.deviceagent

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.Closeable
import java.time.Duration

/** Test helper: starts MainActivity under Robolectric and reads and drives its screens through Compose semantics. */
class Screens : Closeable {
    private val controller = run {
        // Frames run only as idle() moves the clock on, so the spinners' endless animations end.
        ShadowChoreographer.setPaused(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    val activity: MainActivity = controller.get()

    init {
        idle()
    }

    /** Destroys the activity and runs what it leaves on the looper, so that the next test's frames run. */
    override fun close() {
        controller.pause().stop().destroy()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun root(v: View): RootForTest? = v as? RootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun nodes(): List<SemanticsNode> = root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(true)

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text on screen, in order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shows(text: String) = texts().any { it.contains(text) }

    private fun node(text: String) = nodes().first { text in it.texts() }

    fun enabled(text: String) = SemanticsProperties.Disabled !in node(text).config

    fun tap(text: String) {
        node(text).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** Types into the screen's text field. */
    fun type(value: String) {
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        idle()
    }

    /** Runs the main looper until [text] shows, for at most [seconds] of real time. */
    fun waitFor(text: String, seconds: Long = 10): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!shows(text) && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        return shows(text)
    }
}
