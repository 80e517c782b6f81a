/*
 * Shows a tree as a Compose lazy list whose rows are StateWrappers, rebuilt by updateStates.
 * setTreeNodeCollection must be called first, because treeNodeCollection is lateinit. Each update
 * flattens the displayed nodes into item states and places them between FixScrollState and a
 * PaddingState. It reuses each old wrapper whose id, or old equivalent id, matches a new row. When
 * an update adds rows after the first display, clearAnimationState becomes Waiting. Content
 * records rows as they enter composition, and a collector switches to Cleared once every visible
 * row is drawn. Content also hands derived scroll and progress states to update helpers.
 */
package com.dalrolin.treeadapter

import android.os.Parcelable
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.gui.tree.BaseAdapter
import com.dalrolin.checkme.gui.tree.HolderType
import com.dalrolin.checkme.gui.tree.PaddingState
import com.dalrolin.treeadapter.locker.AdapterLocker
import com.dalrolin.treeadapter.drag.DragDropListState
import com.dalrolin.treeadapter.drag.getVisibleItemInfoFor
import com.dalrolin.treeadapter.drag.rememberDragDropListState
import com.jakewharton.rxrelay3.BehaviorRelay
import com.jakewharton.rxrelay3.PublishRelay

import io.reactivex.rxjava3.core.Observable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.parcelize.Parcelize

/**
 * A Compose tree list: the displayed nodes of its TreeNodeCollection, between a scroll-fix row on
 * top and a padding row at the end.
 */
