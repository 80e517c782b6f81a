/*
 * Reads the whole users node, ordered by key, as a map from user key to UserWrapper.
 */
package com.dalrolin.checkme.firebase.database

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.Query
import com.dalrolin.common.firebase.json.users.UserWrapper

class UsersDatabaseRead : IndicatorDatabaseRead<Map<String, UserWrapper>>() {

    /**
     * The anonymous subclass keeps the Map's type arguments available at runtime for Firebase's
     * deserializer.
     */
    override val genericTypeIndicator = object : GenericTypeIndicator<Map<String, UserWrapper>>() {}

    override val description = "users"

    override fun DatabaseReference.getQuery(): Query = child("users").orderByKey()

    /**
     * Reuses the keys and deep-copies each UserWrapper.
     */
    override fun deepCopy(value: Map<String, UserWrapper>) = value.mapValues { it.value.deepCopy() }
}
