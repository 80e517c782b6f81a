/*
 * Holds the current user's root record, writing photo URL and token below "<key>/userData" and
 * keeping custom time records keyed by customTimeKey. Stored custom times are wrapped as not new
 * when the record is built, while newCustomTimeRecord adds new ones to both the JSON and the map.
 */
package com.dalrolin.common.firebase.records.users

import com.dalrolin.common.VersionInfo
import com.dalrolin.common.domain.DeviceDbInfo
import com.dalrolin.common.firebase.DatabaseWrapper
import com.dalrolin.common.firebase.MyUserProperties
import com.dalrolin.common.firebase.json.users.UserCustomTimeJson
import com.dalrolin.common.firebase.json.users.UserWrapper
import com.dalrolin.common.firebase.records.RemoteRecord
import com.dalrolin.common.firebase.records.customtime.MyCustomTimeRecord
import com.dalrolin.common.utils.CustomTimeId
import com.dalrolin.common.utils.UserKey

class MyUserRecord(
        private val databaseWrapper: DatabaseWrapper,
        isNew: Boolean,
        createObject: UserWrapper,
        private val userKey: UserKey,
) : RootUserRecord(databaseWrapper, isNew, createObject, userKey), MyUserProperties {

    /**
     * Commits under the userData subpath rather than the record's own key.
     */
    override var photoUrl by RemoteRecord.Committer(userJson::photoUrl, "$key/userData")

    /**
     * Token writes go through this record's addValue with the same userData path.
     */
    private val tokenDelegate = TokenDelegate("$key/userData", userJson, ::addValue)

    override fun setToken(deviceDbInfo: DeviceDbInfo, versionInfo: VersionInfo) =
            tokenDelegate.setToken(deviceDbInfo, versionInfo)

    /**
     * associateBy keeps the last record when two share a customTimeKey.
     */
    val customTimeRecords = createObject.customTimes
            .map { (id, customTimeJson) -> MyCustomTimeRecord(CustomTimeId(id), this, customTimeJson, false) }
            .associateBy { it.customTimeKey }
            .toMutableMap()

    /**
     * Reflects the live map, so records added later appear here too.
     */
    override val children get() = customTimeRecords.values

    // a new user record writes its custom times with it
    fun newCustomTimeRecord(customTimeJson: UserCustomTimeJson) =
            MyCustomTimeRecord(databaseWrapper.newRootUserCustomTimeId(userKey), this, customTimeJson, true).also {
                // Storing the JSON too keeps createObject in step with customTimeRecords.
                createObject.customTimes[it.id.value] = customTimeJson
                customTimeRecords[it.customTimeKey] = it
            }
}
