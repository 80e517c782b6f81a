/*
 * A dialog that shows a searchable, expandable tree of entries and sends every user action to a
 * Delegate that owns the data. The delegate arrives through initialize into a relay, either before
 * or after onCreateDialog. The dialog follows the latest delegate's adapterDataObservable and
 * rebuilds the tree on the main thread whenever data comes. Search text, progress-row visibility,
 * the group-by-project check box, the buttons and cancel all become ViewActions. Picking a
 * selectable row sends Select and dismisses the dialog. Subscriptions are kept in dialogDisposable
 * and cleared in onDestroyView.
 */
package com.dalrolin.checkme.gui.edit.dialogs.parentpicker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import com.dalrolin.checkme.R
import com.dalrolin.checkme.databinding.FragmentParentPickerBinding
import com.dalrolin.checkme.gui.base.AbstractDialogFragment
import com.dalrolin.checkme.gui.edit.dialogs.DialogNodeHolder
import com.dalrolin.checkme.gui.tree.AbstractHolder
import com.dalrolin.checkme.gui.tree.AbstractModelNode
import com.dalrolin.checkme.gui.tree.BaseAdapter
import com.dalrolin.checkme.gui.tree.HolderType
import com.dalrolin.checkme.gui.tree.delegates.expandable.ExpandableDelegate
import com.dalrolin.checkme.gui.tree.delegates.multiline.MultiLineDelegate
import com.dalrolin.treeadapter.CrossfadeKey
import com.dalrolin.treeadapter.ItemAction
import com.dalrolin.treeadapter.TreeItemState
import com.dalrolin.treeadapter.TreeNode
import com.dalrolin.treeadapter.TreeNodeCollection
import com.dalrolin.treeadapter.TreeViewAdapter
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import kotlinx.parcelize.Parcelize

/**
 * Picks an entry from a tree of entries (projects, tasks or reminders) that its delegate supplies;
 * every choice goes back to the delegate as a ViewAction.
 */
class ParentPickerFragment : AbstractDialogFragment() {

    companion object {

        private const val KEY_SHOW_DELETE = "showDelete"
        private const val KEY_SHOW_ADD = "showAdd"
        private const val KEY_DELETE_TEXT = "deleteText"

        /**
         * deleteText may be null; the neutral button then falls back to R.string.delete, because
         * Bundle.getInt returns its default for a null value.
         */
        fun newInstance(showDelete: Boolean, showAdd: Boolean, deleteText: Int? = null) = ParentPickerFragment().apply {
            arguments = bundleOf(KEY_SHOW_DELETE to showDelete, KEY_SHOW_ADD to showAdd, KEY_DELETE_TEXT to deleteText)
        }
    }

    // the delegate can come before the dialog exists, and again with each new dialog state
    private val delegateRelay = BehaviorRelay.create<Delegate>()

    /**
     * Throws a NullPointerException if any callback runs before initialize has been called.
     */
    private val delegate get() = delegateRelay.value!!

    private lateinit var binding: FragmentParentPickerBinding

    private val treeAdapter = TreeAdapter()

    /**
     * Compose state, so that assigning it in setAdapterData recomposes the check-box row.
     */
    private val groupByProjectState = mutableStateOf<AdapterData.GroupByProject>(AdapterData.GroupByProject.Hidden)

    /**
     * Becomes true once the list has scrolled to the matched entry, so later data updates do not
     * move the list again.
     */
    private var initialScrollDone = false

    /**
     * Cleared rather than disposed, so the container can take subscriptions again if
     * onCreateDialog runs anew.
     */
    private val dialogDisposable = CompositeDisposable()

    fun initialize(delegate: Delegate) = delegateRelay.accept(delegate)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()

        binding = FragmentParentPickerBinding.inflate(LayoutInflater.from(requireContext()))

        // Every change sends the whole current text; deciding whether it is a new query is the
        // delegate's job.
        binding.parentPickerSearch.doAfterTextChanged { delegate.onViewAction(ViewAction.Search(it.toString())) }

        binding.parentPickerCompose.setContent {
            MdcTheme {
                Column {
                    // The group-by-project row sits above the tree and draws nothing when hidden.
                    GroupByProjectContent()

                    treeAdapter.treeViewAdapter.Content()
                }
            }
        }

        // domain data comes on the domain thread
        delegateRelay.switchMap { delegate -> delegate.adapterDataObservable.map { delegate to it } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (delegate, adapterData) -> treeAdapter.setAdapterData(adapterData, delegate.initialScrollMatcher) }
            .addTo(dialogDisposable)

        // The delegate learns each time the progress row at the list's end is shown, which it can
        // use to load more.
        treeAdapter.treeViewAdapter
            .getProgressShownObservable()
            .subscribe { delegate.onViewAction(ViewAction.ProgressShown) }
            .addTo(dialogDisposable)

