/*
 * Defines the rows of the reminder edit screen as a sealed hierarchy, where each item draws itself
 * in Compose and reports every user gesture as an EditViewAction through the one callback given to
 * Content. Rows that act like pickers build a DropdownParams, which is Dropdown when nothing is
 * chosen and Close when a value is set, and DropdownLayout spreads it into DropdownContent, a
 * padded MyDropdown. Name and Note go through FocusWrapper, which hands their content a
 * FocusRequester and launches effects that request or clear focus from the flags each item
 * carries. Most subclasses are data classes, so two items built from equal values compare equal,
 * while the value-less rows are singletons.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FilterChip
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Save
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.google.accompanist.flowlayout.FlowRow
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.CompatProject
import com.dalrolin.checkme.gui.edit.CompatTask
import com.dalrolin.checkme.gui.edit.MyDropdown
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapper
import com.dalrolin.checkme.gui.edit.ScheduleDataWrapperChild
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.gui.edit.mvi.SwitchType
import com.dalrolin.checkme.gui.widgets.ToolbarProgress

/**
 * Each subclass holds only the values it renders; any state it needs across recompositions is kept
 * with remember inside Content, not in fields.
 */
sealed class Item {

    /**
     * Draws the row and sends gestures out through onItemAction only; no subclass changes its own
     * fields in response, so a new state arrives as a new item.
     */
    @Composable
    abstract fun Content(onItemAction: (EditViewAction) -> Unit)

    /**
     * Content is composed first with the requester, so by the time either effect starts, the
     * composition that attached the requester has already been applied.
     */
    @Composable
    protected fun FocusWrapper(hasFocus: Boolean, clearFocus: Boolean, content: @Composable (FocusRequester) -> Unit) {
        // Remembered so every recomposition passes the same requester to content; a fresh one each
        // time would not be the one attached to the field.
        val focusRequester = remember { FocusRequester() }
        val focusManager = LocalFocusManager.current
        // Lives as long as this wrapper stays in composition; if the row leaves composition and
        // comes back, it starts as true again.
        val initial = remember { mutableStateOf(true) }

        content(focusRequester)

        // Keyed on hasFocus, so the effect runs once when first composed and again only when the
        // value flips; focus is only requested on the first run, when asked for.
        LaunchedEffect(hasFocus) { FocusWrapperRequestFocus(hasFocus, focusRequester, initial)() }

        // Keyed on clearFocus, so it runs on first composition and again whenever the flag
        // changes; the focus manager is read here during composition because the effect's
        // coroutine cannot read a composition local.
        LaunchedEffect(clearFocus) { FocusWrapperClearFocus(clearFocus, focusManager)() }
    }

