/*
 * Marks a task's image as uploaded inside a domain update, returned as a Completable. The task
 * must still be loaded and must still hold the image with this uuid. Otherwise the update fails
 * with ImageUploadException.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.DomainListenerManager
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.common.firebase.models.ImageState
import com.dalrolin.common.utils.TaskKey
import io.reactivex.rxjava3.core.Completable

/**
 * The task's image with this uuid is stored: nobody uploads it any more, so it reads Remote.
 */
fun DomainUpdater.setTaskImageUploaded(taskKey: TaskKey, imageUuid: String): Completable =
    CompletableDomainUpdate.create("setTaskImageUploaded") { domainFactory, _ ->
        val task = domainFactory.getTaskIfPresent(taskKey) ?: throw ImageUploadException("task not found", taskKey)

        // A removed or replaced image, or no image at all, throws here rather than marking some
        // other image as Remote.
        if (task.taskRecord.image?.imageUuid != imageUuid) throw ImageUploadException("image $imageUuid not found", taskKey)

        task.setImage(domainFactory.deviceDbInfo, ImageState.Remote(imageUuid))

        DomainUpdater.Params(false, DomainListenerManager.NotificationType.All, DomainFactory.CloudParams(task.projectKey))
    }.perform(this)
