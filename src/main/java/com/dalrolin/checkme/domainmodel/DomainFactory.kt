/*
 * Loads one user's data from the database into a DomainFactory, publishes it as the app's domain
 * and saves the changes made to it. start chains the reads: the user and private project together,
 * then each shared project the user lists, then the tasks, level by level from the projects' root
 * task ids. After that the factory is built on the domain thread and put into instanceRelay. Later
 * changes go through updateDomain, which runs a DomainUpdate, writes the changed record values
 * under each database root, refreshes HasInstancesStore and tells DomainListenerManager. The reads
 * stay open inside the Disposable that start returns.
 */
package com.dalrolin.checkme.domainmodel

import com.dalrolin.checkme.MyCrashlytics
import com.dalrolin.checkme.domainmodel.update.AndroidDomainUpdater
import com.dalrolin.checkme.domainmodel.update.DomainUpdate
import com.dalrolin.checkme.domainmodel.updates.FixStuffDomainUpdate
import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper
import com.dalrolin.checkme.firebase.factories.MyUserFactory
import com.dalrolin.checkme.firebase.factories.ProjectsFactory
import com.dalrolin.checkme.firebase.factories.RootTasksFactory
import com.dalrolin.checkme.firebase.snapshot.Snapshot
import com.dalrolin.checkme.ticks.Ticker
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.dalrolin.common.domain.DeviceDbInfo
import com.dalrolin.common.domain.TopLevelInstanceFetcher
import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.DomainThreadChecker
import com.dalrolin.common.firebase.json.tasks.TaskJson
import com.dalrolin.common.firebase.models.Instance
import com.dalrolin.common.firebase.models.project.PrivateOwnedProject
import com.dalrolin.common.firebase.models.project.SharedOwnedProject
import com.dalrolin.common.firebase.models.search.SearchContext
import com.dalrolin.common.firebase.models.users.MyUser
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.project.PrivateOwnedProjectRecord
import com.dalrolin.common.firebase.records.project.SharedOwnedProjectRecord
import com.dalrolin.common.firebase.records.users.MyUserRecord
import com.dalrolin.common.time.ExactTimeStamp
import com.dalrolin.common.time.Time
import com.dalrolin.common.utils.InstanceInfo
import com.dalrolin.common.utils.InstanceKey
import com.dalrolin.common.utils.ProjectKey
import com.dalrolin.common.utils.TaskKey
import com.dalrolin.checkme.firebase.database.DatabaseRead
import com.dalrolin.checkme.firebase.database.PrivateOwnedProjectDatabaseRead
import com.dalrolin.checkme.firebase.database.SharedOwnedProjectDatabaseRead
import com.dalrolin.checkme.firebase.database.TaskDatabaseRead
import com.dalrolin.checkme.firebase.database.TaskPriorityMapper
import com.dalrolin.checkme.firebase.database.UserDatabaseRead
import com.dalrolin.checkme.utils.zipSingle
import com.dalrolin.common.firebase.json.projects.PrivateOwnedProjectJson
import com.dalrolin.common.firebase.json.users.UserJson
import com.dalrolin.common.firebase.json.users.UserWrapper
import com.jakewharton.rxrelay3.BehaviorRelay
import com.mindorks.scheduler.Priority
import io.paperdb.Paper
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.kotlin.Singles

/**
 * The signed-in user's domain: their user record, private and shared projects and the tasks they
 * load. It is read and changed on the domain thread only, through domain updates, which save what
 * changed.
 */
