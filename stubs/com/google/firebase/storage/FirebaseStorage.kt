package com.google.firebase.storage

// Replacement of the Firebase Storage client (com.google.firebase.storage), which no registry here
// serves. Files are kept on this device, under "firebase-storage" among the app's files, each with
// its content type beside it; their download URLs point at a small HTTP server on the loopback
// address that serves them, so that DownloadManager and the image loaders can fetch them.

import com.google.firebase.FirebaseApp
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class FirebaseStorage private constructor(internal val root: File) {

    companion object {

        private val instances = mutableMapOf<File, FirebaseStorage>()

        @JvmStatic
        fun getInstance() = synchronized(instances) {
            val root = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage")
            instances.getOrPut(root) { FirebaseStorage(root) }
        }
    }

    internal val executor = Executors.newSingleThreadExecutor()

    val reference get() = StorageReference(this, "")

    internal fun getFile(path: String) = File(root, path)

    internal fun getTypeFile(path: String) = File(root, "$path.contentType")

    /**
     * Unlike Firebase's HTTPS download URLs, these work only on this device, and the server starts
     * when the first URL is built.
     */
    internal val port by lazy {
        val serverSocket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

        thread(isDaemon = true) {
            while (true) serverSocket.accept().use { socket ->
                val path = URLDecoder.decode(socket.getInputStream().bufferedReader().readLine().split(" ")[1].drop(1), "UTF-8")
                val file = getFile(path)
                val output = socket.getOutputStream()

                if (file.isFile) {
                    output.write("HTTP/1.0 200 OK\r\nContent-Type: ${getTypeFile(path).readText()}\r\nContent-Length: ${file.length()}\r\n\r\n".toByteArray())
                    file.inputStream().use { it.copyTo(output) }
                } else {
                    output.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
                }
            }
        }

        serverSocket.localPort
    }
}
