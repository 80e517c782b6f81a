/*
 * Renders the body of the schedule dialog from a ScheduleViewState and reports each user choice to
 * onViewAction as an EditViewAction. It holds no schedule data of its own. A type dropdown at the
 * top sits above a per-type layout (Single, Daily, Weekly, Monthly or Yearly), which
 * CrossfadeAndScale swaps. Each layout is assembled from the private helpers Time,
 * RepeatingFields, DayPicker, MonthStartEnd and Spinner. Local state covers only which menus are
 * open and the text typed into the weekly interval. Every displayed value is read back from the
 * next viewState passed in.
 */
package com.dalrolin.checkme.gui.edit.dialogs.schedule

import android.annotation.SuppressLint

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.OutlinedButton
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import ca.antonious.materialdaypicker.MaterialDayPicker

import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.DenseOutlinedTextField
import com.dalrolin.checkme.gui.edit.DropdownWithError
import com.dalrolin.checkme.gui.edit.MyDropdown
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.DelegateViewState
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewState
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.utils.MeasureUnconstrainedViewWidth
import com.dalrolin.checkme.utils.Utils
import com.dalrolin.common.time.DayOfWeek
import com.dalrolin.treeadapter.CrossfadeAndScale

/**
 * This function reads the whole viewState through with(), so delegateViewState and
 * showCopyAndRemove come from it.
 */
