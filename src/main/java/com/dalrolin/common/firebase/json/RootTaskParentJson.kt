package com.dalrolin.common.firebase.json

interface RootTaskParentJson {

    /**
     * Values are nullable Booleans and the whole map may be null, so readers must handle absent
     * keys, null entries and a missing map.
     */
    val rootTaskIds: MutableMap<String, Boolean?>?
}
