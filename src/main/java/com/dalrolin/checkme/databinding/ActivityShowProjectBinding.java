/*
 * Gives typed access to the views of the activity_show_project layout under a DrawerLayout root.
 * The toolbar here is an app-specific EditTextAppBarLayout found directly, not an included layout
 * with a nested binding. Both inflate methods delegate to bind, which checks the three required
 * children in order. bind returns an immutable holder or throws with the first absent id.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.EditTextAppBarLayout;

public final class ActivityShowProjectBinding implements ViewBinding {
  /**
   * Must be a DrawerLayout, since bind casts the given root to that type.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout showProjectCoordinator;

  @NonNull
  public final FrameLayout showProjectFrame;

  /**
   * Located as a direct child view and stored as its concrete type. No nested binding wraps it.
   */
  @NonNull
  public final EditTextAppBarLayout showProjectToolbarEditText;

  /**
   * Only bind calls this, after confirming each argument is present.
   */
  private ActivityShowProjectBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout showProjectCoordinator, @NonNull FrameLayout showProjectFrame,
      @NonNull EditTextAppBarLayout showProjectToolbarEditText) {
    this.rootView = rootView;
    this.showProjectCoordinator = showProjectCoordinator;
    this.showProjectFrame = showProjectFrame;
    this.showProjectToolbarEditText = showProjectToolbarEditText;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the full overload with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view. Passing the parent only lets the root get layout params
    // suited to it.
    View root = inflater.inflate(R.layout.activity_show_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowProjectBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Any failed lookup breaks out of this block with id naming the view that was missing.
    missingId: {
      id = R.id.showProjectCoordinator;
      CoordinatorLayout showProjectCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (showProjectCoordinator == null) {
        break missingId;
      }

      id = R.id.show_project_frame;
      FrameLayout showProjectFrame = ViewBindings.findChildViewById(rootView, id);
      if (showProjectFrame == null) {
        break missingId;
      }

      id = R.id.showProjectToolbarEditText;
      // findChildViewById returns the view typed to this local's class. An id that belongs to a
      // view of another class would fail at this assignment.
      EditTextAppBarLayout showProjectToolbarEditText = ViewBindings.findChildViewById(rootView, id);
      if (showProjectToolbarEditText == null) {
        break missingId;
      }

      // The cast requires the root to be a DrawerLayout. All three children have already been
      // proven non-null.
      return new ActivityShowProjectBinding((DrawerLayout) rootView, showProjectCoordinator,
          showProjectFrame, showProjectToolbarEditText);
    }
    // The full package:id/entry name makes the error point at a specific view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
