/*
 * Models the image part of an edit screen as a parcelable state machine whose states replace
 * themselves instead of mutating. It starts in Uninitialized, and processActivityCreated picks a
 * state from the edit parameters. Loading states then wait either for task data through
 * processMainData or for nextStateMaybe. Loaded states (None, Existing, Selected) react to
 * camera/gallery actions through processViewAction and turn into create parameters through
 * toCreateParametersImageData. Each state exposes dataChanged, relative to its initial state, and
 * an image observable for the view.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.domainmodel.toImageLoader
import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.delegates.EditDelegate.CreateParameters
import com.dalrolin.checkme.gui.edit.dialogs.CameraGallerySelection
import com.dalrolin.checkme.gui.edit.mvi.model.EditViewState
import com.dalrolin.common.firebase.models.ImageState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.parcelize.Parcelize
import org.apache.commons.io.IOUtils
import java.io.FileOutputStream

@Parcelize
sealed class EditImageState : Parcelable {

    sealed class Initialized : EditImageState() {

        /**
         * Only states whose updateFromMainData is true are rebuilt, and then taskData must be
         * non-null or the !! throws. For example, a task with an imageState gives
         * Existing(FromTask(true)), and one without gives None(FromTask(false), setByUser =
         * false). Every other state returns itself unchanged.
         */
        fun processMainData(mainData: EditViewModel.MainData): Initialized {
            return if (updateFromMainData) {
                val imageState = mainData.taskData.let { taskData ->
                    taskData!!.imageState
                }

                if (imageState != null)
                    Existing(InitialState.FromTask(true), imageState)
                else
                    None(InitialState.FromTask(false), setByUser = false)
            } else {
                this
            }
        }

        protected abstract val updateFromMainData: Boolean

        final override fun processActivityCreated(
                editDataProvider: EditDataProvider,
                viewAction: EditViewAction.ActivityCreated,
        ) = this

        open val model: Maybe<Uri>? = null

        /**
         * Built once per instance. replay(1).autoConnect subscribes to model on the first
         * subscriber and hands later subscribers the latest item without loading again. With a
         * model the stream emits Loading and then Loaded(uri); with no model it emits only None.
         */
        private val cachedViewImageObservable: Observable<EditViewState.Image> by lazy {
            model?.toObservable()
                ?.map { EditViewState.Image.Loaded(it) as EditViewState.Image }
                ?.startWithItem(EditViewState.Image.Loading)
                ?.replay(1)
                ?.autoConnect()
                ?: Observable.just(EditViewState.Image.None)
        }

        val viewImageObservable: Observable<EditViewState.Image>
            get() = cachedViewImageObservable

        abstract fun processViewAction(delegate: DialogDelegate, viewAction: EditViewAction.Image): Initialized
    }

    sealed class Loaded : EditImageState.Initialized() {

        /**
         * The delegate's check reports whether an image is present; for None the model stays null,
         * so it reports false.
         */
        override val dialogDelegate = DialogState.ImageDelegate { model != null }

        private fun toState(selectionData: DialogDelegate.SelectionData, loaded: Loaded): Selected {
            return Selected(loaded.initialState, selectionData.path, selectionData.uri, true)
        }

        /**
         * REMOVE gives a user-set None that keeps the original initialState, and other menu
         * choices leave the state as it is. Camera or gallery results that the delegate maps to
         * SelectionData become a user-made Selected, while a null result keeps the current state.
         */
        override fun processViewAction(delegate: DialogDelegate, viewAction: EditViewAction.Image): Initialized = when (viewAction) {
            is EditViewAction.CameraGalleryOptionSelected -> if (viewAction.selection == CameraGallerySelection.REMOVE) None(initialState, true) else this
            is EditViewAction.CameraResult -> delegate.getImageStateForCameraResult(viewAction)?.let { toState(it, this) } ?: this
            is EditViewAction.GalleryResult -> delegate.getImageStateForGalleryResult(viewAction)?.let { toState(it, this) } ?: this
        }

        protected abstract val initialState: InitialState

        abstract fun toCreateParametersImageData(copyImage: Boolean): CreateParameters.ImageData
    }

    sealed class Loading : EditImageState.Initialized() {

        final override val dataChanged = false

        /**
         * Loading states accept no image actions or dialog queries; callers must wait for a Loaded
         * state.
         */
        override fun processViewAction(delegate: DialogDelegate, viewAction: EditViewAction.Image): Initialized = throw IllegalStateException()

        override val dialogDelegate get() = DialogState.ImageDelegate { throw IllegalStateException() }

        /**
         * A Maybe that never emits keeps viewImageObservable at Loading for as long as this state
         * lasts.
         */
        final override val model = Maybe.never<Uri>()
    }

    @Parcelize
    object Uninitialized : EditImageState() {

        /**
         * Asking before processActivityCreated has produced an Initialized state throws.
         */
        override val dataChanged get() = throw IllegalStateException()

        override fun processActivityCreated(
                editDataProvider: EditDataProvider,
                viewAction: EditViewAction.ActivityCreated,
        ): Initialized {
            return when (val initialImageState = viewAction.editParameters.initialImageState) {
                EditParameters.InitialImageState.None -> None(InitialState.None, setByUser = false)
                EditParameters.InitialImageState.FromTask -> LoadingTaskData
                is EditParameters.InitialImageState.FromUri -> {
                    val uri = initialImageState.uri

                    // File URIs are used directly with their own path, while content URIs first go
                    // through LoadingUri to be copied; any other scheme throws.
                    when (uri.scheme) {
                        "file" -> Selected(InitialState.FromUri(uri), uri.path, uri, fromUser = false)
                        "content" -> LoadingUri(uri)
                        else -> throw IllegalStateException("Check failed.")
                    }
                }
            }
        }

        override val dialogDelegate get() = DialogState.ImageDelegate { throw IllegalStateException() }
    }

    @Parcelize
    object LoadingTaskData : Loading() {

        override val updateFromMainData get() = true
    }

    @Parcelize
    class LoadingUri(private val uri: Uri) : Loading() {

        // copies the content into a local temp file
        override val nextStateMaybe: Maybe<Selected>
            get() = Single.fromCallable {
                // Runs on the IO scheduler and is delivered on the main thread; a failure while
                // opening or copying ends the Maybe with an error. The new Selected keeps the
                // content URI as both initial and current uri, so its dataChanged is false, but
                // path points to the temp copy.
                val tmpFile = createTmpFile("copiedImage")

                MyApplication.context
                    .contentResolver.openInputStream(uri)
                    .use { inputStream -> FileOutputStream(tmpFile).use { outputStream -> IOUtils.copy(inputStream, outputStream) } }

                Selected(InitialState.FromUri(uri), tmpFile.absolutePath, uri, fromUser = false)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toMaybe()

        /**
         * Main data must not replace a copy that is still pending.
         */
        override val updateFromMainData get() = false
    }

    sealed interface InitialState : Parcelable {

        sealed interface PossibleForNone : InitialState

        @Parcelize
        object None : PossibleForNone

        @Parcelize
        data class FromTask(val hasImage: Boolean) : PossibleForNone

        @Parcelize
        data class FromUri(val uri: Uri) : InitialState
    }

    @Parcelize
    data class None(override val initialState: InitialState, val setByUser: Boolean) : Loaded() {

        /**
         * A user removal counts as a change only if the initial state had an image. For example,
         * FromTask(true) with setByUser true gives true. Without user input, the check asserts
         * that the initial state had no image.
         */
        override val dataChanged: Boolean
            get() = if (setByUser) initialStateHasImage() else false.also { check(!initialStateHasImage()) }

        /**
         * Remove is sent only when the task originally had an image and no copy is being made; a
         * None state can only have come from the user in that case, which the check enforces.
         */
        override fun toCreateParametersImageData(copyImage: Boolean) = if (initialState is InitialState.FromTask &&
            initialState.hasImage &&
            !copyImage
        ) {
            check(setByUser)

            CreateParameters.ImageData.Remove
        } else {
            CreateParameters.ImageData.NoOp
        }

        private fun initialStateHasImage() = when (initialState) {
            InitialState.None -> false
            is InitialState.FromTask -> if (setByUser) {
                initialState.hasImage
            } else {
                initialState.hasImage.also { check(!it) }
            }
            is InitialState.FromUri -> true
        }

        /**
         * Only task-based None states are rebuilt when main data arrives.
         */
        override val updateFromMainData
            get() = when (initialState) {
                InitialState.None -> false
                is InitialState.FromTask -> true
                is InitialState.FromUri -> false
            }
    }

    @Parcelize
    class Existing(override val initialState: InitialState.FromTask, val imageState: ImageState) : Loaded() {

        override val dataChanged = false

        private val imageLoader get() = imageState.toImageLoader()

        override val model get() = imageLoader.model

        /**
         * Copying requires a remote image, and the check throws otherwise; its uuid and download
         * URL go into the Copy parameters.
         */
        override fun toCreateParametersImageData(copyImage: Boolean) = if (copyImage) {
            check(imageState is ImageState.Remote)

            CreateParameters.ImageData.Copy(imageState.uuid, imageState.downloadUrl)
        } else {
            CreateParameters.ImageData.NoOp
        }

        /**
         * Rebuilt from each main-data update, so a changed task image replaces this state.
         */
        override val updateFromMainData = true
    }

    @Parcelize
    data class Selected(
            override val initialState: InitialState,
            val path: String?,
            val uri: Uri,
            val fromUser: Boolean,
    ) : Loaded() {

        /**
         * Any selection counts as a change from no image or from a task image; after a URI start
         * it counts only if the uri differs from the initial one.
         */
        override val dataChanged
            get() = when (initialState) {
                is InitialState.None -> true
                is InitialState.FromTask -> true
                is InitialState.FromUri -> uri != initialState.uri
            }

        override val model get() = Maybe.just(uri)

        /**
         * The path may be null and is paired with the uri as it stands.
         */
        override fun toCreateParametersImageData(copyImage: Boolean) = CreateParameters.ImageData.Add(path to uri)

        override val updateFromMainData = false
    }

    interface DialogDelegate {

        /**
         * Both defaults throw, so an implementation must override whichever result type it is used
         * for.
         */
        fun getImageStateForGalleryResult(galleryResult: EditViewAction.GalleryResult): SelectionData? {
            throw IllegalStateException()
        }

        fun getImageStateForCameraResult(cameraResult: EditViewAction.CameraResult): SelectionData? {
            throw IllegalStateException()
        }

        class SelectionData(val path: String?, val uri: Uri)
    }

    abstract fun processActivityCreated(
            editDataProvider: EditDataProvider,
            viewAction: EditViewAction.ActivityCreated,
    ): EditImageState.Initialized

    abstract val dialogDelegate: DialogState.ImageDelegate

    /**
     * Empty by default; among the states here, only LoadingUri supplies a follow-up state.
     */
    open val nextStateMaybe: Maybe<out Initialized> get() = Maybe.empty()

    abstract val dataChanged: Boolean
}