@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("PrivateResource")
@Composable
internal fun ScheduleDialogContent(
    viewState: ScheduleViewState,
    onViewAction: (EditViewAction) -> Unit,
) = with(viewState) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 11.dp, bottom = 16.dp)
    ) {
        // The MutableState object is kept alongside the delegate so that the same state can be
        // handed to ScheduleDialogContentItems at the menu below; reading or writing expanded here
        // touches that same object.
        val expandedDelegate = remember { mutableStateOf(false) }
        var expanded by expandedDelegate
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = it },
        ) {

            // The label is picked by the ordinal of delegateViewState.type. The array order must
            // therefore match the declaration order of the type enum, and the array needs an entry
            // for every constant, or a wrong label shows or the lookup throws.
            val items = stringArrayResource(id = R.array.schedule_types)

            MyDropdown(
                items[delegateViewState.type.ordinal],
                icon = Icons.Filled.ArrowDropDown,
                onClick = { expanded = true },
            )

            // exposedDropdownSize comes from the ExposedDropdownMenuBox scope and sizes the menu
            // to the anchor dropdown above it.
            MyDropdownMenu(
                expanded = expanded,
                modifier = Modifier.exposedDropdownSize(),
                onDismissRequest = { expanded = false },
            ) {
                with(ScheduleDialogContentItems(items, onViewAction, expandedDelegate)) { Content() }
            }
        }

        // it.type is given as the key selector. Inside the content lambda, `it` is the state being
        // drawn, so the branches read from `it` and not from the outer delegateViewState.
        CrossfadeAndScale(
            delegateViewState,
            { it.type },
        ) {
            Column {
                when (it) {
                    is DelegateViewState.Single -> {
                        // Null date text shows as an empty field. A click only sends DateClicked;
                        // the date chooser and any validation error come back through the next
                        // view state.
                        DropdownWithError(
                            it.date.text.orEmpty(),
                            Modifier.padding(top = 20.dp),
                            error = it.date.error,
                            onClick = { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.DateClicked)) },
                        )

                        // No top padding here, because the date field above already carries the
                        // 20.dp gap.
                        Time(it.time, onViewAction)
                    }
                    is DelegateViewState.Daily -> {
                        // Daily has no date field, so the time field takes the 20.dp top gap
                        // itself.
                        Time(it.time, onViewAction, Modifier.padding(top = 20.dp))

                        RepeatingFields(it.repeatingFields, onViewAction)
                    }
                    is DelegateViewState.Weekly -> {
                        Row(
                            Modifier.padding(top = 17.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                stringResource(R.string.weeksPrefix),
                                Modifier.padding(
                                    end = dimensionResource(
                                        id = R.dimen.denseSpinnerSpacing
                                    )
                                ),
                            )

                            // Remembered without a key, so the text is seeded from it.interval
                            // only when this Weekly branch first enters composition. Later
                            // interval changes from outside do not rewrite it. It also lets the
                            // field sit blank while typing, which an Int interval cannot
                            // represent.
                            var intervalString by remember { mutableStateOf(it.interval.toString()) }

                            DenseOutlinedTextField(
                                value = intervalString,
                                onValueChange = { value ->
                                    val filtered = value.filter { it.isDigit() }

                                    if (filtered.isNotEmpty()) {
                                        // Non-digits are already stripped here. Zero is raised to
                                        // 1, so "0" shows as "1", and leading zeros drop out, so
                                        // "007" becomes "7". A number too large for an Int
                                        // leaves the field as it was.
                                        val newValue = (filtered.toIntOrNull() ?: return@DenseOutlinedTextField).coerceAtLeast(1)
                                        intervalString = newValue.toString()
                                        onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.IntervalChanged(newValue)))
                                    } else {
                                        // An emptied field sends no action, so the stored interval
                                        // keeps its last value. For example, clearing "3" leaves
                                        // the interval at 3 until a digit is typed, and typing "5"
                                        // then sends IntervalChanged(5).
                                        intervalString = filtered
                                    }
                                },
                                modifier = Modifier.size(48.dp),
                                textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Center),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true,
                                contentPadding = PaddingValues(0.dp),
                            )

                            Text(
                                stringResource(R.string.weeksSuffix),
                                Modifier.padding(start = dimensionResource(id = R.dimen.denseSpinnerSpacing)),
                            )

                            // The weighted spacer takes the leftover width, pushing the select-all
                            // button to the end of the row.
                            Spacer(Modifier.weight(1f))

                            Button(
                                onClick = { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.SelectAllDaysClicked)) },
                            ) {
                                Text(stringResource(R.string.selectAllDays))
                            }
                        }
                        // Selected days flow in through it.selectedDays on each update. Changes
                        // the user makes in the picker go out through the listener set inside
                        // DayPicker.
                        DayPicker(
                            it.selectedDays,
                            onViewAction,
                            Modifier.padding(vertical = 16.dp),
                        )

                        Time(it.time, onViewAction)

                        RepeatingFields(it.repeatingFields, onViewAction)
                    }
                    is DelegateViewState.Monthly -> {
                        Row(
                            Modifier.padding(top = 13.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Selected when monthlyDay is true. Clicking sends RadioClicked(true),
                            // and the Monthly layout then reflects the new monthlyDay.
                            RadioButton(
                                selected = it.monthlyDay,
                                onClick = { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.RadioClicked(true))) },
                                Modifier.padding(top = dimensionResource(id = R.dimen.denseSpinnerRadioOffset)),
                            )
                            // Day numbers are 1-based and spinner indices are 0-based, hence the
                            // -1 going in and +1 coming out. Picking the third entry sends
                            // MonthDayNumberChosen(3). monthDayNumber must lie in 1..28, or
                            // items[selectedIndex] inside Spinner throws.
                            Spinner(
                                items = remember { (1..28).map(Utils::ordinal) },
                                it.monthDayNumber - 1,
                                enabled = it.monthlyDay,
                            ) { value -> onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.MonthDayNumberChosen(value + 1))) }
                            Text(
                                stringResource(R.string.monthDay),
                                Modifier.padding(
                                    start = dimensionResource(id = R.dimen.denseSpinnerSpacing),
                                    top = 16.dp,
                                ),
                                color = colorResource(if (it.monthlyDay) R.color.textPrimary else R.color.textDisabledSpinner),
                            )
                        }

                        Row(
                            verticalAlignment = Alignment.Top
                        ) {
                            // The two radio buttons share it.monthlyDay, so exactly one is selected.
                            // Each spinner row is enabled only with its own radio.
                            RadioButton(
                                selected = it.monthlyDay.not(),
                                onClick = { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.RadioClicked(false))) },
                                Modifier.padding(top = dimensionResource(id = R.dimen.denseSpinnerRadioOffset)),
                            )


                            // Same 1-based offset as the day spinner. Choosing the entry at index
                            // 1 sends MonthWeekNumberChosen(2), and monthWeekNumber must lie in
                            // 1..4.
                            Spinner(
                                items = remember { listOf(1, 2, 3, 4).map(Utils::ordinal) },
                                it.monthWeekNumber - 1,
                                enabled = it.monthlyDay.not(),
                            ) { value -> onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.MonthWeekNumberChosen(value + 1))) }

                            // monthWeekDay is used directly as an index into DayOfWeek.values(),
                            // with no offset. Labels and the returned value both come from that
                            // same values() order, so index 2 shows and sends the third declared
                            // day.
                            Spinner(
                                items = remember { DayOfWeek.values().map { it.toString() } },
                                selectedIndex = it.monthWeekDay,
                                Modifier.padding(start = dimensionResource(id = R.dimen.denseSpinnerSpacing)),
                                enabled = it.monthlyDay.not(),
                            ) { value -> onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.MonthWeekDayChosen(DayOfWeek.values()[value]))) }
                        }

                        // Start/end choice for the monthly rule; see MonthStartEnd for how the
                        // Boolean maps to spinner indices.
                        MonthStartEnd(it.monthStart, onViewAction)

                        Time(it.time, onViewAction)

                        RepeatingFields(it.repeatingFields, onViewAction)
                    }
                    is DelegateViewState.Yearly -> {
                        // Same date field as Single; the Yearly layout adds the repeating range
                        // below.
                        DropdownWithError(
                            it.date.text.orEmpty(),
                            Modifier.padding(top = 20.dp),
                            error = it.date.error,
                            onClick = { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.DateClicked)) },
                        )

                        Time(it.time, onViewAction)

                        RepeatingFields(it.repeatingFields, onViewAction)
                    }
                }.let { } // makes the when exhaustive
            }
        }

        // Enabled state comes from the outer delegateViewState, not the animated `it`, so it
        // follows the newest state even during a crossfade.
        Button(
            onClick = { onViewAction(EditViewAction.ScheduleDialogSaveClicked) },
            modifier = Modifier.fillMaxWidth(),
            enabled = delegateViewState.saveEnabled,
        ) {
            Text(stringResource(R.string.save))
        }
        // Copy and remove appear only when showCopyAndRemove is set. Save and cancel are always
        // shown.
        if (showCopyAndRemove) {
            OutlinedButton(
                onClick = { onViewAction(EditViewAction.ScheduleDialogCopyClicked) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.task_copy))
            }
            OutlinedButton(
                onClick = { onViewAction(EditViewAction.ScheduleDialogRemoveClicked) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.remove))
            }
        }
        // Cancel, like save, only sends an action; closing the dialog is left to whoever handles
        // ScheduleDialogCancelClicked.
        TextButton(
            onClick = { onViewAction(EditViewAction.ScheduleDialogCancelClicked) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.cancel))
        }
    }
}

