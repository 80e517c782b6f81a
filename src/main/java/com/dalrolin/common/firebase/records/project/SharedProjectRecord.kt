/*
 * What a shared project's record offers beyond a plain project record: its users, ordinals, name
 * and end.
 */
package com.dalrolin.common.firebase.records.project

import com.dalrolin.common.firebase.json.users.UserJson
import com.dalrolin.common.firebase.records.users.ProjectUserRecord
import com.dalrolin.common.utils.UserKey
import firebase.records.ordinal.ProjectOrdinalDelegate

interface SharedProjectRecord {

    companion object {

        /**
         * Builds one record per user JSON, keyed by the record's id; a later duplicate id replaces
         * an earlier one.
         */
        fun <T : ProjectUserRecord> parseUserJsons(users: Map<String, UserJson>, newUserRecord: (UserJson) -> T) =
                users.values.map(newUserRecord).associateBy { it.id }
    }

    val userRecords: Map<UserKey, ProjectUserRecord>

    val ordinalDelegate: ProjectOrdinalDelegate

    val name: String

    val endTime: Long?

    val endTimeOffset: Double?
}
