package com.dalrolin.checkme.gui.edit.mvi

import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.ScheduleData
import com.dalrolin.common.utils.ScheduleDataChild
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.common.utils.UserKey

sealed interface DialogState {

    interface SaveDelegateProvider {

        val saveDelegate: Delegate

        /**
         * Combines every piece of state a save needs, plus an image state that must already be
         * Loaded.
         */
        interface Delegate : NameNote, Join, Common, Parent {

            val editImageState: EditImageState.Loaded
        }

        interface NameNote {

            val finalName: String

            val noteText: String
        }

        interface Join {

            val joinAllInstances: Boolean

            val preserveProjects: Boolean

            companion object {

                // Placeholder whose values must never be read.
                val illegal = object : Join {

                    // Typed Nothing, so any read throws IllegalStateException instead of returning
                    // a value; use only where callers never read join settings.
                    override val joinAllInstances: Nothing get() = throw IllegalStateException()

                    override val preserveProjects: Nothing get() = throw IllegalStateException()
                }
            }
        }

        sealed interface Parent {

            /**
             * Parent data is resolved against an EditDataProvider, so the result can differ with
             * the data it supplies.
             */
            fun getDialogParentState(editDataProvider: EditDataProvider): State

            sealed interface State {

                /**
                 * A null projectKey means no project was chosen for a parentless task.
                 */
                class NoTask(val projectKey: ProjectKey<*>?) : State

                sealed interface HasTask : State {

                    val parent: TaskParent

                    sealed interface TaskParent {

                        data class Task(val taskKey: TaskKey) : TaskParent {

                            override fun requireTask() = this
                        }

                        data class Instance(val instanceKey: InstanceKey) : TaskParent {

                            /**
                             * An Instance parent has no task to return, so callers must only call
                             * this when the parent is known to be a Task.
                             */
                            override fun requireTask(): Nothing = throw IllegalStateException()
                        }

                        /**
                         * Lets callers that need a TaskKey get one without casting, failing fast
                         * on an Instance parent.
                         */
                        fun requireTask(): Task
                    }
                }

                /**
                 * Inherit keeps the parent's project; Override instead carries a projectKey, which
                 * may be null.
                 */
                class Inherit(override val parent: HasTask.TaskParent) : HasTask {

                    constructor(taskKey: TaskKey) : this(HasTask.TaskParent.Task(taskKey))
                }

                class Override(override val parent: HasTask.TaskParent, val projectKey: ProjectKey<*>?) : HasTask {

                    constructor(taskKey: TaskKey, key: ProjectKey<*>?) : this(HasTask.TaskParent.Task(taskKey), key)
                }
            }
        }

        interface Common {

            val assignedTo: Set<UserKey>
            val note: Boolean
            val notChildSchedules: List<ScheduleData>
            val childSchedules: List<ScheduleDataChild>
        }
    }
}
