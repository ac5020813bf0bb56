package app.bellatra

import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Reads and drives what Compose shows, without compose ui-test: every Compose root (dialogs too)
 * is collected as it is created, and nodes are found by their text.
 */
class ComposeScreen {
    private val roots = mutableListOf<ViewRootForTest>()

    /** The activity shown, when the screen was launched; [close] ends it. */
    var activity: ActivityController<*>? = null
        set(value) {
            field = value
            launched += this
        }

    fun close() {
        activity?.pause()?.stop()?.destroy()
        activity = null
        idle(1_000)
    }

    companion object {
        private val launched = mutableSetOf<ComposeScreen>()

        /**
         * Ends every activity a test launched and runs what is left queued (state written outside
         * a composition queues work too), so nothing of Compose's main dispatcher is pending when
         * Robolectric clears the looper for the next test: that would stall Compose for the rest
         * of the run.
         */
        fun closeAll() {
            launched.toList().forEach { it.close() }
            launched.clear()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
    }

    init {
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
    }

    private fun nodes(): List<SemanticsNode> {
        idle()
        return roots.filter { (it as View).isAttachedToWindow }
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText))).map(AnnotatedString::text)

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun has(text: String): Boolean = texts().any { it.contains(text) }

    fun idle(millis: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Idles the main looper while background work (network, database) goes on, until [condition]. */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out; the screen shows: ${texts()}" }
            Thread.sleep(10)
            idle(50)
        }
    }

    fun waitFor(text: String, timeoutMillis: Long = 10_000) = waitUntil(timeoutMillis) { has(text) }

    /** Clicks the last clickable node whose text is exactly [text]; [settle] idles after it. */
    fun click(text: String, settle: Boolean = true) {
        val node = nodes().lastOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && node.texts().any { it == text }
        } ?: error("No clickable \"$text\" in ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        if (settle) idle()
    }

    /** Clicks the first switch or other toggle on the screen. */
    fun toggle() {
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Scrolls every scrollable list down, as a finger would, to bring later items in. */
    fun scrollDown() {
        nodes().mapNotNull { it.config.getOrNull(SemanticsActions.ScrollBy) }.forEach { it.action!!.invoke(0f, 5_000f) }
        idle()
    }

    /** Types [value] into the field whose label is [label]. */
    fun type(label: String, value: String) {
        val node = nodes().firstOrNull { node ->
            node.config.getOrNull(SemanticsActions.SetText) != null &&
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label }
        } ?: error("No field \"$label\" in ${texts()}")
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }
}
