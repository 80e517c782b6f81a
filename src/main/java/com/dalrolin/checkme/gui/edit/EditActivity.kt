/*
 * Hosts the task editor screen. onCreate reads EditParameters from the intent, starts
 * EditViewModel with them, and connects the model's streams to the UI. View state drives the
 * Compose content and, through DialogStateSelector, the dialog fragments that processDialogState
 * shows or reattaches. One-shot view events go to processViewEvent, which launches activities,
 * pickers and permission requests. All user input (item callbacks, dialog listeners, activity
 * results, back presses, inset changes) returns to the model as EditViewAction values pushed into
 * viewActionRelay. Subscriptions are added to createDisposable, and dialogs that survive
 * recreation get their listeners back by fragment tag in onCreate.
 */
package com.dalrolin.checkme.gui.edit

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.timepicker.MaterialTimePicker
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.base.AbstractActivity
import com.dalrolin.checkme.gui.base.NavBarActivity
import com.dalrolin.checkme.gui.base.SnackbarListener
import com.dalrolin.checkme.gui.customtimes.ShowCustomTimeActivity
import com.dalrolin.checkme.gui.dialogs.ConfirmDialogFragment
import com.dalrolin.checkme.gui.dialogs.TimeDialogFragment
import com.dalrolin.checkme.gui.dialogs.addListener
import com.dalrolin.checkme.gui.dialogs.getMaterialDatePicker
import com.dalrolin.checkme.gui.dialogs.newMaterialDatePicker
import com.dalrolin.checkme.gui.dialogs.newMaterialTimePicker
import com.dalrolin.checkme.gui.dialogs.setListener
import com.dalrolin.checkme.gui.edit.delegates.EditDelegate
import com.dalrolin.checkme.gui.edit.dialogs.AssignToDialogFragment
import com.dalrolin.checkme.gui.edit.dialogs.CameraGallerySelection
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentInstanceViewModel
import com.dalrolin.checkme.gui.edit.dialogs.parentpicker.ParentPickerFragment
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewAction
import com.dalrolin.checkme.gui.edit.dialogs.schedule.mvi.ScheduleViewEvent
import com.dalrolin.checkme.gui.edit.mvi.EditViewAction
import com.dalrolin.checkme.gui.edit.mvi.EditViewEvent
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel
import com.dalrolin.checkme.gui.edit.mvi.model.DialogState
import com.dalrolin.checkme.gui.utils.getParcelableExtraSafe
import com.dalrolin.checkme.gui.utils.noRippleClickable
import com.dalrolin.checkme.gui.utils.runningactivities.RunningActivities
import com.dalrolin.checkme.utils.hideSoftKeyboard
import com.dalrolin.checkme.utils.startTicks
import com.dalrolin.common.time.Date
import com.dalrolin.common.time.HourMinute
import com.dalrolin.common.utils.CustomTimeKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.plusAssign
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx3.asFlow

class EditActivity : NavBarActivity() {

    /**
     * Fragment tags, extra keys and intent factories. Each tag must match between the place that
     * shows a dialog and the lookup in onCreate or processDialogState that finds it again.
     */
    companion object {

        private const val TIME_LIST_FRAGMENT_TAG = "timeListFragment"
        private const val KEY_PARENT_PICKER_PAGE = "parentPickerPage"
        private const val TAG_VIEW_STATE_PARENT_PICKER = "viewStateParentPicker"
        private const val TAG_TIME_PICKER = "timePicker"
        private const val DATE_FRAGMENT_TAG = "dateFragment"
        private const val TAG_FROM_FRAGMENT = "fromFragment"
        private const val TAG_UNTIL_FRAGMENT = "untilFragment"
        private const val TAG_CONFIRM_JOIN = "confirmJoin"

        /**
         * Request code for starting a nested EditActivity to create a parent task. The
         * onActivityResult branch for this code reads the "taskKey" extra that afterCreatingTask
         * sets.
         */
        private const val REQUEST_CREATE_PARENT = 982
        const val KEY_PARENT_TASK = "parentTask"

        const val KEY_PARAMETERS = "parameters"
        private const val TAG_PARENT_INSTANCE_PICKER = "parentInstancePicker"

        private const val TAG_ASSIGN_TO = "assignTo"

        private const val DISCARD_TAG = "discard"

        var createdTaskKey: TaskKey? = null

        /**
         * The parameters go under KEY_PARAMETERS, and onCreate hands the whole intent to
         * EditParameters.fromIntent.
         */
        fun getParametersIntent(editParameters: EditParameters) = Intent(MyApplication.instance, EditActivity::class.java).apply { putExtra(KEY_PARAMETERS, editParameters) }

        /**
         * Only the task id is stored, under KEY_PARENT_TASK, and only when a key is given.
         * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes this activity from its task when that task
         * is reset.
         */
        fun getShortcutIntent(taskKey: TaskKey?) = Intent(MyApplication.instance, EditActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            taskKey?.let { putExtra(KEY_PARENT_TASK, it.taskId) }
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        }
    }

