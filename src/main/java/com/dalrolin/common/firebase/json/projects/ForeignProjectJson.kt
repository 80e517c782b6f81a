/*
 * Joins ProjectJson and Parsable into one type for foreign project records, adding no members of
 * its own.
 */
package com.dalrolin.common.firebase.json.projects

import com.dalrolin.common.firebase.json.Parsable

interface ForeignProjectJson : ProjectJson, Parsable