class TreeViewAdapter(
    val treeModelAdapter: BaseAdapter,
    private val hideProgressPadding: Boolean = false,
) {

    companion object {

        /**
         * Shared by all adapters in the process: each construction takes the current value and
         * then increments it, so ids run 0, 1, 2 and so on.
         */
        private var nextId = 0

        // per adapter id: each old tree node id to the new id that stands for the same row
        val equivalentTreeNodeIdPairs = mutableMapOf<Int, Map<TreeNode.Id, TreeNode.Id>>()
    }

    /**
     * Keys this adapter's entry in equivalentTreeNodeIdPairs and goes into each row's animation
     * key, so rows of two adapters with the same node id get different list keys.
     */
    private val treeViewAdapterId = nextId++

    lateinit var treeNodeCollection: TreeNodeCollection
        /**
         * Only setTreeNodeCollection assigns it; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private set

    /**
     * Goes into the trailing PaddingState on every rebuild.
     */
    private var showProgress = false

    var isLongPressing = false

    /**
     * Snapshot state, so the snapshotFlow in Content sees each assignment. updateStates sets
     * Waiting or Cleared, onEnterCompositionTree adds drawn positions, and ClearAnimationCollector
     * ends it with Cleared.
     */
    var clearAnimationState: ClearAnimationState by mutableStateOf(ClearAnimationState.Cleared)

    // set while the rows are being built, so each node works out its displayed nodes once
    internal var locker: AdapterLocker? = null
        private set

    /**
     * Snapshot state read inside the LazyColumn content, so replacing the list rebuilds the items.
     * After an update it starts with FixScrollState and ends with a PaddingState.
     */
    private val stateWrappers = mutableStateOf(listOf<StateWrapper>())

    /**
     * Created with a default value, and RxRelay accepts no null, so the value!! reads always find
     * a ComposeState.
     */
    private val composeStateRelay = BehaviorRelay.createDefault(ComposeState())

    val scrollPositionIntoViewDirectionRelay = PublishRelay.create<ScrollPositionIntoViewDirection>()

    val scrollPositionIntoViewTriggerFlow = MutableSharedFlow<ScrollPositionIntoViewTrigger>(extraBufferCapacity = 1)

    /**
     * The single extra buffer slot lets tryEmit succeed while the collector in Content is busy;
     * with no collector and no replay, a trigger is dropped.
     */
    val scrollToPositionTriggerFlow = MutableSharedFlow<ScrollToPositionTrigger>(extraBufferCapacity = 1)

    /**
     * Rebuilds with newCollection = true, so the old-to-new id pairs are worked out again against
     * the rows shown so far.
     */
    fun setTreeNodeCollection(treeNodeCollection: TreeNodeCollection, showProgress: Boolean = false) {
        this.treeNodeCollection = treeNodeCollection
        this.showProgress = showProgress

        updateStates(true)
    }

    // selection changes made by the action are counted against its placeholder; the rows are
    // rebuilt once it has run
    fun updateDisplayedNodes(action: (Placeholder) -> Unit) {
        // Placeholder has an internal constructor, so actions from outside the module get it only
        // through this call.
        action(Placeholder())

        // false keeps the id pairs already recorded for this adapter.
        updateStates(false)
    }

    fun selectAll() = updateDisplayedNodes(TreeNodeCollectionSelectAll(treeNodeCollection))

    /**
     * Same rebuild as updateDisplayedNodes, without an action.
     */
    fun updateAfterLongPress() = updateStates(false)

    /**
     * Fails with an exception if the node is no longer among the displayed nodes.
     */
    fun onItemAction(itemAction: ItemAction) =
        itemAction.callback(treeNodeCollection.getNodeById(itemAction.treeNodeId))

    /**
     * Applies update to the current value and pushes the result to every subscriber of the relay.
     */
    fun updateComposeState(update: (ComposeState) -> ComposeState) =
        composeStateRelay.accept(update(composeStateRelay.value!!))

    // true each time the progress row comes into view
    fun getProgressShownObservable(): Observable<Boolean> = composeStateRelay.map(ProgressVisibleMapper)
        .distinctUntilChanged()
        .filter(ProgressVisibleFilter)

    /**
     * Turns the displayed nodes into wrappers, keeping each reused row's transition state. For
     * example, old rows [Fix, A, B, Pad] and new rows [Fix, A, C, B, Pad] reuse the wrappers of
     * Fix, A, B and Pad. C, at index 2, gets a fresh wrapper that animates in, and the state
     * becomes Waiting(drawn {0, 1, 3, 4}, new {2}).
     */
    private fun updateStates(newCollection: Boolean) {
        // Set only for this one traversal and cleared right after, so no later read of
        // displayedNodes sees it.
        locker = AdapterLocker()
        val nodeStates = treeNodeCollection.displayedNodes.map { it.modelNode.state }
        locker = null

        // Read before replacement; these wrappers are the only source of reused visibility.
        val oldStateWrappers = stateWrappers.value

        if (newCollection) {
            // Old ids leave out InternalTreeItemState rows such as FixScrollState. If the returned
            // pairs repeat an old id, toMap keeps the last one.
            equivalentTreeNodeIdPairs[treeViewAdapterId] = treeModelAdapter.getEquivalentTreeIds(
                oldStateWrappers.map { it.treeItemState }.filter { it !is InternalTreeItemState }.map { it.id },
                nodeStates.map { it.id },
            ).toMap()
        }

        // If two old wrappers share an id, the later one wins.
        val oldStateWrappersById = oldStateWrappers.associateBy { it.treeItemState.id }
        // Inverted so each new id finds its old id: {A to A2} becomes {A2 to A}, letting new row
        // A2 take over A's wrapper. If two old ids map to one new id, the later pair wins.
        val oldIds = equivalentTreeNodeIdPairs[treeViewAdapterId].orEmpty()
            .entries
            .associate { (oldId, newId) -> newId to oldId }

        // after the first display, rows that weren't there before animate in
        val animate = oldStateWrappers.isNotEmpty()
        // List indices of wrappers created fresh in this pass while animating.
        val newItems = mutableSetOf<Int>()

        // A match by the same id comes first, then a match through the equivalent old id. A reused
        // wrapper keeps its visibility and notCleared flag. A fresh one starts hidden with target
        // visible, and marked not cleared, only when animating; on the first display it starts
        // visible and cleared.
        val newStateWrappers = (listOf(FixScrollState) + nodeStates + PaddingState(showProgress, hideProgressPadding))
            .mapIndexed { index, treeItemState ->
                (oldStateWrappersById[treeItemState.id] ?: oldIds[treeItemState.id]?.let(oldStateWrappersById::get))
                    ?.let { StateWrapper(treeItemState, it.visibility, it.notCleared) }
                    ?: StateWrapper(
                        treeItemState,
                        MutableTransitionState(!animate).apply { targetState = true },
                        animate,
                    ).also { if (animate) newItems += index }
            }

        // Triggers recomposition of the LazyColumn items.
        stateWrappers.value = newStateWrappers

        // Reused rows count as drawn already; only fresh rows still have to enter composition. A
        // reused row may still be not cleared from an earlier update, which alone keeps Waiting.
        // With nothing not cleared, as on the first display, the state is Cleared.
        clearAnimationState = if (newStateWrappers.any { it.notCleared })
            ClearAnimationState.Waiting(newStateWrappers.indices.toSet() - newItems, newItems)
        else
            ClearAnimationState.Cleared
    }

    /**
     * Counts rows whose state isn't an InternalTreeItemState, minus one; it is -1 when there are
     * none. Handed to the drag state as a function, so it is read fresh each time.
     */
    private fun getLastPosition() = stateWrappers.value.count { it.treeItemState !is InternalTreeItemState } - 1

    /**
     * Renders the state wrappers as a lazy column and wires each item into drag, overscroll and
     * composition tracking.
     */
    @Composable
    fun Content() {
        val adapter = this
        // Restores the first visible index and offset from the last ParcelableTreeAdapterState in
        // composeStateRelay; null on the first show.
        val dragDropListState = rememberDragDropListState(
            composeStateRelay.value!!.parcelableTreeAdapterState as ParcelableTreeAdapterState?,
            { _, _ -> false },
            { from, _ -> from },
            { _, _, _ -> },
            ::getLastPosition,
        )
        val scope = rememberCoroutineScope()
        val overscrollJob = dragDropListState.overscrollJob
        val lazyListState = dragDropListState.lazyListState
        // Derived, so readers are notified only when the visible item list changes.
        val visibleItemsInfo = remember { derivedStateOf { lazyListState.layoutInfo.visibleItemsInfo } }
        // Replay 1 keeps the latest window top for a collector that starts after the first layout.
        val absoluteTopFlow = remember { MutableSharedFlow<Float>(replay = 1) }

        UpdateViewConfiguration(longPressTimeoutMillis = 200) {
            // Remembered once per composition, so the same set is shared by every item's
            // registration and survives recomposition.
            val currentKeys = remember { mutableSetOf<AnimationId>() }

            var modifier =
                Modifier.offset(y = -FixScrollState.height)
            // Keyed on Unit, so the gesture handler starts once and keeps the adapter, drag state,
            // job and scope it got then.
            modifier = modifier.pointerInput(Unit) { detectLongPressDrag(adapter, dragDropListState, overscrollJob, scope) }
            // Emits the list's window y position after each layout.
            modifier = modifier.onGloballyPositioned { absoluteTopFlow.tryEmit(it.positionInWindow().y) }

            LazyColumn(
                state = dragDropListState.lazyListState,
                modifier = modifier,
            ) {
                val allStateWrappers = stateWrappers.value

                // The key combines node id and adapter id, so Compose keeps an item's state when
                // it moves. LazyColumn requires unique keys. contentType lets rows of one holder
                // type reuse each other's compositions.
                itemsIndexed(
                    allStateWrappers,
                    key = { _, stateWrapper -> stateWrapper.treeItemState.id.getAnimationId(treeViewAdapterId) },
                    contentType = { _, stateWrapper -> stateWrapper.treeItemState.holderType },
                ) { position, stateWrapper ->
                    adapter.Item(
                        this,
                        stateWrapper.treeItemState,
                        stateWrapper.visibility,
                        position,
                        dragDropListState,
                        ::listKeyToTreeNodeId,
                    )

                    // Runs after every successful composition of the item, not only the first.
                    SideEffect {
                        treeViewAdapterId.onCompose(stateWrapper)
                    }

                    // Keyed on Unit, so entry reporting and key registration happen once when the
                    // item enters composition, with its position at that moment.
                    DisposableEffect(Unit) {
                        treeViewAdapterId.onEnterCompositionTree(stateWrapper, position)

                        // The returned result removes the key again when the item leaves
                        // composition.
                        RegisterAnimationKey(stateWrapper, treeViewAdapterId, currentKeys, position)(this)
                    }
                }
            }
        }

        DisposableEffect(Unit) { EquivalentTreeNodeIdRemover(treeViewAdapterId) }

        // snapshotFlow emits clearAnimationState whenever it changes. Only Waiting values reach
        // the collector, which clears once all visible rows are drawn.
        LaunchedEffect(Unit) {
            FilterWaitingFlow(snapshotFlow { clearAnimationState })
                .collect(ClearAnimationCollector(adapter, dragDropListState, stateWrappers))
        }

        LaunchedEffect(Unit) { scrollIntoViewOnAbsoluteTop(absoluteTopFlow, adapter, visibleItemsInfo, dragDropListState) }

        // Handles triggers one at a time for as long as Content stays composed.
        LaunchedEffect(Unit) { scrollToPositionTriggerFlow.collect { scrollToPosition(dragDropListState, it) } }

        val progressVisible = remember {
            derivedStateOf {
                // True when the last laid-out row is the last wrapper and that padding row shows
                // progress. With no wrappers, lastIndex is -1, which no item index equals, so the
                // cast is never reached.
                visibleItemsInfo.value.lastOrNull()?.index == stateWrappers.value.lastIndex &&
                        (stateWrappers.value.last().treeItemState as PaddingState).crossfadeKey.showProgress
            }
        }
        // Keyed on the value, so the helper runs again each time visibility flips.
        LaunchedEffect(progressVisible.value) { updateProgressVisible(adapter, progressVisible) }

        val isScrolledToTop = remember {
            // Index 0 is the fix row, so this is true only when even that row's top is at the
            // list's edge.
            derivedStateOf { lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset == 0 }
        }
        LaunchedEffect(isScrolledToTop.value) { updateIsScrolledToTop(adapter, isScrolledToTop) }

        // Data class equality keeps the derived state from notifying when the index and offset are
        // unchanged.
        val parcelableTreeAdapterState = remember {
            derivedStateOf<Parcelable?> {
                ParcelableTreeAdapterState(lazyListState.firstVisibleItemIndex, lazyListState.firstVisibleItemScrollOffset)
            }
        }
        LaunchedEffect(parcelableTreeAdapterState.value) {
            updateParcelableTreeAdapterState(adapter, parcelableTreeAdapterState)
        }
    }

    @Composable
    fun Item(
        lazyItemScope: LazyItemScope,
        treeItemState: TreeItemState,
        visibility: MutableTransitionState<Boolean>,
        position: Int,
        dragDropListState: DragDropListState,
        keyMapper: (Any) -> TreeNode.Id,
    ) {
        // Animates toward onSurface at 12% alpha when selected and back to transparent when not.
        val backgroundColorState = animateColorAsState(
            if (treeItemState.selected) MaterialTheme.colors.onSurface.copy(alpha = 0.12f) else Color.Transparent
        )

        // the dragged row follows the finger, above the rows it passes
        val modifier = dragDropListState.initiallyDraggedElement
            ?.takeIf { keyMapper(it.key) == treeItemState.id }
            ?.let { draggedElement ->
                Modifier.zIndex(1f).graphicsLayer {
                    // Starting offset plus drag distance, minus where the list now lays this
                    // position out. For example, with offset 100, distance 40 and a current offset
                    // of 100, it gives 40; once the list has moved the row to 140, it gives 0.
                    // When the position isn't laid out, only the drag distance remains.
                    translationY = draggedElement.offset + dragDropListState.draggedDistance -
                            (dragDropListState.lazyListState.getVisibleItemInfoFor(position)?.offset ?: draggedElement.offset)
                }
            }
            ?: with(lazyItemScope) { Modifier.animateItem(fadeInSpec = null) }

        // A fresh wrapper's transition goes from hidden to visible, which animates the row in; a
        // cleared one is already visible.
        AnimatedVisibility(visibility, modifier) {
            ItemAnimatedContent(backgroundColorState, treeItemState, adapter = this@TreeViewAdapter)
        }
    }

    // once a row has composed under its new id, the pair that carried its key over is spent
    private fun Int.onCompose(stateWrapper: StateWrapper) = RemoveEquivalentPairs(this, stateWrapper)()

    // a new row entering composition counts as drawn for the pending clear
    private fun Int.onEnterCompositionTree(stateWrapper: StateWrapper, position: Int) {
        val waiting = clearAnimationState as? ClearAnimationState.Waiting ?: return

        // copy makes a new Waiting, so the assignment is seen by the clear collector. Rows already
        // cleared add nothing.
        if (stateWrapper.notCleared) clearAnimationState = waiting.copy(drawnItems = waiting.drawnItems + position)
    }

    // only the adapter makes one, so only its updates count selection changes
    class Placeholder internal constructor()

    // a row of the adapter's own, not of a tree node
    interface InternalTreeItemState : TreeItemState

    // A row this high stays first in the list, which is drawn that much higher, so rows added at
    // the top show instead of pushing the list down.
    data object FixScrollState : InternalTreeItemState, CrossfadeKey {

        val height = 1.dp

        override val crossfadeKey get() = this

        /**
         * One shared id, so the fix row matches itself on every update and always reuses its
         * wrapper.
         */
        override val id = Id

        override val holderType = HolderType.SCROLL_FIX

        override val selected = false

        @Composable
        override fun Content(modifier: Modifier, onItemAction: (ItemAction) -> Unit) = Spacer(modifier.height(height))

        @Parcelize
        data object Id : TreeNode.Id()
    }

    /**
     * Rows added by an update animate in. Waiting lasts until every visible row is drawn; then the
     * rows still not cleared show without animating when they are scrolled to.
     */
    sealed class ClearAnimationState {

        /**
         * Both sets hold indices into the current wrapper list.
         */
        data class Waiting(val drawnItems: Set<Int>, val newItems: Set<Int>) : ClearAnimationState()

        object Cleared : ClearAnimationState()
    }

    class NotClearedException(message: String) : IllegalStateException(message)

    /**
     * Plain vars, not snapshot state: ClearAnimationCollector changes them in place, and a row
     * shows the change the next time it composes.
     */
    class StateWrapper(
        val treeItemState: TreeItemState,
        var visibility: MutableTransitionState<Boolean>,
        var notCleared: Boolean,
    )

    data class ComposeState(
        val progressVisible: Boolean = false,
        val isScrolledToTop: Boolean = true,
        val parcelableTreeAdapterState: Parcelable? = null,
    )

    data class ScrollPositionIntoViewTrigger(val position: Int, val anchorTop: Float)

    enum class ScrollPositionIntoViewDirection {

        UP, DOWN
    }

    data class ScrollToPositionTrigger(val position: Int)

    @Parcelize
    data class ParcelableTreeAdapterState(val index: Int, val offset: Int) : Parcelable
}

