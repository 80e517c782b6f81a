/*
 * Adapts a ThumbnailModelNode into row state and draws its optional image as a small circular
 * thumbnail. The state getter re-reads the node's thumbnail on every access. Content turns that
 * ImageState into an image-loader model, bridges it from Rx to a Flow, collects it as Compose
 * state, and passes the result to Coil's AsyncImage.
 */
package com.dalrolin.checkme.gui.tree.delegates.thumbnail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.dalrolin.checkme.domainmodel.toImageLoader
import com.dalrolin.checkme.gui.tree.NodeDelegate
import com.dalrolin.common.firebase.models.ImageState

import kotlinx.coroutines.rx3.asFlow

class ThumbnailDelegate(private val modelNode: ThumbnailModelNode) : NodeDelegate {

    companion object {

        @Composable
        fun Content(modifier: Modifier, state: State) {
            // A null thumbnail draws nothing, so the row gets no image and takes no space for one.
            state.thumbnail?.let {
                // The collected value starts as null until the Rx source emits, so AsyncImage
                // first receives a null model.
                val uri by it.toImageLoader().model.toObservable().asFlow().collectAsState(null)

                AsyncImage(
                    model = uri,
                    contentDescription = "",
                    modifier = modifier.size(width = 36.dp, height = 51.dp)
                        .padding(top = 8.dp, bottom = 7.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }

    override val state get() = State(modelNode.thumbnail)

    data class State(val thumbnail: ImageState?)
}
