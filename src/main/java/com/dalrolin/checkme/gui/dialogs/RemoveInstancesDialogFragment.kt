/*
 * Asks the user about removing instances and returns the caller's payload through listener,
 * flagged true for yes and false for no. newInstance puts the payload into the fragment arguments,
 * and onCreate restores it before the dialog is built. The neutral button closes the dialog
 * without calling listener.
 */
package com.dalrolin.checkme.gui.dialogs

import android.os.Bundle

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.base.AbstractDialogFragment
import com.dalrolin.checkme.gui.utils.getSerializableSafe
import com.dalrolin.common.utils.TaskKey

import java.io.Serializable

class RemoveInstancesDialogFragment : AbstractDialogFragment() {

    companion object {

        private const val KEY_PAYLOAD = "payload"

        // the cast picks the Serializable overload
        fun newInstance(taskKeys: Set<TaskKey>) = newInstance(taskKeys.toHashSet() as Serializable)

        fun newInstance(payload: Serializable): RemoveInstancesDialogFragment {
            val removeInstancesDialogFragment = RemoveInstancesDialogFragment()

            val arguments = Bundle()
            arguments.putSerializable(KEY_PAYLOAD, payload)
            removeInstancesDialogFragment.arguments = arguments

            return removeInstancesDialogFragment
        }
    }

    /**
     * Assigned in onCreate from the arguments, so it survives recreation of the fragment.
     */
    private lateinit var payload: Serializable

    /**
     * Must be set before a button is pressed; receives the stored payload and whether the user
     * chose yes.
     */
    lateinit var listener: (Serializable, Boolean) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // !! throws if the fragment was created without newInstance.
        payload = requireArguments().getSerializableSafe(KEY_PAYLOAD)!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = MaterialAlertDialogBuilder(requireContext()).apply {
        setMessage(R.string.removeInstancesMessage)
        setNegativeButton(R.string.removeInstancesNo) { _, _ -> listener(payload, false) }
        setPositiveButton(R.string.removeInstancesYes) { _, _ -> listener(payload, true) }
        // Empty handler: the button only dismisses the dialog.
        setNeutralButton(R.string.removeInstancesCancel) { _, _ -> }
    }.create()
}