/**
 * Maps the Boolean start to a two-entry spinner: true selects index 0, false selects index 1, and
 * a choice comes back as index == 0. The month array's first entry must be the start label, and
 * the array needs at least two entries.
 */
@Composable
private fun MonthStartEnd(
    start: Boolean,
    onViewAction: (EditViewAction) -> Unit
) {
    Row(
        Modifier.padding(bottom = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            stringResource(R.string.monthDayStart),
            Modifier.padding(
                end = dimensionResource(id = R.dimen.denseSpinnerSpacing),
                top = 16.dp,
            ),
        )

        Spinner(
            items = stringArrayResource(id = R.array.month).asList(),
            if (start) 0 else 1,
        ) { index -> onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.StartEndChosen(index == 0))) }

        Text(
            stringResource(R.string.monthDayEnd),
            Modifier.padding(
                start = dimensionResource(id = R.dimen.denseSpinnerSpacing),
                top = 16.dp,
            ),
        )
    }
}

/**
 * Wraps the View-based MaterialDayPicker. The factory runs once when the view is created and
 * attaches the listener, which keeps the onViewAction passed at that time. update runs on each
 * recomposition and pushes selectedDays through daysOfWeekMap, whose getValue throws for a day
 * missing from the map.
 */
@Composable
private fun DayPicker(
    selectedDays: Set<DayOfWeek>,
    onViewAction: (EditViewAction) -> Unit,
    modifier: Modifier,
) = AndroidView(
    { context ->
        MaterialDayPicker(context).apply {
            setDaySelectionChangedListener(DayPickerListener(onViewAction))
        }
    },
    update = { materialDayPicker ->
        materialDayPicker.setSelectedDays(selectedDays.map(daysOfWeekMap::getValue))
    },
    modifier = modifier,
)

