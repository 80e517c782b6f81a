/*
 * Shows the tasks named in its Parameters as a Compose list. Tapping a row starts the copy screen
 * for that one task. onCreate waits for the first non-null DomainFactory, reads each task's name
 * on the domain scheduler, then adds a ComposeView with the rows on the main thread. The
 * subscription lives in createDisposable and is disposed in onDestroy.
 */
package com.dalrolin.checkme.gui.tasks

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.dalrolin.checkme.MyApplication
import com.dalrolin.checkme.databinding.ActivityShowTasksBinding
import com.dalrolin.checkme.domainmodel.DomainFactory
import com.dalrolin.checkme.domainmodel.observeOnDomain
import com.dalrolin.checkme.gui.base.AbstractActivity
import com.dalrolin.checkme.gui.tree.delegates.multiline.MultiLineDelegate
import com.dalrolin.checkme.gui.utils.getCopyTasksIntent
import com.dalrolin.checkme.gui.utils.getParcelableExtraSafe
import com.dalrolin.checkme.utils.filterNotNull
import com.dalrolin.common.utils.TaskKey
import com.google.accompanist.themeadapter.material.MdcTheme
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import kotlinx.parcelize.Parcelize

/**
 * Lists the tasks of its parameters; in copy mode, picking one opens the editor to copy it.
 */
class ShowTasksActivity : AbstractActivity() {

    companion object {

        private const val KEY_PARAMETERS = "parameters"

        /**
         * Built on the application instance, so it needs no Activity. onCreate reads the
         * parameters back under KEY_PARAMETERS.
         */
        fun newIntent(parameters: Parameters) = Intent(MyApplication.instance, ShowTasksActivity::class.java).putExtra(KEY_PARAMETERS, parameters)
    }

    /**
     * Disposing it in onDestroy keeps a name lookup that is still pending from adding a view to a
     * destroyed activity.
     */
    private val createDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityShowTasksBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Throws if the intent has no parameters, so the screen must be started through newIntent.
        val parameters = intent.getParcelableExtraSafe<Parameters>(KEY_PARAMETERS)!!

        // the names are read on the domain thread, the rows drawn on the main one
        DomainFactory.instanceRelay
            .filterNotNull()
            .firstOrError()
            .observeOnDomain()
            .map { domainFactory -> parameters.taskKeys.map { it to domainFactory.getTaskForce(it).name } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tasks ->
                binding.showTasksFragment.addView(ComposeView(this).apply {
                    // The ComposeView is added once, when the names arrive. firstOrError takes
                    // only the first DomainFactory, so later domain changes do not refresh the
                    // list.
                    setContent {
                        MdcTheme {
                            LazyColumn {
                                // Each row is a taskKey and name pair. The click wraps the single
                                // key in a list for getCopyTasksIntent.
                                items(tasks) { (taskKey, name) ->
                                    MultiLineDelegate.Content(
                                        Modifier.fillMaxWidth()
                                            .clickable { startActivity(getCopyTasksIntent(listOf(taskKey))) }
                                            .padding(MultiLineDelegate.paddingValues),
                                        MultiLineDelegate.State(name),
                                    )
                                }
                            }
                        }
                    }
                })
            }
            .addTo(createDisposable)
    }

    /**
     * Disposed before super.onDestroy, so no pending lookup reaches the activity as it is torn
     * down.
     */
    override fun onDestroy() {
        createDisposable.dispose()

        super.onDestroy()
    }

    sealed class Parameters : Parcelable {

        abstract val taskKeys: List<TaskKey>

        @Parcelize
        data class Copy(override val taskKeys: List<TaskKey>) : Parameters()
    }
}
