// Replacement for MaterialDayPicker (ca.antonious.materialdaypicker), which no registry here
// serves: a row of seven day toggles with the members the schedule sheet calls.
package ca.antonious.materialdaypicker

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ToggleButton

class MaterialDayPicker(context: Context) : LinearLayout(context) {

    enum class Weekday { SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY }

    fun interface DaySelectionChangedListener {

        fun onDaySelectionChanged(selectedDays: List<Weekday>)
    }

    private var listener: DaySelectionChangedListener? = null

    private val buttons = Weekday.values().map { weekday ->
        ToggleButton(context).apply {
            val name = weekday.name.take(1)
            text = name
            textOn = name
            textOff = name
            setOnClickListener { listener?.onDaySelectionChanged(selectedDays) }
        }
    }

    private val selectedDays: List<Weekday> get() = Weekday.values().filter { buttons[it.ordinal].isChecked }

    init {
        gravity = Gravity.CENTER
        buttons.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    }

    fun setDaySelectionChangedListener(listener: DaySelectionChangedListener) {
        this.listener = listener
    }

    // Sets the selection without telling the listener.
    fun setSelectedDays(selectedDays: List<Weekday>) {
        buttons.forEachIndexed { index, button -> button.isChecked = Weekday.values()[index] in selectedDays }
    }
}
