package com.dalrolin.common.firebase.json.projects.ordinals

import kotlinx.serialization.Serializable

@Serializable
class ProjectOrdinalInstanceEntryJson
