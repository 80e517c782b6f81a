/*
 * The project field only private projects store: the owner's name.
 */
package com.dalrolin.common.firebase.json.projects

interface PrivateProjectJson : ProjectJson {

    val ownerName: String
}
