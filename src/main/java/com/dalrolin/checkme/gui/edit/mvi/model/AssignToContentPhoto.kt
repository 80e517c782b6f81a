/*
 * Shows the assigned user's photo as a circular image, loaded asynchronously from the photo URL in
 * the user data with the image loader provided by the surrounding composition.
 */
package com.dalrolin.checkme.gui.edit.mvi.model

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.LocalImageLoader
import com.dalrolin.checkme.R
import com.dalrolin.checkme.gui.edit.mvi.EditViewModel

internal class AssignToContentPhoto(
        private val data: EditViewModel.UserData,
) {

    @Composable
    operator fun invoke() {
        AsyncImage(
                model = data.photoUrl,
                contentDescription = "",
                imageLoader = LocalImageLoader.current,
                modifier = Modifier
                        .padding(vertical = 4.dp)
                        .clip(CircleShape),
                placeholder = painterResource(R.drawable.ic_account_circle_black_24dp),
        )
    }
}