class DomainFactory(
    val deviceDbInfo: DeviceDbInfo,
    private val databaseWrapper: AndroidDatabaseWrapper,
    private val myUserRecord: MyUserRecord,
    private val privateProjectRecord: PrivateOwnedProjectRecord,
    private val sharedProjectRecords: List<SharedOwnedProjectRecord>,
    taskJsons: Map<TaskKey, TaskJson>,
) {

    companion object {

        private const val KEY_NOTIFIED = "notified"

        /**
         * Holds an empty wrapper until start publishes a domain, and again after each auth change.
         */
        val instanceRelay = BehaviorRelay.createDefault(NullableWrapper<DomainFactory>())

        /**
         * Throws a NullPointerException while the relay holds an empty wrapper.
         */
        val instance get() = instanceRelay.value!!.value!!

        val isSaved = BehaviorRelay.createDefault(false)

        // a task that had instances at the last save is read before the others
        private val taskPriorityMapper = object : TaskPriorityMapper {

            override fun getDatabaseReadPriority(taskDatabaseRead: TaskDatabaseRead) =
                when (val taskPriority = taskDatabaseRead.taskPriority) {
                    // Unknown, meaning no stored list was read, gives every task DB_TASKS, the
                    // same priority as a task that had instances.
                    HasInstancesStore.TaskPriority.Unknown -> Priority.DB_TASKS
                    is HasInstancesStore.TaskPriority.Final -> if (taskPriority.hasInstances) Priority.DB_TASKS else Priority.DB_NOTES
                }
        }

        /**
         * Reads the user, their private project, the shared projects the user's record lists and
         * every task they lead to, then publishes the domain made of them; a user or private
         * project not yet in the database is created.
         */
        fun start(deviceDbInfo: DeviceDbInfo, databaseWrapper: AndroidDatabaseWrapper): Disposable {
            // The private project's key is the user key's string, so each user has one private
            // project.
            val projectKey = ProjectKey.Private(deviceDbInfo.key.key)
            // Collects every read's connection and the final subscription. It is returned, so
            // disposing it ends all of them.
            val readDisposable = CompositeDisposable()

            // The reads stay open, so that the copies they keep on the device follow the database
            // and a later start's first value is the current one.
            fun <T : Any> DatabaseRead<T>.readFirst() = getResult(databaseWrapper.rootReference)
                .replay(1)
                .autoConnect(1) { readDisposable += it }
                .firstOrError()

            // The user and the private project are read together. The shared projects come from
            // the keys of the user's projects map, and one whose snapshot has no value is dropped
            // by mapNotNull. The tasks then start from the root task ids of the private project
            // and of each shared project.
            return Singles.zip(
                UserDatabaseRead(deviceDbInfo.key).readFirst(),
                PrivateOwnedProjectDatabaseRead(projectKey).readFirst(),
            )
                .flatMap { (userSnapshot, projectSnapshot) ->
                    zipSingle(
                        userSnapshot.value?.projects?.keys.orEmpty().map { key ->
                            SharedOwnedProjectDatabaseRead(ProjectKey.Shared(key)).readFirst()
                                .map { NullableWrapper(it.value?.let { jsonWrapper -> ProjectKey.Shared(key) to jsonWrapper }) }
                        }
                    ).map { Triple(userSnapshot, projectSnapshot, it.mapNotNull { it.value }) }
                }
                .flatMap { (userSnapshot, projectSnapshot, sharedProjects) ->
                    readTasks(
                        { it.readFirst() },
                        mapOf(),
                        (listOfNotNull(projectSnapshot.value) + sharedProjects.map { it.second.projectJson })
                            .flatMap { it.rootTaskIds.keys }
                            .map(::TaskKey)
                            .toSet(),
                    )
                        .observeOnDomain()
                        .map { taskJsons ->
                            val now = ExactTimeStamp.Local.now

                            // A record made from a null snapshot is flagged as new. A missing user
                            // gets a UserJson from the device's email, name and uid. A missing
                            // private project gets one named after the user, with this moment's
                            // time and offset. The save in init writes them.
                            DomainFactory(
                                deviceDbInfo,
                                databaseWrapper,
                                MyUserRecord(
                                    databaseWrapper,
                                    userSnapshot.value == null,
                                    userSnapshot.value ?: UserWrapper(
                                        UserJson(deviceDbInfo.email, deviceDbInfo.name, uid = deviceDbInfo.userInfo.uid)
                                    ),
                                    deviceDbInfo.key,
                                ),
                                PrivateOwnedProjectRecord(
                                    projectSnapshot.value == null,
                                    projectKey,
                                    projectSnapshot.value
                                        ?: PrivateOwnedProjectJson(deviceDbInfo.name, now.long, now.toOffset().offset),
                                ),
                                sharedProjects.map { (projectKey, jsonWrapper) ->
                                    SharedOwnedProjectRecord(projectKey, jsonWrapper, databaseWrapper)
                                },
                                taskJsons,
                            )
                        }
                }
                .subscribe { domainFactory ->
                    instanceRelay.accept(NullableWrapper(domainFactory))
                    // Runs after publishing and outside updateDomain, so the images of the first
                    // load get their URLs too.
                    domainFactory.fixDownloadUrls()
                }
                .addTo(readDisposable)
                .let { readDisposable }
        }

        // reads the tasks not read yet, then those they lead to, until none is left
        private fun readTasks(
            readFirst: (TaskDatabaseRead) -> Single<Snapshot<TaskJson>>,
            taskJsons: Map<TaskKey, TaskJson>,
            taskKeys: Set<TaskKey>,
        ): Single<Map<TaskKey, TaskJson>> {
            // Only keys not yet read are asked for, which ends the recursion. Example: the first
            // call has no jsons and keys {A, B}; A's childTaskIds hold C, so the next call reads
            // {C}; C lists A as its parent, so the call after that finds nothing new and returns
            // the map. A key whose snapshot has no value is left out of the map.
            val newTaskKeys = taskKeys - taskJsons.keys
            if (newTaskKeys.isEmpty()) return Single.just(taskJsons)

            return zipSingle(
                newTaskKeys.map { taskKey ->
                    val taskDatabaseRead = TaskDatabaseRead(taskKey)

                    // Each read moves to the domain thread with the priority that
                    // taskPriorityMapper gives it, so the jsons are gathered there.
                    readFirst(taskDatabaseRead).observeOnDomain(taskDatabaseRead.getPriority(taskPriorityMapper))
                        .map { NullableWrapper(it.value?.let { taskJson -> taskKey to taskJson }) }
                }
            ).flatMap { pairs ->
                val allTaskJsons = taskJsons + pairs.mapNotNull { it.value }

                // A task leads to its root tasks, its children, the parents in its hierarchies and
                // the tasks of its instances' parents.
                val dependencyTaskKeys = allTaskJsons.values.flatMap { taskJson ->
                    taskJson.rootTaskIds.keys +
                            taskJson.childTaskIds.keys +
                            taskJson.taskHierarchies.values.map { it.parentTaskId } +
                            taskJson.instances.values.mapNotNull { it.parentJson?.taskId }
                }

                readTasks(readFirst, allTaskJsons, dependencyTaskKeys.map(::TaskKey).toSet())
            }
        }
    }

    /**
     * Fields are set in declaration order. myUserFactory comes first because rootTasksFactory
     * reads its custom times. rootTasksFactory's project lambda reads projectsFactory only when it
     * is called, since projectsFactory is set after it and needs rootTasksFactory itself.
     */
    val myUserFactory = MyUserFactory(MyUser(myUserRecord))

    val rootTasksFactory: RootTasksFactory =
        RootTasksFactory(databaseWrapper, { projectsFactory.getProjectForce(it) }, myUserFactory.user.customTimes::getValue)

    val projectsFactory: ProjectsFactory = ProjectsFactory(
        PrivateOwnedProject(privateProjectRecord, rootTasksFactory),
        sharedProjectRecords.associate { it.projectKey to SharedOwnedProject(it, rootTasksFactory) },
    )

    // every task the projects list is read before the domain starts
    val isWaitingForTasks = BehaviorRelay.createDefault(false)

    val fixStuffStateManager = FixStuffDomainUpdate.StateManager()

    // once every task has what it depends on, the fixes and the relevance pass run by themselves,
    // while this is the app's domain
    init {
        // On each delayObservable value, the fix update is performed only when the state manager
        // allows it and every loaded task has its dependencies loaded. The subscription ends once
        // the fixes are done or another domain replaces this one in instanceRelay.
        FixStuffDomainUpdate.delayObservable
            .takeWhile { !fixStuffStateManager.isDone && instanceRelay.value!!.value === this }
            .filter { fixStuffStateManager.canEnqueue(this) && rootTasksFactory.tasks.values.all { it.dependenciesLoaded } }
            .subscribe { FixStuffDomainUpdate(this, fixStuffStateManager, "DomainFactory").perform(AndroidDomainUpdater).subscribe() }
    }

    // the signed-in user's custom times
    val currentRemoteCustomTimes: Collection<Time.Custom> get() = myUserFactory.user.customTimes.values

    private val notifiedBook = Paper.book("notifiedInstances")

    /**
     * Read once from the Paper book when the domain is built; an empty set when nothing is stored.
     */
    private val notifiedInstanceKeys = notifiedBook.read(KEY_NOTIFIED, setOf<InstanceKey>())!!.toMutableSet()

    // whether an instance's notification was shown, kept on the device
    val shownFactory = object : Instance.ShownFactory {

        override fun setNotified(instanceKey: InstanceKey, notified: Boolean) {
            if (notified) notifiedInstanceKeys += instanceKey else notifiedInstanceKeys -= instanceKey

            // The whole set is written on each change, as a copy.
            notifiedBook.write(KEY_NOTIFIED, notifiedInstanceKeys.toSet())
        }
    }

    init {
        // The tasks are added before the save, so their records are part of it. This block runs
        // after the fields above and before domainDisposable and downloadUrlFixer are set, so
        // nothing here may reach those two.
        taskJsons.forEach { (taskKey, taskJson) -> rootTasksFactory.addTask(taskKey, taskJson) }

        // a new user or project is written at once
        save(SaveParams(DomainListenerManager.NotificationType.All))
    }

    private val domainDisposable = CompositeDisposable()

    private val downloadUrlFixer = DownloadUrlFixer(domainDisposable)

    // remote images without a download URL get it from storage, once the tasks load and after each update
    private fun fixDownloadUrls() = downloadUrlFixer.fixTasks(rootTasksFactory.tasks.values.toList())

    /**
     * Kept in memory only, so a new domain starts with it off.
     */
    var debugModeEnabled = false
        private set

    fun setDebugMode(debugMode: Boolean) {
        debugModeEnabled = debugMode
    }

    fun isNotified(instanceKey: InstanceKey) = instanceKey in notifiedInstanceKeys

    fun getTaskIfPresent(taskKey: TaskKey) = rootTasksFactory.getTaskIfPresent(taskKey)

    /**
     * Throws NoSuchElementException for a task that is not loaded, unlike getTaskIfPresent.
     */
    fun getTaskForce(taskKey: TaskKey) = rootTasksFactory.tasks.getValue(taskKey)

    fun getInstance(instanceKey: InstanceKey) = rootTasksFactory.getInstance(instanceKey)

    /**
     * A new fetcher is built on each call, and it reads the current projects through the lambda.
     */
    fun getRootInstances(
        startExactTimeStamp: ExactTimeStamp.Offset?,
        endExactTimeStamp: ExactTimeStamp.Offset?,
        now: ExactTimeStamp.Local,
        comparator: Comparator<InstanceInfo>,
        searchContext: SearchContext,
        excludedTaskKeys: Set<TaskKey> = emptySet(),
    ) = TopLevelInstanceFetcher(rootTasksFactory) { projectsFactory.projects }.getRootInstances(
        TopLevelInstanceFetcher.Parameters(startExactTimeStamp, endExactTimeStamp, comparator, searchContext, excludedTaskKeys = excludedTaskKeys),
        now,
    )

    /**
     * The steps run in a fixed order. The action changes the models, save writes what changed and
     * tells the listeners, the download URLs are fixed for any new image, and the notifications
     * are updated last when the result asks for it. DomainThreadChecker checks that this runs on
     * the domain thread.
     */
    fun <T : Any> updateDomain(domainUpdate: DomainUpdate<T>): T {
        MyCrashlytics.log("DomainFactory.updateDomain: ${domainUpdate.name}")
        DomainThreadChecker.instance.requireDomainThread()

        // One time serves both the action and the notification update, so both see the same
        // moment.
        val now = ExactTimeStamp.Local.now

        val result = domainUpdate.doAction(this, now)

        save(result.params.saveParams)
        fixDownloadUrls()

        if (result.params.notify) Ticker.updateNotifications(this, now)

        return result.data
    }

    /**
     * Writes what changed in the records, each kind under its root, and tells the listeners.
     */
    private fun save(saveParams: SaveParams) {
        // Each root gets one updateChildren call, carrying the values its records put into one
        // map; a root whose records add nothing is not written.
        val saved = listOf(
            DatabaseWrapper.USERS to listOf(myUserRecord),
            DatabaseWrapper.PRIVATE_PROJECTS to listOf(privateProjectRecord),
            DatabaseWrapper.RECORDS to sharedProjectRecords,
            DatabaseWrapper.TASKS to rootTasksFactory.tasks.values.map { it.taskRecord },
        ).map { (path, records: List<RemoteRecord>) ->
            val values = mutableMapOf<String, Any?>()
            records.forEach { it.getValues(values) }

            if (values.isNotEmpty()) databaseWrapper.rootReference.child(path).updateChildren(values)

            // map is eager, so every root is written before any is checked; saved is true if any
            // root was written.
            values.isNotEmpty()
        }.any { it }

        if (saved) {
            // Only tasks that may have root instances are stored, and only when something was
            // written.
            HasInstancesStore.update(rootTasksFactory.tasks.values.filter { it.mayHaveRootInstances() }.map { it.taskKey })
        }

        // Example: an update with no record change and forceSave false tells no listener.
        if (saved || saveParams.forceSave) DomainListenerManager.notify(saveParams.notificationType)
    }

    /**
     * forceSave tells the listeners of the change even when no record changed.
     */
    class SaveParams(val notificationType: DomainListenerManager.NotificationType, val forceSave: Boolean = false)

    class CloudParams(val projectKeys: Collection<ProjectKey<*>>) {

        /**
         * Duplicate keys collapse into one, since they go into a set.
         */
        constructor(vararg projectKeys: ProjectKey<*>) : this(projectKeys.toSet())
    }
}
