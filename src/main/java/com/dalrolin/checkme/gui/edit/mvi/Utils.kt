/*
 * Creates a temp file with the given prefix in the app's rxPaparazzoDir, making the directory
 * first; a null suffix gives ".tmp".
 */
package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.checkme.MyApplication
import java.io.File

fun createTmpFile(prefix: String): File {
    val rxPaparazzoDir = MyApplication.instance.rxPaparazzoDir

    rxPaparazzoDir.mkdirs()

    return File.createTempFile(prefix, null, rxPaparazzoDir)
}
