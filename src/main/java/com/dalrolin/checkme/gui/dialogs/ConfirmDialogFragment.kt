/*
 * Shows a confirmation alert described by Parameters and reports the user's answer to listener as
 * a ViewAction. newInstance stores the Parameters in the fragment arguments, onCreate reads them
 * back, and onCreateDialog builds the alert from them. The positive button sends Positive with the
 * payload. The cancel button or cancelling the dialog sends Negative. listener is lateinit, so it
 * must be assigned before the user can answer.
 */
package com.dalrolin.checkme.gui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable

import androidx.annotation.StringRes

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.base.AbstractDialogFragment
import com.dalrolin.checkme.gui.utils.getParcelableSafe

import io.reactivex.rxjava3.functions.Consumer

import kotlinx.parcelize.Parcelize

class ConfirmDialogFragment : AbstractDialogFragment() {

    sealed interface ViewAction {

        /**
         * Hands the payload from Parameters back to the caller unchanged.
         */
        class Positive(val payload: Parcelable?) : ViewAction
        object Negative : ViewAction
    }

    @Parcelize
    data class Parameters(
        val message: Int,

        @StringRes val positive: Int,
        @StringRes val title: Int? = null,
        val payload: Parcelable? = null,
    ) : Parcelable {

        companion object {

            /**
             * Preset with the discard_changes message and discard button, no title and no payload.
             */
            val Discard = Parameters(R.string.discard_changes, R.string.discard)
        }
    }

    private lateinit var parameters: Parameters

    lateinit var listener: Consumer<ViewAction>

    /**
     * Adapter for callers that only handle confirmation: Negative is ignored and Positive passes
     * on its payload.
     */
    fun setCompatListener(listener: (Parcelable?) -> Unit) {
        this.listener = Consumer {
            when (it) {
                is ViewAction.Positive -> listener(it.payload)
                is ViewAction.Negative -> { }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading from arguments restores the parameters when the fragment is recreated; !! throws
        // if it was built without newInstance.
        parameters = requireArguments().getParcelableSafe(KEY_PARAMETERS)!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = MaterialAlertDialogBuilder(requireContext()).apply {
        // A null title leaves the alert without one.
        parameters.title?.let(::setTitle)
        setMessage(parameters.message)
        setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
        setPositiveButton(parameters.positive) { _, _ -> listener.accept(ViewAction.Positive(parameters.payload)) }
    }.create()

    /**
     * Cancelling the dialog reports the same Negative as the cancel button.
     */
    override fun onCancel(dialog: DialogInterface) = onCancel()

    private fun onCancel() = listener.accept(ViewAction.Negative)

    companion object {

        private const val KEY_PARAMETERS = "parameters"

        fun newInstance(parameters: Parameters): ConfirmDialogFragment {
            val dialogFragment = ConfirmDialogFragment()

            val arguments = Bundle()

            arguments.putParcelable(KEY_PARAMETERS, parameters)

            dialogFragment.arguments = arguments

            return dialogFragment
        }
    }
}
