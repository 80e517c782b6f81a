/*
 * Gives private project records an owner name.
 */
package com.dalrolin.common.firebase.records.project

interface PrivateProjectRecord {

    val ownerName: String
}
