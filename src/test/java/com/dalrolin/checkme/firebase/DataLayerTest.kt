package com.dalrolin.checkme.firebase

import android.os.Looper
import com.dalrolin.checkme.firebase.database.PrivateOwnedProjectDatabaseRead
import com.dalrolin.checkme.firebase.database.UsersDatabaseRead
import com.dalrolin.common.VersionInfo
import com.dalrolin.common.domain.DeviceDbInfo
import com.dalrolin.common.domain.DeviceInfo
import com.dalrolin.common.domain.UserInfo
import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.json.projects.PrivateOwnedProjectJson
import com.dalrolin.common.firebase.json.users.UserJson
import com.dalrolin.common.firebase.json.users.UserWrapper
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.project.PrivateOwnedProjectRecord
import com.dalrolin.common.firebase.records.users.MyUserRecord
import com.dalrolin.common.utils.Ordinal
import com.dalrolin.common.utils.ProjectKey
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    private val rootReference = FirebaseDatabase.getInstance().reference
    private val databaseWrapper = AndroidDatabaseWrapper(rootReference)

    private val projectKey = ProjectKey.Private("project")
    private val projectRecord = PrivateOwnedProjectRecord(true, projectKey, PrivateOwnedProjectJson("owner", 1))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun save(vararg records: Pair<String, RemoteRecord>) {
        val values = mutableMapOf<String, Any?>()
        records.forEach { (root, record) ->
            mutableMapOf<String, Any?>().also(record::getValues).forEach { values["$root/${it.key}"] = it.value }
        }
        rootReference.updateChildren(values)
        idle()
    }

    @Test
    fun recordsAreWrittenReadBackAndTheirChangesSeen() {
        val userInfo = UserInfo("user@example.com", "user", "uid")
        val userRecord = MyUserRecord(databaseWrapper, true, UserWrapper(UserJson(userInfo.email, userInfo.name)), userInfo.key)
        save(DatabaseWrapper.PRIVATE_PROJECTS to projectRecord, DatabaseWrapper.USERS to userRecord)

        val projects = PrivateOwnedProjectDatabaseRead(projectKey).getResult(rootReference).test()
        val users = UsersDatabaseRead().getResult(rootReference).test()
        idle()
        assertEquals(listOf(projectRecord.createObject), projects.values().map { it.value })
        assertEquals(listOf(mapOf(userInfo.key.key to userRecord.createObject)), users.values().map { it.value })

        projectRecord.ordinal = Ordinal.fromJson("2.5")
        userRecord.photoUrl = "photo"
        userRecord.setToken(DeviceDbInfo(DeviceInfo(userInfo, "token"), "device"), VersionInfo(3, 35))
        save(DatabaseWrapper.PRIVATE_PROJECTS to projectRecord, DatabaseWrapper.USERS to userRecord)

        assertEquals("2.5", projects.values().last().value!!.ordinal)
        val userJson = users.values().last().value!!.getValue(userInfo.key.key).userData
        assertEquals("photo", userJson.photoUrl)
        assertEquals(UserJson.DeviceData("token", 3, 35, userJson.deviceDatas.getValue("device").model), userJson.deviceDatas["device"])
    }

    @Test
    fun aCachedValueComesFirstAndTheDatabaseValueOnlyIfItDiffers() {
        save(DatabaseWrapper.PRIVATE_PROJECTS to projectRecord)
        val read = PrivateOwnedProjectDatabaseRead(projectKey)
        read.getResult(rootReference).test().also { idle() }.dispose()

        val equal = read.getResult(rootReference).test()
        assertEquals(listOf("owner"), equal.values().map { it.value!!.ownerName })
        idle()
        assertEquals(1, equal.values().size)
        equal.dispose()

        projectRecord.ownerName = "new owner"
        save(DatabaseWrapper.PRIVATE_PROJECTS to projectRecord)
        val changed = read.getResult(rootReference).test()
        idle()
        assertEquals(listOf("owner", "new owner"), changed.values().map { it.value!!.ownerName })
    }
}
