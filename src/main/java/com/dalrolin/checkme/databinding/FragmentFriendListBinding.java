/*
 * Ties the fragment_friend_list layout to typed fields, so callers reach its empty-state widget,
 * progress indicator and Compose list without repeated lookups. Callers use either inflate
 * overload, which builds the view tree and hands its root to bind. bind can also be called
 * directly on a tree that already exists. It looks up each required child in a fixed order and
 * builds the holder only when all are found; otherwise it throws, naming the first missing id. The
 * root and friendListLayout refer to the same RelativeLayout.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.EmptyTextLayout;

public final class FragmentFriendListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EmptyTextLayout emptyTextLayout;

  /**
   * Not looked up by id: bind assigns the root view itself here, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout friendListLayout;

  @NonNull
  public final CircularProgressIndicator friendListProgress;

  @NonNull
  public final ComposeView friendListRecycler;

  private FragmentFriendListBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyTextLayout emptyTextLayout, @NonNull RelativeLayout friendListLayout,
      @NonNull CircularProgressIndicator friendListProgress,
      @NonNull ComposeView friendListRecycler) {
    this.rootView = rootView;
    this.emptyTextLayout = emptyTextLayout;
    this.friendListLayout = friendListLayout;
    this.friendListProgress = friendListProgress;
    this.friendListRecycler = friendListRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFriendListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFriendListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so inflation can build layout params for it; attaching is done
    // separately below when asked for.
    View root = inflater.inflate(R.layout.fragment_friend_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFriendListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still set to the view that was missing,
    // so the code after it can report that one; a complete set returns from inside.
    missingId: {
      id = R.id.emptyTextLayout;
      EmptyTextLayout emptyTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextLayout == null) {
        break missingId;
      }

      // The root itself, not a child lookup, so this step cannot fail; the cast throws
      // ClassCastException if the layout's root is not a RelativeLayout.
      RelativeLayout friendListLayout = (RelativeLayout) rootView;

      id = R.id.friendListProgress;
      CircularProgressIndicator friendListProgress = ViewBindings.findChildViewById(rootView, id);
      if (friendListProgress == null) {
        break missingId;
      }

      id = R.id.friendListRecycler;
      ComposeView friendListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (friendListRecycler == null) {
        break missingId;
      }

      return new FragmentFriendListBinding((RelativeLayout) rootView, emptyTextLayout,
          friendListLayout, friendListProgress, friendListRecycler);
    }
    // Reached only through a break; getResourceName turns the int id into its package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
