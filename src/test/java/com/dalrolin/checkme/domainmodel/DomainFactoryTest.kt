/*
 * Checks domain start under Robolectric. The private project is named "Local user", carries the
 * device key, and is stored in the Firebase database. A task created before a restart is read back
 * by a new DomainFactory with its one schedule.
 */
package com.dalrolin.checkme.domainmodel

import android.os.Looper
import com.dalrolin.checkme.firebase.AndroidDatabaseWrapper
import com.dalrolin.checkme.firebase.database.PrivateOwnedProjectDatabaseRead
import com.dalrolin.checkme.viewmodels.NullableWrapper
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DomainFactoryTest {

    @Test
    fun appStartsWithTheLocalUsersPrivateProject() {
        val domainFactory = awaitDomain()

        val privateProject = onDomain { domainFactory.projectsFactory.privateProject }
        assertEquals("Local user", privateProject.name)
        // The private project's key equals the device key.
        assertEquals(domainFactory.deviceDbInfo.key.key, privateProject.projectKey.key)

        val stored = PrivateOwnedProjectDatabaseRead(privateProject.projectKey)
            .getResult(FirebaseDatabase.getInstance().reference)
            .test()
        // Idling the main looper delivers the database read before its values are checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Checks the last value the read emitted.
        assertEquals("Local user", stored.values().last().value!!.ownerName)
    }

    @Test
    fun nextStartReadsTheTasksOfThePrivateProject() {
        val domainFactory = awaitDomain()
        // The task is scheduled for the same time tomorrow.
        createTask("Call Ada", Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) })
        shadowOf(Looper.getMainLooper()).idle()

        // Empties the instance relay, then starts a fresh DomainFactory on the same device info
        // and database reference; the next awaitDomain returns that factory.
        DomainFactory.instanceRelay.accept(NullableWrapper())
        DomainFactory.start(domainFactory.deviceDbInfo, AndroidDatabaseWrapper(FirebaseDatabase.getInstance().reference))
        val restarted = awaitDomain()

        // Exactly the one task comes back, with its one schedule.
        assertEquals(listOf("Call Ada"), onDomain { restarted.rootTasksFactory.tasks.values.map { it.name } })
        assertEquals(1, onDomain { restarted.rootTasksFactory.tasks.values.single().schedules.size })
    }
}
