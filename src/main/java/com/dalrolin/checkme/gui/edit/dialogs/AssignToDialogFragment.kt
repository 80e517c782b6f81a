/*
 * Shows a multi-choice dialog of a project's users and reports which ones end up checked.
 * newInstance stores the users and the initially checked keys in the arguments. onCreateDialog
 * builds a BooleanArray parallel to the users list, which the check boxes and the OK button share.
 * setListener must be called before OK is pressed, since listener is lateinit.
 */
package com.dalrolin.checkme.gui.edit.dialogs

import android.os.Bundle
import com.dalrolin.checkme.gui.base.AbstractDialogFragment
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.common.utils.UserKey
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The project's users with a check box each; OK hands the checked users to the listener.
 */
class AssignToDialogFragment : AbstractDialogFragment() {

    companion object {

        private const val KEY_USERS = "users"
        private const val KEY_CHECKED = "checked"

        fun newInstance(projectUsers: Collection<EditViewModel.UserData>, checked: Collection<UserKey>) =
            AssignToDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(KEY_USERS, ArrayList(projectUsers))
                    putParcelableArrayList(KEY_CHECKED, ArrayList(checked))
                }
            }
    }

    private lateinit var listener: (Set<UserKey>) -> Unit

    private lateinit var users: List<EditViewModel.UserData>

    private lateinit var checked: BooleanArray

    fun setListener(listener: (Set<UserKey>) -> Unit) {
        this.listener = listener
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        users = requireArguments().getParcelableArrayList<EditViewModel.UserData>(KEY_USERS)!!

        // Saved state wins over the arguments, so ticks changed before recreation survive. From
        // the arguments, index i is checked when users[i]'s key is among the checked keys.
        checked = savedInstanceState?.getBooleanArray(KEY_CHECKED)
            ?: requireArguments().getParcelableArrayList<UserKey>(KEY_CHECKED)!!.let { keys ->
                users.map { it.key in keys }.toBooleanArray()
            }

        // Toggling a box writes into the same checked array that OK filters and that
        // onSaveInstanceState stores.
        return MaterialAlertDialogBuilder(requireContext())
            .setMultiChoiceItems(users.map { it.name }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener(users.filterIndexed { index, _ -> checked[index] }.map { it.key }.toSet())
            }
            .create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBooleanArray(KEY_CHECKED, checked)
    }
}
