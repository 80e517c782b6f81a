/*
 * Drives a task's image through upload and URL lookup under Robolectric. One test picks a gallery
 * image on the edit screen and waits for the domain to hold a remote image with a download URL. It
 * then checks that the database JSON stores exactly that uuid and URL, and that a copied task
 * shares the image. The other tests set images directly through a domain update. They check that a
 * finished upload under a uuid the task no longer holds fails and changes nothing, and that one
 * failed URL lookup blocks neither another task's lookup nor saving that task.
 */
package com.dalrolin.checkme.gui.edit

import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.domainmodel.awaitDomain
import com.dalrolin.checkme.domainmodel.createTask
import com.dalrolin.checkme.domainmodel.extensions.ImageUploadException
import com.dalrolin.checkme.domainmodel.extensions.setTaskImageUploaded
import com.dalrolin.checkme.domainmodel.onDomain
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.CompletableDomainUpdate
import com.dalrolin.checkme.domainmodel.update.DomainUpdater
import com.dalrolin.checkme.upload.Uploader
import com.dalrolin.common.firebase.models.ImageState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class TaskImageUploadTest {

    @get:Rule
    val screen = EditScreen()

    /**
     * The domain factory that the task and image lookups below read on the domain thread.
     */
    private val domainFactory = awaitDomain()

    /**
     * single throws when no task or several tasks have this name, so the names in each test must
     * stay unique.
     */
    private fun task(name: String) = onDomain { domainFactory.rootTasksFactory.tasks.values.single { it.name == name } }

    /**
     * The !! makes a task without an image fail the test right here.
     */
    private fun image(name: String) = task(name).let { onDomain { it.getImage(domainFactory.deviceDbInfo)!! } }

    @Test
    fun uploadedImageTurnsRemoteWithItsUrlAndIsCopied() {
        screen.open()
        screen.type("Sketch")
        screen.pickGalleryImage()
        screen.save()

        // the upload, then the download URL's lookup, each ends on the main thread
        screen.composeRule.waitUntil(10_000) {
            // settle lets the main thread run the upload and lookup callbacks before each check.
            screen.settle()
            (image("Sketch") as? ImageState.Remote)?.downloadUrl != null
        }
        val image = image("Sketch") as ImageState.Remote
        // The database's JSON file under filesDir; the task's image node is reached by its task
        // id.
        val json = JSONObject(File(MyApplication.context.filesDir, "firebase-database.json").readText())
            .getJSONObject("tasks")
            .getJSONObject(task("Sketch").taskKey.taskId)
            .getJSONObject("image")
        // Comparing every key of the node means any extra field stored beside imageUuid and
        // downloadUrl fails the test.
        assertEquals(mapOf("imageUuid" to image.uuid, "downloadUrl" to image.downloadUrl), json.keys().asSequence().associateWith(json::get))

        screen.open(EditActivity.getParametersIntent(EditParameters.Copy(task("Sketch").taskKey)))
        screen.waitFor(hasSetTextAction() and hasText("Sketch"))
        // The typed text lands before the copied name, giving "Copy of Sketch", the name looked up
        // below.
        screen.nameField.performTextInput("Copy of ")
        screen.save()

        // The copy holds the same Remote state, with the same uuid and URL, and the original's
        // image is unchanged.
        assertEquals(image, image("Copy of Sketch"))
        assertEquals(image, image("Sketch"))
    }

    // a new task with this image, set through a domain update
    private fun createTask(name: String, image: ImageState) = createTask(name, Calendar.getInstance()).let { task(name) }.also { task ->
        CompletableDomainUpdate.create("setImage") { domainFactory, _ ->
            task.setImage(domainFactory.deviceDbInfo, image)
            // blockingAwait makes the image set before createTask returns.
            DomainUpdater.Params()
        }.perform(AndroidDomainUpdater).blockingAwait()
    }

    @Test
    fun uploadOfAReplacedImageChangesNothing() {
        // The task now holds "second", so an upload marked done under "first" refers to an image
        // that was replaced.
        val task = createTask("Sketch", ImageState.Local("second"))

        // await waits for the Completable to end, and it must end in ImageUploadException.
        AndroidDomainUpdater.setTaskImageUploaded(task.taskKey, "first").test().await().assertError(ImageUploadException::class.java)
        assertEquals(ImageState.Local("second"), image("Sketch"))
    }

    @Test
    fun aFailedUrlLookupLeavesTheOtherImagesFixedAndItsTaskEditable() {
        // Stores three bytes under "photo", so only that reference has a URL to find and "missing"
        // has none.
        val stored = Uploader.getReference("photo").putFile(Uri.fromFile(File(MyApplication.context.filesDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }))
        screen.composeRule.waitUntil(10_000) { stored.isComplete }
        createTask("Photo", ImageState.Remote("photo"))
        val sketch = createTask("Sketch", ImageState.Remote("missing"))

        // Photo's lookup must still complete although Sketch's lookup fails.
        screen.composeRule.waitUntil(10_000) {
            screen.settle()
            (image("Photo") as ImageState.Remote).downloadUrl != null
        }
        // Sketch stays remote with no URL.
        assertEquals(ImageState.Remote("missing"), image("Sketch"))

        screen.open(EditActivity.getParametersIntent(EditParameters.Edit(sketch.taskKey)))
        screen.waitFor(hasSetTextAction() and hasText("Sketch"))
        screen.nameField.performTextInput("New ")
        screen.save()

        // Renaming and saving keeps the image as it was.
        assertEquals(ImageState.Remote("missing"), image("New Sketch"))
    }
}
