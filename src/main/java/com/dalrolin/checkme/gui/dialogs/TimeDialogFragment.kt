/*
 * Lets the user choose a time from a list: one item per given custom time, then an other-time item
 * and an add item. The custom times travel in the fragment's arguments. The choice goes to the
 * listener set through setTimeDialogListener.
 */
package com.dalrolin.checkme.gui.dialogs

import android.os.Bundle
import android.os.Parcelable
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.base.AbstractDialogFragment
import com.dalrolin.common.utils.CustomTimeKey
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.parcelize.Parcelize

/**
 * Lists the custom times, then "other" for a plain time and "add" for a new custom time.
 */
class TimeDialogFragment : AbstractDialogFragment() {

    companion object {

        private const val KEY_CUSTOM_TIME_DATAS = "customTimeDatas"

        fun newInstance(customTimeDatas: List<CustomTimeData>) = TimeDialogFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(KEY_CUSTOM_TIME_DATAS, ArrayList(customTimeDatas)) }
        }
    }

    /**
     * Not kept in the arguments, so it must be set before an item is tapped; a null listener makes
     * the click throw.
     */
    private var timeDialogListener: TimeDialogListener? = null

    fun setTimeDialogListener(timeDialogListener: TimeDialogListener) {
        this.timeDialogListener = timeDialogListener
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?) = requireArguments().getParcelableArrayList<CustomTimeData>(KEY_CUSTOM_TIME_DATAS)!!.let { customTimeDatas ->
        val names = customTimeDatas.map { it.name } + getString(R.string.otherTime) + getString(R.string.addCustomTime)

        MaterialAlertDialogBuilder(requireContext()).setItems(names.toTypedArray()) { _, which ->
            val listener = timeDialogListener!!

            // Offsets the index by the number of custom times. With 2 custom times, index 2 is
            // other, 3 is add, and 0 or 1 pick a custom time.
            when (which - customTimeDatas.size) {
                0 -> listener.onOtherSelected()
                1 -> listener.onAddSelected()
                else -> listener.onCustomTimeSelected(customTimeDatas[which].customTimeKey)
            }
        }.create()
    }

    /**
     * Parcelable so that the list can be stored in the arguments Bundle.
     */
    @Parcelize
    data class CustomTimeData(val customTimeKey: CustomTimeKey, val name: String) : Parcelable

    interface TimeDialogListener {

        fun onCustomTimeSelected(customTimeKey: CustomTimeKey)

        fun onOtherSelected()

        fun onAddSelected()
    }
}
