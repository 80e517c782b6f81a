package com.dalrolin.checkme.domainmodel

/**
 * Whether list rows show the project of their instance.
 */
enum class ProjectInfoMode {
    Show, Hide
}
