/*
 * An optional thumbnail source for tree nodes; nodes that don't override it show no image.
 */
package com.dalrolin.checkme.gui.tree.delegates.thumbnail

import com.dalrolin.common.firebase.models.ImageState

interface ThumbnailModelNode {

    val thumbnail: ImageState?
        get() = null
}
