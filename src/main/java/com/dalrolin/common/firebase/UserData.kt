package com.dalrolin.common.firebase

import com.dalrolin.common.utils.UserKey
import android.util.Base64

/**
 * Deterministic: one email always maps to one key.
 */
object UserData {

    /**
     * A user's key is the email in URL-safe Base64, which has none of the characters a database
     * path refuses.
     */
    fun getKey(email: String) = UserKey(Base64.encodeToString(email.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
}
