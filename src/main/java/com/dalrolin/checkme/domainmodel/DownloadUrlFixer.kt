/*
 * Fills in missing download URLs for tasks whose images are stored remotely. Callers push a batch
 * of tasks into a relay; a reactive chain looks up each URL in storage, waits for every lookup,
 * and writes the URLs that were found onto the tasks in one domain update. The chain is subscribed
 * once, in the constructor, and is tied to the given disposable.
 */
package com.dalrolin.checkme.domainmodel

import android.net.Uri

import com.jakewharton.rxrelay3.PublishRelay
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.checkme.upload.Uploader
import com.dalrolin.checkme.utils.toSingle
import com.dalrolin.checkme.utils.zipSingle
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.firebase.models.task.Task
import com.dalrolin.common.utils.TaskKey

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo

/**
 * Disposing this disposable ends the subscription made in init, after which batches are no longer
 * processed.
 */
class DownloadUrlFixer(val domainDisposable: CompositeDisposable) {

    /**
     * Because it is consumed with switchMapSingle, a new batch cancels lookups still pending for
     * the previous one.
     */
    private val queue = PublishRelay.create<List<Task>>()

    init {
        // for remote images without a download URL, fetch it from storage and save it on the task
        queue.switchMapSingle { tasks ->
            val deviceDbInfo = DomainFactory.instance.deviceDbInfo

            // Keeps only tasks whose image is Remote with a null downloadUrl, paired with their
            // keys.
            val singles = tasks.asSequence()
                    .map { it.taskKey to it.getImage(deviceDbInfo) }
                    .filter { it.second is ImageState.Remote }
                    .map { it.first to it.second as ImageState.Remote }
                    .filter { it.second.downloadUrl == null }
                    .map {
                        val download = Uploader.getReference(it.second.uuid).downloadUrl.toSingle()

                        download.map { downloadUrlNullable -> it.first to downloadUrlNullable.value }
                                .onErrorReturnItem(it.first to null)
                    }
                    .toList()

            // A failed lookup yields no URL, so the others in the batch are still saved.
            zipSingle(singles)
        }.subscribe {
            // A lookup that yields no URL, or failed, is dropped here rather than saved as null.
            val downloadUrls = it.filter { it.second != null }.map { it.first to it.second!! }

            if (downloadUrls.isNotEmpty())
                updateDownloadUrls(AndroidDomainUpdater, downloadUrls).subscribe()
        }.addTo(domainDisposable)
    }

    /**
     * Entry point; each call supersedes any batch still being resolved.
     */
    fun fixTasks(tasks: List<Task>) {
        queue.accept(tasks)
    }

    private fun updateDownloadUrls(updater: DomainUpdater, downloadUrls: List<Pair<TaskKey, Uri>>) =
            CompletableDomainUpdate.create("updateDownloadUrls") { domainFactory, _ ->
                val projectKeys = downloadUrls.map {
                    val task = domainFactory.getTaskForce(it.first)

                    // Expects the image to still be Remote without a URL; check throws
                    // IllegalStateException otherwise.
                    val image = task.getImage(domainFactory.deviceDbInfo) as ImageState.Remote
                    check(image.downloadUrl == null)

                    task.setImage(
                            domainFactory.deviceDbInfo,
                            image.copy(downloadUrl = it.second.toString())
                    )

                    // Collected keys name the projects passed to CloudParams; two tasks from one
                    // project add its key twice.
                    task.projectKey
                }

                DomainUpdater.Params(true, DomainListenerManager.NotificationType.All, DomainFactory.CloudParams(projectKeys))
            }.perform(updater)
}