    /**
     * hasFocus and clearFocus take part in equality, so flipping either flag makes a different
     * item and recomposes the row with new effect keys.
     */
    data class Name(
            val nameData: EditViewModel.NameData,
            private val hasFocus: Boolean,
            private val clearFocus: Boolean,
    ) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) = FocusWrapper(hasFocus, clearFocus) {
            // NameContent is given the callback and this item, and its result is invoked with the
            // requester from FocusWrapper.
            NameContent(onItemAction, this)(it)
        }
    }

    /**
     * Same focus handling as Name, but for the note text field data.
     */
    data class Note(
            val noteData: EditViewModel.TextFieldData,
            private val hasFocus: Boolean,
            private val clearFocus: Boolean,
    ) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) = FocusWrapper(hasFocus, clearFocus) {
            NoteContent(onItemAction, this)(it)
        }
    }

    /**
     * Shows either one picker row or a chip per user, depending on whether any users are assigned.
     */
    data class AssignTo(private val users: Collection<EditViewModel.UserData>) : Item() {

        @Composable
        @OptIn(ExperimentalMaterialApi::class)
        override fun Content(onItemAction: (EditViewAction) -> Unit) = if (users.isEmpty()) {
            // With no users the row reads as assigned to all; field and arrow both send
            // AssignToClicked, so there is nothing to remove.
            DropdownContent(
                    null,
                    stringResource(R.string.assignedToAll),
                    Icons.Default.ArrowDropDown,
                    { onItemAction(EditViewAction.AssignToClicked) },
                    { onItemAction(EditViewAction.AssignToClicked) },
            )
        } else {
            // Uses the same dimen for start and end as DropdownContent's horizontal padding, so
            // the chips line up with the dropdown rows above and below.
            val padding = dimensionResource(R.dimen.activity_vertical_margin)
            // FlowRow wraps chips onto further lines when they overflow the width, e.g. five long
            // names may take two lines.
            FlowRow(
                    modifier = Modifier.padding(
                            start = padding,
                            top = 8.dp,
                            end = padding,
                    ),
                    content = {
                        for (user in users) {
                            // selected is always false, so the chip never shows a checked look;
                            // tapping the chip reopens the picker, while the trailing icon built
                            // from the user and callback handles removing that one user.
                            FilterChip(
                                    selected = false,
                                    onClick = { onItemAction(EditViewAction.AssignToClicked) },
                                    leadingIcon = { AssignToContentPhoto(user)() },
                                    trailingIcon = { AssignToContentRemove(onItemAction, user)() },
                            ) { with(AssignToContentName(user)) { invoke() } }
                        }
                    },
            )
        }
    }

    /**
     * A null project gives an empty dropdown with an arrow; a set project shows its name with a
     * cancel icon.
     */
    data class Project(private val project: CompatProject?) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            val dropdownParams = if (project != null) {
                // Field and icon differ here: the field reopens the picker and the cancel icon
                // sends ProjectRemoved.
                DropdownParams.Close(
                        R.string.project,
                        project.name,
                        { onItemAction(EditViewAction.ProjectClicked) },
                        { onItemAction(EditViewAction.ProjectRemoved) },
                )
            } else {
                // Both field and arrow send ProjectClicked, since Dropdown uses one listener for
                // both.
                DropdownParams.Dropdown(
                        R.string.project,
                ) { onItemAction(EditViewAction.ProjectClicked) }
            }
            DropdownLayout(dropdownParams)
        }
    }

    /**
     * Mirrors Project for the parent task, with TaskClicked and TaskRemoved as the two actions.
     */
    data class Task(private val task: CompatTask?) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            val dropdownParams = if (task != null) {
                DropdownParams.Close(
                        R.string.parentTask,
                        task.name,
                        { onItemAction(EditViewAction.TaskClicked) },
                        { onItemAction(EditViewAction.TaskRemoved) },
                )
            } else {
                DropdownParams.Dropdown(
                        R.string.parentTask,
                ) { onItemAction(EditViewAction.TaskClicked) }
            }
            DropdownLayout(dropdownParams)
        }
    }

    /**
     * Always shown with a value, so it always builds Close.
     */
    data class ParentInstance(val schedule: ScheduleDataWrapperChild, private val text: String) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            // A click sends only the parent instance key taken from the schedule data, while
            // removal sends the whole wrapper.
            DropdownLayout(
                    DropdownParams.Close(
                            R.string.shownInOtherReminder,
                            text,
                            { onItemAction(EditViewAction.ParentInstanceClicked(schedule.scheduleData.parentInstanceKey)) },
                            { onItemAction(EditViewAction.ParentInstanceRemoved(schedule)) },
                    )
            )
        }
    }

    /**
     * bottomInset is an Int turned into dp through the current density and added below the margin,
     * so this last row clears the inset.
     */
    data class Image(private val image: EditViewState.Image, private val bottomInset: Int) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            // For example 48 at density 2 gives 24 dp, plus the margin, as bottom padding.
            val bottomInsetDp = with(LocalDensity.current) { bottomInset.toDp() }
            val dimension = dimensionResource(R.dimen.activity_horizontal_margin)

            Box(
                    modifier = Modifier.padding(
                            start = dimension,
                            top = 0.dp,
                            end = dimension,
                            bottom = bottomInsetDp + dimension,
                    ),
            ) {
                when (image) {
                    EditViewState.Image.None -> {
                        // Empty text with a hint shows the add-an-image prompt; no icon listener
                        // is passed here, only onClick.
                        MyDropdown(
                                "",
                                hint = R.string.add_an_image,
                                icon = Icons.Default.ArrowDropDown,
                                onClick = { onItemAction(EditViewAction.ImageClicked) },
                        )
                    }
                    is EditViewState.Image.HasImage -> {
                        // Remembered so the clickable keeps one source; with indication null the
                        // tap shows no ripple.
                        val interactionSource = remember { MutableInteractionSource() }

                        Box(
                                modifier = Modifier
                                        .padding(
                                                top = dimension,
                                                start = 0.dp,
                                                bottom = 0.dp,
                                                end = 0.dp,
                                        )
                                        .fillMaxWidth()
                                        .clickable(interactionSource = interactionSource, indication = null) {
                                            onItemAction(EditViewAction.ImageClicked)
                                        },
                        ) {
                            // Box draws children in order, so the spinner sits under the image and
                            // stays visible wherever the image has not been drawn, including when
                            // uri is null.
                            CircularProgressIndicator(
                                    modifier = Modifier.align(Alignment.Center),
                                    color = colorResource(R.color.secondaryColor),
                            )
                            // With a null uri no AsyncImage is composed and only the spinner and
                            // edit badge remain.
                            image.uri?.let {
                                AsyncImage(
                                        model = it,
                                        contentDescription = "",
                                        modifier = Modifier.align(Alignment.Center),
                                )
                            }
                            // Modifier order matters: the first 8dp padding is outer margin, then
                            // the white rounded background, then 3dp inside it around the icon.
                            Image(
                                    painter = painterResource(R.drawable.ic_edit_black_24dp),
                                    contentDescription = "",
                                    modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(8.dp)
                                            .background(Color.White, RoundedCornerShape(8.dp))
                                            .padding(3.dp),
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers the five values DropdownContent needs, so callers choose a variant instead of
     * passing each argument.
     */
    sealed interface DropdownParams {

        /**
         * Nullable because Close may be built with no hint, as Schedule does.
         */
        val hintRes: Int?

        val text: String

        /**
         * Dropdown always uses the arrow and Close always the cancel icon.
         */
        val icon: ImageVector

        val fieldListener: () -> Unit

        val iconListener: () -> Unit

        /**
         * A picker with nothing chosen: the field and icon share one listener, so both open the
         * picker.
         */
        data class Dropdown(@StringRes override val hintRes: Int, val listener: () -> Unit) : DropdownParams {

            /**
             * Empty text lets MyDropdown show the hint instead.
             */
            override val text = ""
            override val icon = Icons.Default.ArrowDropDown

            override val fieldListener = listener
            override val iconListener = listener
        }

        /**
         * A picker with a chosen value: the field and icon have separate listeners, so the cancel
         * icon can remove while the field reopens.
         */
        data class Close(
                @StringRes override val hintRes: Int?,
                override val text: String,
                override val fieldListener: () -> Unit,
                override val iconListener: () -> Unit,
        ) : DropdownParams {

            override val icon = Icons.Default.Cancel
        }
    }

    /**
     * Unpacks the params in the same order DropdownContent declares them.
     */
    @Composable
    protected fun DropdownLayout(dropdownParams: DropdownParams) = DropdownContent(
            dropdownParams.hintRes,
            dropdownParams.text,
            dropdownParams.icon,
            dropdownParams.fieldListener,
            dropdownParams.iconListener,
    )

    /**
     * Wraps MyDropdown in horizontal padding from the vertical margin dimen; the hint may be null.
     */
    @Composable
    protected fun DropdownContent(
            @StringRes hintRes: Int?,
            text: String,
            icon: ImageVector,
            fieldListener: () -> Unit,
            iconListener: () -> Unit,
    ) = Box(modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.activity_vertical_margin))) {
        MyDropdown(
                text,
                hint = hintRes,
                icon = icon,
                onClick = fieldListener,
                iconListener = iconListener,
        )
    }

    /**
     * A singleton, since the row carries no data; it always sends NewScheduleClicked from both
     * field and arrow.
     */
    object NewSchedule : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            DropdownLayout(DropdownParams.Dropdown(R.string.addReminderSchedule) {
                onItemAction(EditViewAction.NewScheduleClicked)
            })
        }
    }

    /**
     * Singleton like NewSchedule, sending AddToReminderClicked.
     */
    object AddToReminder : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            DropdownLayout(DropdownParams.Dropdown(R.string.addToDifferentReminder) {
                onItemAction(EditViewAction.AddToReminderClicked)
            })
        }
    }

    /**
     * Uses Close with no hint, so only the schedule text shows; both actions carry the same
     * wrapper so the handler knows which schedule was touched.
     */
    data class Schedule(val schedule: ScheduleDataWrapper, private val text: String) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            DropdownLayout(
                    DropdownParams.Close(
                            null,
                            text,
                            { onItemAction(EditViewAction.ScheduleClicked(schedule)) },
                            { onItemAction(EditViewAction.ScheduleRemoved(schedule)) },
                    )
            )
        }
    }

    /**
     * checked is only read, never changed here; the switch moves only when a new SwitchItem with
     * another checked value is composed.
     */
    data class SwitchItem(
            val switchType: SwitchType,
            val checked: Boolean,
            private val enabled: Boolean,
    ) : Item() {

        /**
         * Row and switch send the same action, built by switchType, so tapping the label or the
         * switch has one effect.
         */
        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            val horizontal = dimensionResource(R.dimen.activity_horizontal_margin)
            // Remembered for the row's clickable; indication null removes the ripple, and
            // Role.Switch tells accessibility services that the row acts as a switch.
            val interactionSource = remember { MutableInteractionSource() }

            Row(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = horizontal, vertical = 0.dp)
                            .clickable(
                                    interactionSource = interactionSource,
                                    role = Role.Switch,
                                    indication = null,
                            ) { onItemAction(switchType.newSwitchClickedViewAction()) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
            ) {
                // The label comes from the switchType's string resource.
                Text(text = stringResource(switchType.title))

                // The weighted spacer takes the spare width, pushing the switch to the end.
                Spacer(Modifier.weight(1f))

                // onCheckedChange ignores the new value and sends the same action as the row;
                // enabled is passed only here.
                Switch(
                        checked = checked,
                        onCheckedChange = { onItemAction(switchType.newSwitchClickedViewAction()) },
                        enabled = enabled,
                )
            }
        }
    }

    /**
     * The open and save buttons are shown only when their flags are set; the back button is always
     * there and sends ToolbarBackClicked.
     */
    data class Toolbar(private val showOpen: Boolean, private val showSave: Boolean) : Item() {

        @Composable
        override fun Content(onItemAction: (EditViewAction) -> Unit) {
            // The Box lets the progress bar be drawn over the app bar instead of below it.
            Box(Modifier) {
                TopAppBar(
                        title = {
                            Text(
                                    text = stringResource(R.string.new_reminder),
                                    style = MaterialTheme.typography.h6,
                                    color = Color.White,
                            )
                        },
                        navigationIcon = {
                            IconButton(onClick = {
                                onItemAction(EditViewAction.ToolbarBackClicked)
                            }) {
                                // The back button's description uses the discard string.
                                Icon(
                                        Icons.Default.ArrowBack,
                                        contentDescription = stringResource(R.string.discard),
                                        tint = Color.White,
                                )
                            }
                        },
                        actions = {
                            if (showOpen) {
                                // Shown only when showOpen is set; it sends ToolbarOpenClicked.
                                IconButton(onClick = {
                                    onItemAction(EditViewAction.ToolbarOpenClicked)
                                }) {
                                    Icon(
                                            Icons.Default.FolderOpen,
                                            contentDescription = stringResource(R.string.open_existing),
                                            tint = Color.White,
                                    )
                                }
                            }
                            if (showSave) {
                                // Shown only when showSave is set; it sends ToolbarSaveClicked.
                                IconButton(onClick = {
                                    onItemAction(EditViewAction.ToolbarSaveClicked)
                                }) {
                                    Icon(
                                            Icons.Default.Save,
                                            contentDescription = stringResource(R.string.save),
                                            tint = Color.White,
                                    )
                                }
                            }
                        },
                )
                // Drawn after the app bar, so it lies on top along the bottom edge, 2.5 dp tall.
                ToolbarProgress.Content(Modifier.align(Alignment.BottomCenter), 2.5.dp)
            }
        }
    }
}