/**
 * Every LazyColumn key here is an AnimationId; any other key throws ClassCastException.
 */
fun listKeyToTreeNodeId(key: Any) = (key as AnimationId).treeNodeId

internal fun ItemCrossfadeContent(adapter: TreeViewAdapter): @Composable (TreeItemState) -> Unit =
    { TreeItemContent(it, adapter) }

/**
 * A function object passed to DisposableEffect that records the row's key among those currently
 * composed.
 */
private class RegisterAnimationKey(
        private val stateWrapper: TreeViewAdapter.StateWrapper,
        private val treeViewAdapterId: Int,
        private val currentKeys: MutableSet<AnimationId>,
        private val stateWrapperIndex: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = with(scope) {
        val animationId = stateWrapper.treeItemState.id.getAnimationId(treeViewAdapterId)

        // A key already present means another composed item holds the same key. That is logged,
        // together with whether the node id appears on either side of this adapter's pairs; that
        // flag is null when the adapter has no pairs.
        if (animationId in currentKeys) {
            val inEquivalents = TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId]
                    ?.let { animationId.treeNodeId in it.flatMap { (from, to) -> listOf(from, to) } }

            MyCrashlytics.log("Possible redraw for position $stateWrapperIndex;\n AnimationId: $animationId;\n Present in equivalent? $inEquivalents")
        }

        currentKeys.add(animationId)
        AnimationIdDisposable(currentKeys, animationId)
    }
}