/**
 * Lays out every item unconstrained to find the widest text, then adds 78.dp for the icon and
 * padding. The field then fits its longest entry whatever is selected; a widest item of 40.dp
 * gives 118.dp. The width is remembered without a key, so it is fixed after first composition.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Spinner(
    items: List<String>,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onSelected: (Int) -> Unit,
) {
    MeasureUnconstrainedViewWidth(
        viewToMeasure = {
            Column {
                items.forEach { Text(it) }
            }
        }
    ) { width ->
        val dropdownWidth = remember { width + 78.dp }

        Box(modifier, contentAlignment = Alignment.TopStart) {
            // Each Spinner keeps its own open flag, so opening one never affects another. enabled
            // is passed only to the anchor, not to the menu.
            var expanded by remember { mutableStateOf(false) }

            ExposedDropdownMenuBox(
                expanded,
                onExpandedChange = { expanded = it },
            ) {
                MyDropdown(
                    items[selectedIndex],
                    Modifier.width(dropdownWidth),
                    enabled = enabled,
                    onClick = { expanded = true },
                )

                MyDropdownMenu(
                    expanded = expanded,
                    modifier = Modifier.exposedDropdownSize(),
                    onDismissRequest = { expanded = false },
                ) {
                    // A choice reports its index and closes the menu but stores nothing locally.
                    // The shown entry changes only when the caller passes a new selectedIndex.
                    items.forEachIndexed { index, item ->
                        MyDropdownMenuItem(
                            item,
                            onClick = {
                                onSelected(index)

                                expanded = false
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Null time text shows as empty. A click only sends TimeClicked, and the chosen time and any error
 * return through the next view state.
 */
@Composable
private fun Time(
    time: DelegateViewState.TextWithError,
    onViewAction: (EditViewAction) -> Unit,
    modifier: Modifier = Modifier,
) = DropdownWithError(
    time.text.orEmpty(),
    modifier,
    error = time.error,
    onClick = { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.TimeClicked)) },
)

/**
 * Draws the from and until rows in that order. Each row sends one action for a click on the field
 * and a separate one for a click on its end icon.
 */
@Composable
private fun RepeatingFields(
    repeatingFields: DelegateViewState.RepeatingFields,
    onViewAction: (EditViewAction) -> Unit,
) {
    with(repeatingFields) {
        RepeatingField(
            from,
            R.string.from,
            { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.FromFieldClicked)) },
            { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.FromIconClicked)) },
        )

        RepeatingField(
            until,
            R.string.until,
            { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.UntilFieldClicked)) },
            { onViewAction(EditViewAction.ScheduleWrapper(ScheduleViewAction.UntilIconClicked)) },
        )
    }
}

/**
 * The end icon is an arrow when the text is null or empty and a cancel icon otherwise. onIconClick
 * fires whichever icon is showing, so the handler must work in both cases.
 */
@Composable
private fun RepeatingField(
    value: DelegateViewState.TextWithError,
    label: Int,
    onFieldClick: () -> Unit,
    onIconClick: () -> Unit,
) = DropdownWithError(
    value.text.orEmpty(),
    label = label,
    error = value.error,
    endIcon = if (value.text.isNullOrEmpty())
        Icons.Filled.ArrowDropDown
    else
        Icons.Filled.Cancel,
    onClick = onFieldClick,
    onIconClick = onIconClick,
)

/**
 * Built on first access and reused afterwards. It translates the app's DayOfWeek into the picker
 * library's Weekday and covers the seven days listed here.
 */
internal val daysOfWeekMap by lazy {
    mapOf(
        DayOfWeek.SUNDAY to MaterialDayPicker.Weekday.SUNDAY,
        DayOfWeek.MONDAY to MaterialDayPicker.Weekday.MONDAY,
        DayOfWeek.TUESDAY to MaterialDayPicker.Weekday.TUESDAY,
        DayOfWeek.WEDNESDAY to MaterialDayPicker.Weekday.WEDNESDAY,
        DayOfWeek.THURSDAY to MaterialDayPicker.Weekday.THURSDAY,
        DayOfWeek.FRIDAY to MaterialDayPicker.Weekday.FRIDAY,
        DayOfWeek.SATURDAY to MaterialDayPicker.Weekday.SATURDAY,
    )
}
