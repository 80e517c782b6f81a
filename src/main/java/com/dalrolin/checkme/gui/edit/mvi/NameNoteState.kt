/*
 * Tracks the edited name and note through three stages. Uninitialized becomes Loading once
 * ActivityCreated supplies the edit parameters, and Loading becomes Loaded when processMainData
 * derives the initial name and note from the main data. Loaded applies name, note and save actions
 * by copying itself, and compares the trimmed name and the note against the initial values to
 * report dataChanged. Each stage converts to a matching Parcelable SerializableState, whose
 * toState rebuilds that same stage. Uninitialized and Loading keep the default validation
 * delegate, which throws when invoked.
 */
package com.dalrolin.checkme.gui.edit.mvi

import android.os.Parcel
import android.os.Parcelable

import com.dalrolin.checkme.gui.edit.EditParameters
import com.dalrolin.checkme.gui.edit.mvi.DialogState.SaveDelegateProvider
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel.NameData
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel.TextFieldData

sealed interface NameNoteState {

    fun processActivityCreated(viewAction: EditViewAction.ActivityCreated): NameNoteState

    fun toSerializableState(): SerializableState

    /**
     * Only Loaded overrides this, so states before loading never report unsaved changes.
     */
    val dataChanged get() = false

    /**
     * Invoking this default delegate throws IllegalStateException; Loaded replaces it with one
     * that returns whether the trimmed name is empty.
     */
    val nameNoteStateDelegateForViewAction: DialogState.NameNoteStateDelegateForViewAction
        get() = DialogState.NameNoteStateDelegateForViewAction { throw IllegalStateException() }

    sealed interface Initialized : NameNoteState

    interface SerializableState : Parcelable {

        fun toState(): NameNoteState
    }

    object Uninitialized : NameNoteState {

        /**
         * ActivityCreated is the only way out of Uninitialized, and it captures the edit
         * parameters for the loading stage.
         */
        override fun processActivityCreated(viewAction: EditViewAction.ActivityCreated) =
            Loading(viewAction.editParameters)

        override fun toSerializableState() = SerializableState

        object SerializableState : NameNoteState.SerializableState {

            override fun toState() = Uninitialized

            @JvmField
            val CREATOR = object : Parcelable.Creator<SerializableState> {
                override fun createFromParcel(parcel: Parcel): SerializableState {
                    // Reads and discards the marker int written by writeToParcel, so the read
                    // position matches the write.
                    parcel.readInt()

                    return SerializableState
                }

                override fun newArray(size: Int): Array<SerializableState?> = arrayOfNulls(size)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

            override fun describeContents() = 0
        }
    }

    class Loading(private val editParameters: EditParameters) : Initialized {

        fun processMainData(mainData: EditViewModel.MainData): Loaded {
            // The mapped values are used twice: as the baseline for dataChanged and as the
            // starting field contents.
            val (initialName, initialNote) = InitialNameAndNoteMapper.getInitialNameAndNote(editParameters, mainData)

            return Loaded(initialName, initialNote, NameData(initialName), TextFieldData(initialNote))
        }

        override fun toSerializableState() = SerializableState(editParameters)

        /**
         * Further ActivityCreated actions leave Loading as it is rather than taking new
         * parameters.
         */
        override fun processActivityCreated(viewAction: EditViewAction.ActivityCreated) = this

        class SerializableState(private val editParameters: EditParameters) : NameNoteState.SerializableState {

            override fun toState() = Loading(editParameters)

            override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeParcelable(editParameters, flags)

            override fun describeContents() = 0

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {
                    // The non-null assertion throws if the parcel yields no edit parameters.
                    override fun createFromParcel(parcel: Parcel) =
                        SerializableState(parcel.readParcelable(SerializableState::class.java.classLoader)!!)

                    override fun newArray(size: Int): Array<SerializableState?> = arrayOfNulls(size)
                }
            }
        }
    }

    data class Loaded(
        private val initialName: String,
        private val initialNote: String,
        val nameData: NameData,
        val noteData: TextFieldData,
    ) : Initialized, SaveDelegateProvider.NameNote {

        /**
         * Trims characters up to and including space from both ends, so "  Milk " becomes "Milk"
         * and a name made only of spaces becomes empty.
         */
        override val finalName by lazy { nameData.textFieldData.text.trim { it <= ' ' }.toString() }

        override val noteText = noteData.text

        /**
         * Computed once at construction, and each copy recomputes it. For example, with initial
         * name "Milk" and the field holding "Milk ", the trimmed name equals the initial one, so a
         * trailing space alone is not a change.
         */
        override val dataChanged = initialName != finalName || initialNote != noteText

        /**
         * A name made only of whitespace counts as an error here, because the check runs on the
         * trimmed name.
         */
        private val hasError by lazy { finalName.isEmpty() }

        override val nameNoteStateDelegateForViewAction = DialogState.NameNoteStateDelegateForViewAction { hasError }

        /**
         * Each action returns a new Loaded and leaves this one unchanged; ToolbarSave changes only
         * the name's error flag, setting it from the trimmed-name check.
         */
        fun processViewAction(viewAction: EditViewAction.NameNote) = when (viewAction) {
            is EditViewAction.NameChanged -> copy(
                nameData = viewAction.data.run {
                    // While typing, the error reflects only whether the raw text is empty; the
                    // trimmed check is applied on ToolbarSave.
                    NameData(
                        this,
                        error = text.isEmpty(),
                    )
                },
            )
            is EditViewAction.NoteChanged -> copy(noteData = viewAction.noteData)
            is EditViewAction.ToolbarSave -> copy(nameData = nameData.copy(error = hasError))
        }

        /**
         * Keeps the initial values alongside the current field data, so a restored Loaded still
         * measures dataChanged against the original baseline.
         */
        override fun toSerializableState() = SerializableState(initialName, initialNote, nameData, noteData)

        override fun processActivityCreated(viewAction: EditViewAction.ActivityCreated) = this

        class SerializableState(
            private val initialName: String,
            private val initialNote: String,
            private val nameData: NameData,
            private val noteData: TextFieldData,
        ) : NameNoteState.SerializableState {

            override fun toState() = Loaded(initialName, initialNote, nameData, noteData)

            /**
             * Writes two strings, then the name and note parcelables; createFromParcel reads them
             * in this same order, so both sides must change together.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(initialName)
                parcel.writeString(initialNote)
                parcel.writeParcelable(nameData, flags)
                parcel.writeParcelable(noteData, flags)
            }

            override fun describeContents() = 0

            companion object {

                @JvmField
                val CREATOR = object : Parcelable.Creator<SerializableState> {
                    // Every read is asserted non-null, so a parcel missing any of the four values
                    // throws instead of yielding a partial state.
                    override fun createFromParcel(parcel: Parcel) = SerializableState(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readParcelable(NameData::class.java.classLoader)!!,
                        parcel.readParcelable(TextFieldData::class.java.classLoader)!!,
                    )

                    override fun newArray(size: Int): Array<SerializableState?> = arrayOfNulls(size)
                }
            }
        }
    }
}
