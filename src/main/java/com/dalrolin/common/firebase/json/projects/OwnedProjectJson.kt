/*
 * Requires owned projects to make ordinal and startTimeOffset writable properties.
 */
package com.dalrolin.common.firebase.json.projects

interface OwnedProjectJson : ProjectJson {

    override var ordinal: String?
    override var startTimeOffset: Double?
}