        return MaterialAlertDialogBuilder(requireContext()).apply {
            setView(binding.root)

            // The cancel button sends Cancel.
            setNegativeButton(R.string.cancel) { _, _ -> delegate.onViewAction(ViewAction.Cancel) }

            if (arguments.getBoolean(KEY_SHOW_DELETE)) {
                val deleteText = arguments.getInt(KEY_DELETE_TEXT, R.string.delete)

                setNeutralButton(deleteText) { _, _ -> delegate.onViewAction(ViewAction.Delete) }
            }

            // the typed search becomes the new task's name
            if (arguments.getBoolean(KEY_SHOW_ADD)) {
                // Blank search text gives a null name hint; for example, "  " becomes null.
                setPositiveButton(R.string.newTask) { _, _ ->
                    delegate.onViewAction(ViewAction.New(binding.parentPickerSearch.text?.toString()?.takeIf { it.isNotBlank() }))
                }
            }
        }.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Back or a touch outside also sends Cancel to the delegate.
        delegate.onViewAction(ViewAction.Cancel)
    }

    override fun onDestroyView() {
        // Cleared before super, so no data arrives while the view is being torn down.
        dialogDisposable.clear()

        super.onDestroyView()
    }

    @Composable
    private fun GroupByProjectContent() {
        // Returns without drawing anything unless the state is Visible.
        val groupByProject = groupByProjectState.value as? AdapterData.GroupByProject.Visible ?: return

        Row(
            Modifier.fillMaxWidth().clickable { delegate.onViewAction(ViewAction.GroupByProjectClicked) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The row and the box send the same action; the delegate decides the new value, which
            // comes back in the next AdapterData.
            Checkbox(groupByProject.value, { delegate.onViewAction(ViewAction.GroupByProjectClicked) })

            Text(stringResource(R.string.groupByProject))
        }
    }

    private fun onSelect(entryData: EntryData) {
        // The delegate receives Select before the dialog is dismissed.
        delegate.onViewAction(ViewAction.Select(entryData))

        dismiss()
    }

    private inner class TreeAdapter : BaseAdapter() {

        // a dialog's list needs no room after its end
        val treeViewAdapter = TreeViewAdapter(this, true)

        /**
         * First assigned in setAdapterData; reading it before any data has come throws
         * UninitializedPropertyAccessException.
         */
        public override lateinit var treeNodeCollection: TreeNodeCollection

        fun setAdapterData(adapterData: AdapterData, initialScrollMatcher: Delegate.InitialScrollMatcher?) {
            // rows the user opened stay open when the entries change
            val expandedIds = if (::treeNodeCollection.isInitialized)
                // Only displayed nodes are collected, so an expanded row hidden inside a collapsed
                // parent loses its open state on the next rebuild.
                treeNodeCollection.displayedNodes.filter { it.isExpanded }.map { it.id }.toSet()
            else
                emptySet()

            treeNodeCollection = TreeNodeCollection().apply {
                // The whole tree is rebuilt from each AdapterData, with top-level rows at
                // indentation 0.
                nodes = adapterData.entryDatas.toTreeNodes(0, expandedIds)
            }

            // Set before the adapter is updated, so the check box and the list reflect the same
            // data.
            groupByProjectState.value = adapterData.groupByProject

            treeViewAdapter.setTreeNodeCollection(treeNodeCollection, adapterData.showProgress)

            // If no displayed row matches yet, indexOfFirst gives -1 and the scroll is tried again
            // with the next data, for example after another page loads.
            if (initialScrollMatcher != null && !initialScrollDone) {
                val position = treeNodeCollection.displayedNodes.indexOfFirst {
                    initialScrollMatcher((it.modelNode as EntryNode).entryData)
                }

                if (position >= 0) {
                    initialScrollDone = true

                    // tryEmit does not suspend and needs no coroutine here.
                    treeViewAdapter.scrollToPositionTriggerFlow.tryEmit(TreeViewAdapter.ScrollToPositionTrigger(position))
                }
            }
        }

        // the greater sort key first: the most used entries, then the newest task or the nearest reminder
        private fun Collection<EntryData>.toTreeNodes(indentation: Int, expandedIds: Set<TreeNode.Id>): List<TreeNode> =
            sortedByDescending { it.sortKey }.map { EntryNode(it, indentation, expandedIds).treeNode }

        /**
         * Rows are never selected and there is no action mode, so the selection callbacks do
         * nothing.
         */
        override fun decrementSelected(placeholder: TreeViewAdapter.Placeholder) = Unit

        override fun incrementSelected(placeholder: TreeViewAdapter.Placeholder, animated: Boolean) = Unit

        override fun getHasActionMode() = false

        private inner class EntryNode(
            val entryData: EntryData,
            override val indentation: Int,
            expandedIds: Set<TreeNode.Id>,
        ) : AbstractModelNode() {

            /**
             * The id wraps the entry key, so the same entry keeps its id across rebuilds, which
             * expandedIds relies on.
             */
            override val id = Id(entryData.entryKey)

            // entries whose children match the search open by themselves
            override val treeNode = TreeNode(
                this,
                treeViewAdapter,
                id in expandedIds || entryData.childEntryDatas.any { it.matchesSearchRecursive() },
            )

            init {
                // Children are built after treeNode exists, recursively, with each level one step
                // deeper in indentation.
                treeNode.setChildTreeNodes(entryData.childEntryDatas.toTreeNodes(indentation + 1, expandedIds))
            }

            /**
             * For example, a project whose grandchild matches opens both itself and the child
             * between them.
             */
            private fun EntryData.matchesSearchRecursive(): Boolean =
                matchesSearch || childEntryDatas.any { it.matchesSearchRecursive() }

            /**
             * Recomputed on each read; the second text line joins details, note and project,
             * skipping nulls.
             */
            override val state
                get() = State(
                    id,
                    abstractState,
                    MultiLineDelegate.State(
                        entryData.name,
                        listOfNotNull(entryData.details, entryData.note, entryData.project),
                    ),
                    ExpandableDelegate(this).state,
                )

            // entries that can't be picked, such as project groups, open and close instead
            override fun onClick(treeNode: TreeNode) {
                if (entryData.selectable)
                    onSelect(entryData)
                else
                    treeNode.onExpandClick()
            }
        }
    }

    /**
     * Parcelable so the id can be saved, which requires the entry key to be Parcelable as well.
     */
    @Parcelize
    private data class Id(val entryKey: Parcelable) : TreeNode.Id(), CrossfadeKey

    private data class State(
        override val id: Id,
        val abstract: AbstractHolder.State,
        val multiline: MultiLineDelegate.State,
        val expand: ExpandableDelegate.State,
    ) : TreeItemState {

        // the row stays; its text and expand control animate by themselves
        override val crossfadeKey get() = id

        /**
         * Every row uses the dialog holder type and is never shown as selected.
         */
        override val holderType = HolderType.DIALOG

        override val selected = false

        @Composable
        override fun Content(modifier: Modifier, onItemAction: (ItemAction) -> Unit) = DialogNodeHolder.Content(
            modifier,
            abstract,
            multiline,
            true,
            { onItemAction(ItemAction.Click(id)) },
            { layoutData, expandModifier ->
                ExpandableDelegate.Content(layoutData, expandModifier, expand) { onItemAction(ItemAction.ExpandClick(id)) }
            },
            parentPickerContent,
        )
    }

    /**
     * Supplies the picker's data and receives its ViewActions; the picker keeps no entry state of
     * its own beyond open rows.
     */
    interface Delegate {

        val adapterDataObservable: Observable<AdapterData>

        /**
         * Null means the list never scrolls on its own.
         */
        val initialScrollMatcher: InitialScrollMatcher?

        fun onViewAction(viewAction: ViewAction)

        // the entry the list first scrolls to
        interface InitialScrollMatcher : (EntryData) -> Boolean
    }

    /**
     * showProgress adds the progress row at the list's end; groupByProject defaults to a hidden
     * check box.
     */
    data class AdapterData(
        val entryDatas: List<EntryData>,
        val showProgress: Boolean,
        val groupByProject: GroupByProject = GroupByProject.Hidden,
    ) {

        sealed interface GroupByProject {

            object Hidden : GroupByProject

            /**
             * value is the check box's state.
             */
            data class Visible(val value: Boolean) : GroupByProject
        }
    }

    interface EntryData {

        val name: String

        val childEntryDatas: Collection<EntryData>

        val entryKey: Parcelable

        val details: String?

        val note: String?

        val sortKey: SortKey

        /**
         * Defaults to no project line and to matching no search, which keeps a row closed unless a
         * descendant matches.
         */
        val project: String? get() = null

        val matchesSearch: Boolean get() = false

        /**
         * A row with false here opens and closes on click instead of being picked.
         */
        val selectable: Boolean
    }

    /**
     * Implementations may compare only with their own kind; ParentInstanceViewModel.SortKey fails
     * its check with any other.
     */
    interface SortKey : Comparable<SortKey>

    /**
     * Select and Delete are plain ViewActions; the rest are ParentState actions, and New, Search,
     * ProgressShown and GroupByProjectClicked are also LoadedCommon.
     */
    sealed interface ViewAction {

        // actions the parent state itself handles
        sealed interface ParentState : ViewAction

        sealed interface LoadedCommon : ParentState

        data class Select(val entryData: EntryData) : ViewAction

        object Delete : ViewAction

        /**
         * nameHint is the search text, or null when it is blank.
         */
        data class New(val nameHint: String?) : LoadedCommon

        object Cancel : ParentState

        data class Search(val query: String) : LoadedCommon

        /**
         * Sent each time the progress row becomes visible.
         */
        object ProgressShown : LoadedCommon

        object GroupByProjectClicked : LoadedCommon
    }
}