    /**
     * Built on first access, which comes from parentInstancePickerDelegate.
     */
    private val parentInstanceViewModel: ParentInstanceViewModel by lazy { ViewModelProvider(this)[ParentInstanceViewModel::class.java] }

    /**
     * Runs on the model's Close event. When nextStep is null, the method only sets the result and
     * finishes. Otherwise the follow-up intents are built first, so that they can be started at
     * once or kept in the snackbar action. The result extra is read by a parent EditActivity in
     * its REQUEST_CREATE_PARENT branch.
     */
    private fun afterCreatingTask(resultAndNextStep: EditDelegate.ResultAndNextStep) {
        val nextStep = resultAndNextStep.nextStep

        if (nextStep != null) {
            // taskId is this activity's Android task id, so the descriptors describe the
            // activities running in the same task.
            val intents = resultAndNextStep.createResult.getIntents(RunningActivities.getDescriptors(taskId)).toTypedArray()

            when (nextStep) {
                EditDelegate.ResultAndNextStep.NextStep.LAUNCH_ACTIVITY -> startActivities(intents)
                // The snackbar is queued through AbstractActivity and shown by whichever activity
                // the callback receives. The Open action starts the intents from that activity,
                // because this one finishes right below.
                EditDelegate.ResultAndNextStep.NextStep.SHOW_SNACKBAR -> AbstractActivity.setSnackbar {
                    it.showSnackbar(
                        SnackbarListener.Message.Res(R.string.createdTask),
                        Snackbar.LENGTH_LONG,
                        SnackbarListener.ActionData(R.string.open) { it.startActivities(intents) },
                    )
                }
            }
        }

        // The cast selects the Parcelable overload of putExtra. The key "taskKey" must match the
        // one read in onActivityResult.
        setResult(Activity.RESULT_OK, Intent().putExtra("taskKey", resultAndNextStep.createResult.taskKey as Parcelable))

        finish()
    }

