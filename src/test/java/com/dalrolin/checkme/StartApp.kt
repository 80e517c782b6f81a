/*
 * Runs under Robolectric with native graphics on a 400 by 800 dp screen. It waits for the domain,
 * starts the package's launcher activity, draws the window into a bitmap, and walks the unmerged
 * Compose semantics tree depth-first.
 */
package com.dalrolin.checkme

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import com.dalrolin.checkme.domainmodel.awaitDomain
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, not a test (README: `mvn -o -B test -Dtest=StartApp`): MyApplication starts,
 * then the launcher activity; what it shows is saved to target/start-screen.png and its texts are
 * printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() {
        // The domain is ready before the activity starts.
        awaitDomain()

        val context = MyApplication.context
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // Resolves the activity through a launcher intent limited to the app's package; the !!
        // fails if none matches.
        val activityName = context.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name

        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(activityName) as Class<ComponentActivity>, launcher).setup().get()
        // Waits until Compose is idle, so the bitmap and semantics show a settled screen.
        composeRule.waitForIdle()

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val file = File("target/start-screen.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("$activityName, saved as ${file.absolutePath}; its texts:")
        // The unmerged tree gives each node's own texts instead of texts merged into a parent.
        printTexts(composeRule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.run {
            // Each node prints up to three lines: its texts joined, its editable text only when
            // non-empty, and its content description in brackets.
            listOfNotNull(
                getOrNull(SemanticsProperties.Text)?.joinToString(),
                getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() },
                getOrNull(SemanticsProperties.ContentDescription)?.joinToString()?.let { "[$it]" },
            ).forEach(::println)
        }

        // Children follow their parent, in tree order.
        node.children.forEach(::printTexts)
    }
}
