package com.dalrolin.checkme.gui.base

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * An activity drawn behind the navigation bar: rootView is padded for the status bar only, and the
 * navigation bar's height and the keyboard's height above it are published in pixels, for the
 * content to pad itself.
 */
abstract class NavBarActivity : AbstractActivity() {

    /**
     * The view that gets the status bar padding; must be set before onPostCreate.
     */
    abstract val rootView: View

    /**
     * Keyboard height above the navigation bar in pixels, 0 when it is hidden.
     */
    val keyboardInsetRelay = BehaviorRelay.createDefault(0)

    /**
     * Navigation bar height in pixels; starts at 0 until insets arrive.
     */
    val bottomInsetRelay = BehaviorRelay.createDefault(0)

    // cleared when the activity is destroyed
    val createDisposable = CompositeDisposable()

    /**
     * The window draws behind the system bars, so the insets listener is needed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content lays out under the system bars from here on, so top padding and bottom
        // insets come from the listener.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /**
     * After onCreate, so subclasses have rootView ready.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Called again whenever the bars or the keyboard change.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())

            // Only the top is padded; the bottom is left for content to handle through the relays.
            view.updatePadding(top = systemBars.top)

            bottomInsetRelay.accept(systemBars.bottom)
            // Content already pads for the navigation bar, so only the part of the keyboard above
            // it counts: a keyboard inset of 900 with a nav bar of 48 gives 852, and a hidden
            // keyboard gives 0, not -48.
            keyboardInsetRelay.accept(maxOf(ime.bottom - systemBars.bottom, 0))

            // Insets are not consumed, so children still receive them.
            insets
        }
    }

    /**
     * Cleared before super, while the views subscribers use still exist.
     */
    override fun onDestroy() {
        createDisposable.clear()

        super.onDestroy()
    }
}
