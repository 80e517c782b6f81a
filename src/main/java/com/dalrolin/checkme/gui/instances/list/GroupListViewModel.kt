/*
 * Resolves a copy request against domain data: the first available domain value is read on the
 * domain scheduler, the instance's task is checked for other visible instances, and the result
 * reaches copyInstanceKeyRelay on the main thread. Pending work is disposed when the view model is
 * cleared.
 */
package com.dalrolin.checkme.gui.instances.list

import androidx.lifecycle.ViewModel

import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.observeOnDomain
import com.dalrolin.checkme.utils.filterNotNull
import com.dalrolin.checkme.utils.viewmodelrelays.StateRelay
import com.dalrolin.common.utils.InstanceKey

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo

class GroupListViewModel : ViewModel() {

    val compositeDisposable = CompositeDisposable()

    val copyInstanceKeyRelay = StateRelay<Data>()

    /**
     * firstOrError makes each call emit at most once, so later domain updates never repeat the
     * same copy result.
     */
    fun copy(instanceKey: InstanceKey) {
        DomainFactory.instanceRelay
                .filterNotNull()
                .firstOrError()
                .observeOnDomain()
                .map { Data(instanceKey, it.getInstance(instanceKey).taskHasOtherVisibleInstances()) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(copyInstanceKeyRelay)
                .addTo(compositeDisposable)
    }

    override fun onCleared() = compositeDisposable.clear()

    /**
     * showDialog holds the result of taskHasOtherVisibleInstances for the instance being copied.
     */
    data class Data(val instanceKey: InstanceKey, val showDialog: Boolean)
}
