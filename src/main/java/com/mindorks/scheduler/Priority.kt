/*
 * Lists priority levels; their declared order sets each ordinal, from LOW first to IMMEDIATE last.
 */
package com.mindorks.scheduler

enum class Priority {
    LOW, MEDIUM, DB_NOTES, DB_LATER_INSTANCES, FIRST_READ, DB_NOTIFICATION_STORAGE, DB_TASKS, DB, EDIT_SCREEN, HIGH, IMMEDIATE
}
