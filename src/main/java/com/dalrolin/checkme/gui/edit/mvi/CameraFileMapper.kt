/*
 * Turns a photo file into the camera dialog state plus the event that opens the camera. The file
 * is wrapped in a FileProvider content URI under a fixed authority, and that same URI goes into
 * both results, with the file's absolute path kept in the dialog state.
 */
package com.dalrolin.checkme.gui.edit.mvi

import androidx.core.content.FileProvider

import com.dalrolin.checkme.MyApplication

import io.reactivex.rxjava3.functions.Function

import java.io.File

object CameraFileMapper : Function<File, Pair<DialogState.Camera, EditViewEvent.OpenCamera>> {

    override fun apply(file: File): Pair<DialogState.Camera, EditViewEvent.OpenCamera> {
        val uri = FileProvider.getUriForFile(
            MyApplication.context,
            "com.example.checkme.file_provider",
            file,
        )

        val photoParameters = DialogState.PhotoParameters(file.absolutePath, uri)

        val dialogState = DialogState.Camera(photoParameters)

        return dialogState to EditViewEvent.OpenCamera(uri)
    }
}
