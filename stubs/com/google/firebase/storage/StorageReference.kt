package com.google.firebase.storage

// Part of the Firebase Storage replacement (see FirebaseStorage.kt): a path in the storage, with
// the upload of a file to it, its metadata and its download URL, each as a Play services Task.

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.FileNotFoundException
import java.net.URLConnection

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {

    fun child(pathString: String) = StorageReference(storage, if (path.isEmpty()) pathString else "$path/$pathString")

    fun putFile(uri: Uri): Task<StorageMetadata> = Tasks.call(storage.executor) {
        val contentResolver = FirebaseApp.getInstance().applicationContext.contentResolver

        val file = storage.getFile(path)
        file.parentFile!!.mkdirs()
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }

        val contentType = contentResolver.getType(uri)
            ?: file.inputStream().buffered().use { URLConnection.guessContentTypeFromStream(it) }
            ?: "application/octet-stream"
        storage.getTypeFile(path).writeText(contentType)

        StorageMetadata(contentType)
    }

    private fun <T> ifStored(result: () -> T): Task<T> = Tasks.call(storage.executor) {
        // Fails with FileNotFoundException, where Firebase gives a StorageException with code
        // object-not-found.
        if (!storage.getFile(path).isFile) throw FileNotFoundException("Object does not exist at location: $path")

        result()
    }

    val metadata get() = ifStored { StorageMetadata(storage.getTypeFile(path).readText()) }

    val downloadUrl get() = ifStored { Uri.parse("http://127.0.0.1:${storage.port}/" + Uri.encode(path, "/")) }
}
