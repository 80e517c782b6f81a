/*
 * Holds typed references to the views of the find-friend screen so callers need no findViewById
 * calls. Either inflate overload builds the view tree and passes it to bind. bind looks up four
 * required children by id, uses the CoordinatorLayout root itself for the fifth field, and hands
 * everything to the private constructor. If any child is absent it throws an exception naming that
 * id, so a returned binding never holds a null view.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class ActivityFindFriendBinding implements ViewBinding {
  /**
   * Exposed through getRoot; it is the same object as findFriendRoot, because bind passes the cast
   * root for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EditText findFriendEmail;

  @NonNull
  public final LinearLayout findFriendProgress;

  @NonNull
  public final RecyclerView findFriendRecycler;

  @NonNull
  public final CoordinatorLayout findFriendRoot;

  @NonNull
  public final Toolbar findFriendToolbar;

  /**
   * Private, so bind is the only path that creates an instance, and every argument has passed its
   * null check first.
   */
  private ActivityFindFriendBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EditText findFriendEmail, @NonNull LinearLayout findFriendProgress,
      @NonNull RecyclerView findFriendRecycler, @NonNull CoordinatorLayout findFriendRoot,
      @NonNull Toolbar findFriendToolbar) {
    this.rootView = rootView;
    this.findFriendEmail = findFriendEmail;
    this.findFriendProgress = findFriendProgress;
    this.findFriendRecycler = findFriendRecycler;
    this.findFriendRoot = findFriendRoot;
    this.findFriendToolbar = findFriendToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFindFriendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFindFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false, so the parent only supplies layout parameters for the new root.
    // Attaching is done by hand next, so the parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_find_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFindFriendBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this block leaves id holding the first
    // child not found, in the order checked here.
    missingId: {
      id = R.id.findFriendEmail;
      EditText findFriendEmail = ViewBindings.findChildViewById(rootView, id);
      if (findFriendEmail == null) {
        break missingId;
      }

      id = R.id.findFriendProgress;
      LinearLayout findFriendProgress = ViewBindings.findChildViewById(rootView, id);
      if (findFriendProgress == null) {
        break missingId;
      }

      id = R.id.findFriendRecycler;
      RecyclerView findFriendRecycler = ViewBindings.findChildViewById(rootView, id);
      if (findFriendRecycler == null) {
        break missingId;
      }

      // Filled from the root with no lookup; the cast throws ClassCastException if the layout root
      // is not a CoordinatorLayout.
      CoordinatorLayout findFriendRoot = (CoordinatorLayout) rootView;

      id = R.id.findFriendToolbar;
      Toolbar findFriendToolbar = ViewBindings.findChildViewById(rootView, id);
      if (findFriendToolbar == null) {
        break missingId;
      }

      return new ActivityFindFriendBinding((CoordinatorLayout) rootView, findFriendEmail,
          findFriendProgress, findFriendRecycler, findFriendRoot, findFriendToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
