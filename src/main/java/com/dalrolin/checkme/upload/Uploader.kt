/*
 * Starts a task image's upload to storage under taskImages/<uuid>, entering it in Queue before the
 * upload begins. When the upload succeeds, the entry is dropped and the domain marks the image as
 * uploaded.
 */
package com.dalrolin.checkme.upload

import android.net.Uri
import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.domainmodel.extensions.setTaskImageUploaded
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.utils.TaskKey
import com.google.firebase.storage.FirebaseStorage

/**
 * Task images in storage, by uuid; an image this device still uploads is an entry of the Queue.
 */
object Uploader {

    fun getReference(uuid: String) = FirebaseStorage.getInstance()
        .reference
        .child("taskImages")
        .child(uuid)

    /**
     * Reads the Uri for a Local image from Queue by its uuid, where addUpload enters it.
     */
    fun getUri(imageState: ImageState.Local) = Queue.getUri(imageState.uuid)

    fun addUpload(taskKey: TaskKey, uuid: String, path: String?, uri: Uri) {
        val entry = Queue.addEntry(taskKey, uuid, path, uri)

        getReference(uuid).putFile(uri).addOnSuccessListener {
            Queue.removeEntry(entry)

            // The empty success handler ignores the result, and an error from the domain update is
            // logged.
            AndroidDomainUpdater.setTaskImageUploaded(taskKey, uuid).subscribe({ }, MyCrashlytics::logException)
        }
    }
}