/**
 * Removes the key when its item leaves composition, so a later item with the same key isn't
 * logged.
 */
private class AnimationIdDisposable(
        private val currentKeys: MutableSet<AnimationId>,
        private val animationId: AnimationId,
) : DisposableEffectResult {

    override fun dispose() {
        currentKeys.remove(animationId)
    }
}

private class RemoveEquivalentPairs(
        private val treeViewAdapterId: Int,
        private val stateWrapper: TreeViewAdapter.StateWrapper,
) : () -> Unit {

    override fun invoke() {
        // Stops when this adapter has no pairs or the row's id is on neither side. For example, {A
        // to A2, B to B2} becomes {B to B2} once row A2 composes.
        val id = TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId]?.let {
            if (stateWrapper.treeItemState.id !in it.keys + it.values) return
            stateWrapper.treeItemState.id
        } ?: return

        // Drops every pair where the id is either side, so a pair goes once either of its nodes has
        // composed.
        TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId] = TreeViewAdapter.equivalentTreeNodeIdPairs[treeViewAdapterId]!!.filterNot { (from, to) -> id == from || id == to }
    }
}

private class ClearAnimationCollector(
    private val adapter: TreeViewAdapter,
    private val dragDropListState: DragDropListState,
    private val stateWrappers: State<List<TreeViewAdapter.StateWrapper>>,
) : FlowCollector<TreeViewAdapter.ClearAnimationState.Waiting> {

    override suspend fun emit(value: TreeViewAdapter.ClearAnimationState.Waiting) {
        // Throws IllegalStateException if the adapter has already been cleared since this value
        // was emitted.
        check(adapter.clearAnimationState is TreeViewAdapter.ClearAnimationState.Waiting)

        val drawnItems = value.drawnItems

        val visibleItems = dragDropListState.lazyListState.layoutInfo.visibleItemsInfo.map { it.index }
        // Clears only once every visible index has been drawn. For example, visible [0, 1, 2, 3]
        // with drawn {0, 1, 3} leaves 2 and waits; a later Waiting that includes 2 clears.
        if ((visibleItems - drawnItems).isEmpty()) {
            val notCleared = stateWrappers.value.filter { it.notCleared }
            // A Waiting state with no row left to clear throws NotClearedException, listing the
            // three index sets.
            if (notCleared.isEmpty()) {
                val newItems = value.newItems
                throw TreeViewAdapter.NotClearedException("visibleItems: $visibleItems; drawnItems: $drawnItems; newItems: $newItems")
            }

            notCleared.forEach {
                // A transition already at visible, so rows not yet shown appear without animating.
                it.visibility = MutableTransitionState(true)
                it.notCleared = false
            }

            adapter.clearAnimationState = TreeViewAdapter.ClearAnimationState.Cleared
        }
    }
}

/**
 * Passes on only the Waiting values, in upstream order.
 */
private class FilterWaitingFlow(private val upstream: Flow<Any?>) : Flow<TreeViewAdapter.ClearAnimationState.Waiting> {

    override suspend fun collect(collector: FlowCollector<TreeViewAdapter.ClearAnimationState.Waiting>) = upstream.collect {
        if (it is TreeViewAdapter.ClearAnimationState.Waiting) collector.emit(it)
    }
}
