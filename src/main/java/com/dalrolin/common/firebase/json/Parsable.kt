package com.dalrolin.common.firebase.json

/**
 * Marks the JSON classes that a database snapshot is read into.
 */
interface Parsable
