/*
 * Inflates or wraps the row_friend layout, a LinearLayout holding an email text, an image and a
 * name text, and keeps those three views as final fields for a caller to fill. Either inflate
 * overload builds the view tree and passes its root to bind, which resolves the children in the
 * order friendEmail, friendImage, friendName and stops at the first one absent.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class RowFriendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView friendEmail;

  @NonNull
  public final ImageView friendImage;

  @NonNull
  public final TextView friendName;

  private RowFriendBinding(@NonNull LinearLayout rootView, @NonNull TextView friendEmail,
      @NonNull ImageView friendImage, @NonNull TextView friendName) {
    this.rootView = rootView;
    this.friendEmail = friendEmail;
    this.friendImage = friendImage;
    this.friendName = friendName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the row take layout params from that
    // parent; through the one-argument overload the parent is null, so the row gets no such params
    // and is left unattached.
    View root = inflater.inflate(R.layout.row_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFriendBinding bind(@NonNull View rootView) {
    int id;
    // On a missing child, control leaves the block with id set to that child's ID; for example, a
    // layout lacking friendImage throws with the name of friendImage even if friendName is also
    // absent, because friendName is never searched.
    missingId: {
      id = R.id.friendEmail;
      TextView friendEmail = ViewBindings.findChildViewById(rootView, id);
      if (friendEmail == null) {
        break missingId;
      }

      id = R.id.friendImage;
      ImageView friendImage = ViewBindings.findChildViewById(rootView, id);
      if (friendImage == null) {
        break missingId;
      }

      id = R.id.friendName;
      TextView friendName = ViewBindings.findChildViewById(rootView, id);
      if (friendName == null) {
        break missingId;
      }

      // findChildViewById searches beneath the root, so these IDs must sit on descendants, not on
      // the root LinearLayout itself, which is only cast.
      return new RowFriendBinding((LinearLayout) rootView, friendEmail, friendImage, friendName);
    }
    // The thrown text is the fixed prefix joined to the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