    /**
     * Like the other launchers, this is registered in onCreate. registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private lateinit var cameraLauncher: ActivityResultLauncher<Uri>

    /**
     * Draws the scrollable item list. Its bottom padding follows the keyboard inset, and it can
     * scroll so the note's bottom edge becomes visible.
     */
    @Composable
    internal fun RegularContent() {
        // Remembered so the chain is built once. replay(1) with connect() makes it hot right away,
        // and its lifetime is tied to createDisposable rather than to the composition, so a
        // collector always gets the latest pair.
        val paddingScrollFlow: Flow<Pair<Int, ScrollTrigger?>> = remember {
            val keyboardChange = keyboardInsetRelay.distinctUntilChanged()

            val noteBottomChange = editViewModel.viewStateObservable
                .map(NoteBottomChangeMapper)
                .distinctUntilChanged()

            // combineLatest emits only after both sources have emitted once. Until then
            // collectAsState supplies the initial 0 to null.
            Observables.combineLatest(keyboardChange, noteBottomChange)
                .map(PaddingScrollMapper)
                .distinctUntilChanged()
                .replay(1)
                .apply { createDisposable += connect() }
                .asFlow()
        }

        // distinctUntilChanged drops equal lists, so an unchanged item list causes no new
        // emission.
        val itemListFlow = remember {
            editViewModel.viewStateObservable
                .map(ItemsSelector)
                .distinctUntilChanged()
                .asFlow()
        }

        val focusManager = LocalFocusManager.current

        val scrollState = rememberScrollState()

        val (keyboardPadding, scrollTrigger) = paddingScrollFlow.collectAsState(0 to null).value

        val bottomPaddingDp = with(LocalDensity.current) { keyboardPadding.toDp() }

        // Because onSizeChanged comes after the bottom padding and before verticalScroll, it
        // records the visible height minus the keyboard padding, not the full content height.
        // animateToNoteBottom reads this value.
        val totalHeight = remember { mutableIntStateOf(0) }

        Box(
            modifier = Modifier
                .noRippleClickable {
                    // A tap on empty space removes focus from any field, and RootFocused tells the
                    // model about it.
                    focusManager.clearFocus()
                    viewActionRelay.accept(EditViewAction.RootFocused)
                }
                .background(Color.White)
                .padding(bottom = bottomPaddingDp)
                .onSizeChanged { totalHeight.intValue = it.height }
                .verticalScroll(scrollState),
        ) {
            Column {
                val items by itemListFlow.collectAsState(listOf())

                items.forEach { item ->
                    val callback = remember(viewActionRelay) { viewActionRelay::accept }

                    item.Content(callback)
                }
            }
        }

        // ScrollTrigger does not override equals, so each new trigger instance passes
        // distinctUntilChanged and restarts the effect. This holds even when noteBottom is
        // unchanged, for example 800 followed by 800.
        if (scrollTrigger != null) {
            LaunchedEffect(scrollTrigger) {
                // bring the bottom of the note into view above the visible area's bottom edge
                animateToNoteBottom(scrollState, scrollTrigger, totalHeight)
            }
        }
    }

