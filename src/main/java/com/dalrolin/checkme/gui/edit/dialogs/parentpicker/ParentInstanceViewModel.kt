/*
 * Loads, for the parent instance picker, the reminders a task can be put under. start pushes new
 * parameters into the delegate's relay. The delegate is started as soon as the view model is
 * built, and it makes the domain listener fetch getParentInstancePickerData with the latest
 * parameters. Each fetch becomes a Data of entries and showLoader. onCleared disposes the
 * delegate.
 */
package com.dalrolin.checkme.gui.edit.dialogs.parentpicker

import com.dalrolin.checkme.domainmodel.extensions.getParentInstancePickerData
import com.dalrolin.checkme.viewmodels.DomainData
import com.dalrolin.checkme.viewmodels.DomainListener
import com.dalrolin.checkme.viewmodels.DomainViewModel
import com.dalrolin.checkme.viewmodels.ObservableDomainViewModel
import com.dalrolin.common.criteria.SearchCriteria
import com.dalrolin.common.time.DateTimePair
import com.dalrolin.common.time.TimeStamp
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.TaskKey

/**
 * The reminders a task can be added to, a page at a time, for the parent instance picker.
 */
class ParentInstanceViewModel : DomainViewModel<ParentInstanceViewModel.Data>() {

    override val domainListener: DomainListener<Data> = object : DomainListener<Data>() {

        override val domainResultFetcher = DomainListener.DomainResultFetcher.DomainFactoryData { domainFactory ->
            delegate.parameters.run {
                domainFactory.getParentInstancePickerData(searchCriteria, page, excludedTaskKeys)
            }
        }
    }

    /**
     * Declared after domainListener because it is built from it at construction; the fetcher reads
     * delegate.parameters only when a fetch runs, by which time delegate exists.
     */
    private val delegate = ObservableDomainViewModel.Delegate<Parameters>(domainListener).apply { start() }

    fun start(searchCriteria: SearchCriteria, page: Int, excludedTaskKeys: Set<TaskKey>) =
        delegate.parametersRelay.accept(Parameters(searchCriteria, page, excludedTaskKeys))

    override fun onCleared() = delegate.dispose()

    private data class Parameters(
        val searchCriteria: SearchCriteria,
        val page: Int,
        val excludedTaskKeys: Set<TaskKey>,
    ) : ObservableDomainViewModel.Parameters

    // showLoader: there are more reminders than the pages fetched so far
    data class Data(val instanceEntryDatas: List<InstanceEntryData>, val showLoader: Boolean) : DomainData()

    data class InstanceEntryData(
        override val name: String,
        override val childEntryDatas: Collection<ParentPickerFragment.EntryData>,
        override val entryKey: InstanceKey,
        override val details: String?,
        override val note: String?,
        override val project: String?,
        override val sortKey: SortKey,
        val instanceTimeStamp: TimeStamp,
        val instanceKey: InstanceKey,
        override val matchesSearch: Boolean,
        val instanceDateTimePair: DateTimePair,
        val weight: Double,
    ) : ParentPickerFragment.EntryData {

        /**
         * Every reminder row can be picked, unlike rows that only group others.
         */
        override val selectable = true
    }

    data class SortKey(val weight: Double, val timeStamp: TimeStamp, val ordinal: Ordinal) : ParentPickerFragment.SortKey {

        /**
         * check throws IllegalStateException when the other key is from another kind of entry.
         * With equal weights the arguments are swapped, so for reminders at 9:00 and 10:00 the
         * 9:00 one compares greater and lists first.
         */
        override fun compareTo(other: ParentPickerFragment.SortKey): Int {
            check(other is SortKey)

            // the picker puts the greater key first: the most used, then the nearest in time
            return weight.compareTo(other.weight).takeIf { it != 0 } ?: compareValuesBy(other, this, { it.timeStamp }, { it.ordinal })
        }
    }
}
