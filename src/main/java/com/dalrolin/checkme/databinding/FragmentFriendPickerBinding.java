/*
 * Binds the fragment_friend_picker layout's progress indicator and RecyclerView to typed fields
 * behind a RelativeLayout root. Both inflate overloads build the tree and pass its root to bind.
 * bind looks up the two children in order and throws an exception naming the first one that is
 * absent.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dalrolin.checkme.R;

public final class FragmentFriendPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircularProgressIndicator friendPickerProgress;

  @NonNull
  public final RecyclerView friendPickerRecycler;

  private FragmentFriendPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull CircularProgressIndicator friendPickerProgress,
      @NonNull RecyclerView friendPickerRecycler) {
    this.rootView = rootView;
    this.friendPickerProgress = friendPickerProgress;
    this.friendPickerRecycler = friendPickerRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFriendPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFriendPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params here; attachment happens in the next step.
    View root = inflater.inflate(R.layout.fragment_friend_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFriendPickerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null lookup breaks out with id still naming it; finding both returns early, so falling
    // past the block always means a view was missing.
    missingId: {
      id = R.id.friendPickerProgress;
      CircularProgressIndicator friendPickerProgress = ViewBindings.findChildViewById(rootView, id);
      if (friendPickerProgress == null) {
        break missingId;
      }

      id = R.id.friendPickerRecycler;
      RecyclerView friendPickerRecycler = ViewBindings.findChildViewById(rootView, id);
      if (friendPickerRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout.
      return new FragmentFriendPickerBinding((RelativeLayout) rootView, friendPickerProgress,
          friendPickerRecycler);
    }
    // Converts the numeric id to its resource name, so the exception text names the view, for
    // example friendPickerRecycler, rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