    @Composable
    internal fun CameraGallerySheetContent(cameraGallery: DialogState.CameraGallery) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
        ) {
            // Camera and gallery are always present, and Remove is added only when showRemove is
            // true. The list therefore has two or three entries.
            val menuItems by remember {
                derivedStateOf {
                    mutableListOf<Triple<Int, Int, CameraGallerySelection>>()
                        .apply {
                            add(Triple(R.drawable.ic_camera_black_24dp, R.string.camera, CameraGallerySelection.CAMERA))
                            add(Triple(R.drawable.ic_photo_black_24dp, R.string.gallery, CameraGallerySelection.GALLERY))

                            if (cameraGallery.showRemove)
                                add(Triple(R.drawable.ic_remove_circle_outline_black_24dp, R.string.remove, CameraGallerySelection.REMOVE))
                        }
                        .toList()
                }
            }

            // Index 0 is always FIRST because that case is checked first. With two entries the
            // positions are FIRST and LAST; with three they are FIRST, MIDDLE and LAST.
            menuItems.forEachIndexed { index, (iconId, labelId, selection) ->
                val position = when (index) {
                    0 -> CameraGalleryPosition.FIRST
                    menuItems.size - 1 -> CameraGalleryPosition.LAST
                    else -> CameraGalleryPosition.MIDDLE
                }

                val onClick = {
                    viewActionRelay.accept(EditViewAction.CameraGalleryOptionSelected(selection))
                }

                CameraGalleryItem(iconId, labelId, position, onClick)
            }
        }
    }

    /**
     * Decides only the extra outer padding of a menu row.
     */
    private enum class CameraGalleryPosition { FIRST, MIDDLE, LAST }

    @Composable
    private fun CameraGalleryItem(iconId: Int, labelId: Int, position: CameraGalleryPosition, onClick: () -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = run {
                var modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick)
                    .padding(vertical = 12.dp)

                modifier = when (position) {
                    CameraGalleryPosition.FIRST -> modifier.padding(top = 10.dp)
                    CameraGalleryPosition.MIDDLE -> modifier
                    CameraGalleryPosition.LAST -> modifier.padding(bottom = 10.dp)
                }

                modifier
            },
        ) {
            Icon(
                painterResource(iconId),
                contentDescription = "",
                modifier = Modifier.padding(start = 22.dp, end = 14.dp),
                tint = Color.Black,
            )

            Text(
                stringResource(labelId),
                color = colorResource(R.color.textPrimary),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

    /**
     * A plain class with identity equality, so every instance counts as a new scroll request (see
     * the LaunchedEffect in RegularContent).
     */
    class ScrollTrigger(val noteBottom: Int)

    /**
     * Obtained through viewModels(), so the same model instance survives configuration changes
     * while the activity is recreated.
     */
    internal val editViewModel: EditViewModel by viewModels()

    /**
     * A getter, so every access reads the consumer from the current view model.
     */
    internal val viewActionRelay get() = editViewModel.viewActionConsumer

    /**
     * Reads composeView, so this must not be accessed before onCreate assigns it. A lateinit read
     * before assignment throws.
     */
    override val rootView get() = composeView

    private lateinit var composeView: ComposeView

    private lateinit var parameters: EditParameters

    private var savedInstanceState: Bundle? = null

    private lateinit var pickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>

    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * The order matters. parameters is set before the model starts and before the lazy delegate
     * can read it. The launchers are registered during onCreate. Listeners of recreated dialogs
     * are reattached before the state subscriptions run.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        composeView = ComposeView(this)
        setContentView(composeView)

        this.savedInstanceState = savedInstanceState

        // parentInstancePickerDelegate reads parameters.excludedTaskKeys when it is created, so
        // this assignment has to come first.
        parameters = EditParameters.fromIntent(intent)

        editViewModel.start(parameters)

        // The model receives the sum of both insets, and repeated equal sums are dropped. For
        // example, a keyboard inset of 600 plus a bottom inset of 48 is sent once as 648.
        Observables.combineLatest(keyboardInsetRelay, bottomInsetRelay)
            .map { (keyboardInset, bottomInset) -> keyboardInset + bottomInset }
            .distinctUntilChanged()
            .map(BottomInsetChangedMapper)
            .subscribe(viewActionRelay)
            .addTo(createDisposable)

        // After recreation an existing assign-to dialog gets this activity's assignTo callback
        // again.
        val assignToDialogFragment =
            supportFragmentManager.findFragmentByTag(TAG_ASSIGN_TO) as? AssignToDialogFragment

        assignToDialogFragment?.setListener(::assignTo)

        // On a fresh start the page stays at its default of 0.
        if (savedInstanceState != null)
            parentPickerPage = savedInstanceState.getInt(KEY_PARENT_PICKER_PAGE)

        // The grant result is ignored. Granted or denied, the model only learns that the request
        // has finished.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
            viewActionRelay.accept(EditViewAction.PermissionsRequested)
        }

        // A null URI means nothing was picked, and it is still forwarded. A non-null URI gets a
        // persistable read grant so it can still be opened after the app restarts.
        pickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) {
            if (it != null)
                contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION)

            viewActionRelay.accept(EditViewAction.GalleryResult(it))
        }

        // The Boolean success flag of TakePicture goes to the model. The image location is the URI
        // the model supplied in OpenCamera.
        cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) {
            viewActionRelay.accept(EditViewAction.CameraResult(it))
        }

        // recreated dialog fragments

        (supportFragmentManager.findFragmentByTag(TIME_LIST_FRAGMENT_TAG) as? TimeDialogFragment)?.setTimeDialogListener(timeDialogListener)
        (supportFragmentManager.findFragmentByTag(TAG_TIME_PICKER) as? MaterialTimePicker)?.setListener(::timePickerDialogFragmentListener)
        // These tags match the ones processScheduleViewEvent uses to show the date pickers.
        supportFragmentManager.getMaterialDatePicker(DATE_FRAGMENT_TAG)?.addListener(::datePickerDialogFragmentListener)
        supportFragmentManager.getMaterialDatePicker(TAG_FROM_FRAGMENT)?.addListener(::fromListener)
        supportFragmentManager.getMaterialDatePicker(TAG_UNTIL_FRAGMENT)?.addListener(::untilListener)

        // view model

        editViewModel.viewEventObservable.subscribe(::processViewEvent).addTo(createDisposable)

        // Only changes of the dialog part of the state reach processDialogState, so a repeated
        // equal state does not show a dialog twice.
        editViewModel.viewStateObservable
            .map(DialogStateSelector)
            .distinctUntilChanged()
            .subscribe(::processDialogState)
            .addTo(createDisposable)

        // The keyboard is hidden only when the state moves from None to some dialog. For example,
        // None to ParentPicker maps true to false and hides it, while ParentPicker to ConfirmJoin
        // maps false to false and is dropped.
        editViewModel.viewStateObservable
            .map(DialogStateSelector)
            .distinctUntilChanged()
            .map { it == DialogState.None }
            .distinctUntilChanged()
            .subscribe {
                if (!it)
                    composeView.hideSoftKeyboard()
            }
            .addTo(createDisposable)

        // ui

        setContent()
    }

    /**
     * Handles one-shot events that need the activity, such as navigation, dialogs, launchers and
     * permission requests. The model's view state is not touched here.
     */
    private fun processViewEvent(viewEvent: EditViewEvent) {
        when (viewEvent) {
            is EditViewEvent.NewParentTask -> startActivityForResult(getParametersIntent(viewEvent.editParameters), REQUEST_CREATE_PARENT)
            is EditViewEvent.ShowAssignToDialog -> AssignToDialogFragment.newInstance(viewEvent.projectUsers, viewEvent.checked).also {
                it.setListener(::assignTo)
                it.show(supportFragmentManager, TAG_ASSIGN_TO)
            }
            is EditViewEvent.Close -> afterCreatingTask(viewEvent.resultAndNextStep)
            is EditViewEvent.RequestPermissions -> {
                // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions
                // PermissionsRequested is sent at once, so the model continues the same way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                else
                    viewActionRelay.accept(EditViewAction.PermissionsRequested)
            }
            EditViewEvent.Finish -> finish()
            is EditViewEvent.OpenCamera -> cameraLauncher.launch(viewEvent.uri)
            // Only images can be picked. The result arrives in the pickerLauncher callback.
            EditViewEvent.OpenGallery -> pickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            is EditViewEvent.Schedule -> {
                processScheduleViewEvent(viewEvent.viewEvent)
            }
        }
    }

    /**
     * One listener instance is shared by new and recreated discard dialogs, and it wraps the
     * dialog's answer for the model.
     */
    private val discardDialogListener = Consumer<ConfirmDialogFragment.ViewAction> { viewAction ->
        viewActionRelay.accept(EditViewAction.DiscardChangesViewAction(viewAction))
    }

    private val confirmJoinListener = Consumer<ConfirmDialogFragment.ViewAction> { viewAction ->
        viewActionRelay.accept(EditViewAction.ConfirmJoinViewAction(viewAction))
    }

    /**
     * Saved in onSaveInstanceState and restored in onCreate, so the page survives recreation.
     */
    internal var parentPickerPage = 0

    /**
     * Created once and reused for every ParentInstance state. Because it reads parameters, it must
     * not be touched before onCreate sets them.
     */
    private val parentInstancePickerDelegate by lazy {
        ParentInstancePickerDelegateImpl(this, createDisposable, parentInstanceViewModel, parameters.excludedTaskKeys)
    }

    /**
     * For each dialog state, an existing fragment with the matching tag is reused, for example
     * after recreation. Otherwise a new one is created and shown.
     */
    private fun processDialogState(dialogState: DialogState) {
        when (dialogState) {
            DialogState.None -> Unit
            is DialogState.ParentPicker -> {
                // A new delegate is built for every ParentPicker state, so even a reused fragment
                // is initialized with the current state's data.
                val delegate = DialogStateParentPickerDelegate(dialogState, this)

                val parentPickerFragment = supportFragmentManager.findFragmentByTag(TAG_VIEW_STATE_PARENT_PICKER) as? ParentPickerFragment
                parentPickerFragment?.let {
                    it.initialize(delegate)
                } ?: run {
                    val newParentPickerFragment = ParentPickerFragment.newInstance(dialogState.showDelete, dialogState.showAdd, dialogState.deleteText)

                    newParentPickerFragment.show(supportFragmentManager, TAG_VIEW_STATE_PARENT_PICKER)
                    // The delegate is set right after show(). The delegate holds the current
                    // dialogState, so the picker gets the adapter data of the state that triggered this call.
                    newParentPickerFragment.initialize(delegate)
                }

                Unit
            }
            is DialogState.ParentInstance -> {
                // An existing instance picker is reused by tag; otherwise one is created with
                // showRemove. Either way it is initialized with the single shared delegate.
                val parentInstancePickerFragment = supportFragmentManager.findFragmentByTag(TAG_PARENT_INSTANCE_PICKER) as? ParentPickerFragment
                    ?: ParentPickerFragment.newInstance(dialogState.showRemove, false).also { it.show(supportFragmentManager, TAG_PARENT_INSTANCE_PICKER) }

                parentInstancePickerFragment.initialize(parentInstancePickerDelegate)
            }
            is DialogState.CameraGallery -> Unit
            // If the dialog already exists, only its listener is reattached. Otherwise it is
            // created with its three texts, given the listener and shown.
            DialogState.ConfirmJoin -> {
                (supportFragmentManager.findFragmentByTag(TAG_CONFIRM_JOIN) as? ConfirmDialogFragment)
                    ?.setListener(confirmJoinListener)
                    ?: ConfirmDialogFragment.newInstance(ConfirmDialogFragment.Parameters(
                        R.string.thisCannotBeUndone,
                        R.string.allFutureReminders,
                        R.string.joinAllFutureRemindersQuestion,
                    ))
                        .also {
                            it.setListener(confirmJoinListener)
                            it.show(supportFragmentManager, TAG_CONFIRM_JOIN)
                        }
                        .let { }

                Unit
            }
            // Follows the same reuse-or-create pattern as ConfirmJoin, with the Discard parameters
            // and discardDialogListener.
            DialogState.DiscardChanges -> {
                (supportFragmentManager.findFragmentByTag(DISCARD_TAG) as? ConfirmDialogFragment)
                    ?.setListener(discardDialogListener)
                    ?: ConfirmDialogFragment.newInstance(ConfirmDialogFragment.Parameters.Discard)
                        .also {
                            it.setListener(discardDialogListener)
                            it.show(supportFragmentManager, DISCARD_TAG)
                        }
                        .let { }

                Unit
            }
            is DialogState.Schedule -> Unit // all schedule dialogs handled in processScheduleViewEvent
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(KEY_PARENT_PICKER_PAGE, parentPickerPage)
    }

    /**
     * Sets the Compose tree inside MdcTheme. EditActivityContent is built with this activity and
     * then invoked as the root composable.
     */
    private fun setContent() {
        composeView.setContent {
            MdcTheme {
                EditActivityContent(this)()
            }
        }
    }

    /**
     * The receiver registered here is unregistered in onStop. refresh picks up changes made while
     * the screen was stopped.
     */
    override fun onStart() {
        super.onStart()

        startTicks(broadcastReceiver)

        editViewModel.refresh()
    }

    /**
     * Must stay paired with the registration in onStart, so that each start registers the receiver
     * once and each stop unregisters it once.
     */
    override fun onStop() {
        unregisterReceiver(broadcastReceiver)

        super.onStop()
    }

    /**
     * super is not called. The screen closes only when the model answers with Finish or Close, or
     * it shows the discard dialog through the dialog state.
     */
    override fun onBackPressed() {
        viewActionRelay.accept(EditViewAction.BackPressed)
    }

    /**
     * The first two callbacks wrap the choice for the schedule model. onAddSelected opens
     * custom-time creation with request code 1; its result arrives in onActivityResult and is sent
     * as if that time had been chosen.
     */
    private val timeDialogListener = object : TimeDialogFragment.TimeDialogListener {

        override fun onCustomTimeSelected(customTimeKey: CustomTimeKey) {
            viewActionRelay.accept(EditViewAction.ScheduleWrapper(ScheduleViewAction.CustomTimeSelected(customTimeKey)))
        }

        override fun onOtherSelected() {
            viewActionRelay.accept(EditViewAction.ScheduleWrapper(ScheduleViewAction.OtherTimeSelected))
        }

        override fun onAddSelected() {
            startActivityForResult(ShowCustomTimeActivity.getCreateIntent(this@EditActivity), 1)
        }
    }

    /**
     * Every broadcast it receives triggers a refresh of the model.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            editViewModel.refresh()
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Both handled branches require data and the extra,
     * and a missing one throws NullPointerException.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            REQUEST_CREATE_PARENT -> {
                val taskKey = data!!.getParcelableExtraSafe<TaskKey>("taskKey")!!

                viewActionRelay.accept(EditViewAction.ParentTaskSetExternally(taskKey))
            }
            1 -> {
                val customTimeKey = data!!.getParcelableExtraSafe<CustomTimeKey>("customTimeKey")!!

                viewActionRelay.accept(EditViewAction.ScheduleWrapper(ScheduleViewAction.CustomTimeSelected(customTimeKey)))
            }
        }
    }

    private fun assignTo(userKeys: Set<UserKey>) {
        viewActionRelay.accept(EditViewAction.AssignToSet(userKeys))
    }

    /**
     * These picker listeners wrap their results in ScheduleWrapper. They are attached both when a
     * picker is created and when onCreate finds a recreated one by tag.
     */
    private fun timePickerDialogFragmentListener(hourMinute: HourMinute) {
        viewActionRelay.accept(EditViewAction.ScheduleWrapper(ScheduleViewAction.HourMinuteSelected(hourMinute)))
    }

    private fun datePickerDialogFragmentListener(date: Date) {
        viewActionRelay.accept(EditViewAction.ScheduleWrapper(ScheduleViewAction.DateSelected(date)))
    }

    private fun fromListener(date: Date) {
        viewActionRelay.accept(EditViewAction.ScheduleWrapper(ScheduleViewAction.FromSelected(date)))
    }

    private fun untilListener(date: Date) {
        viewActionRelay.accept(EditViewAction.ScheduleWrapper(ScheduleViewAction.UntilSelected(date)))
    }

    /**
     * Every event creates and shows a new dialog under the tag that onCreate looks up after
     * recreation. The date picker comes ready-made inside the event.
     */
    private fun processScheduleViewEvent(viewEvent: ScheduleViewEvent) {
        when (viewEvent) {
            is ScheduleViewEvent.ShowCustomTimePicker -> TimeDialogFragment.newInstance(viewEvent.customTimeDatas).also {
                it.setTimeDialogListener(timeDialogListener)
                it.show(supportFragmentManager, TIME_LIST_FRAGMENT_TAG)
            }
            is ScheduleViewEvent.ShowOtherTimePicker -> newMaterialTimePicker(supportFragmentManager, TAG_TIME_PICKER, viewEvent.hourMinute).setListener(::timePickerDialogFragmentListener)
            is ScheduleViewEvent.ShowDatePicker -> viewEvent.picker.also {
                it.addListener { date -> datePickerDialogFragmentListener(date) }
                it.show(supportFragmentManager, DATE_FRAGMENT_TAG)
            }
            is ScheduleViewEvent.ShowFromPicker -> newMaterialDatePicker(viewEvent.date, null).also {
                it.addListener(::fromListener)
                it.show(supportFragmentManager, TAG_FROM_FRAGMENT)
            }
            is ScheduleViewEvent.ShowUntilPicker -> newMaterialDatePicker(viewEvent.date, viewEvent.min).also {
                it.addListener(::untilListener)
                it.show(supportFragmentManager, TAG_UNTIL_FRAGMENT)
            }
        }
    }
}
