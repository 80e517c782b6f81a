/*
 * Gives typed access to the views of the activity_show_tasks layout: a coordinator, a FrameLayout
 * and an included collapsing toolbar, all under a DrawerLayout root. inflate builds the tree and
 * hands it to bind. bind can also take a tree inflated elsewhere. Lookups run in a fixed order,
 * and the first absent child is reported by its resource name. A successful bind yields a holder
 * whose fields never change.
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

public final class ActivityShowTasksBinding implements ViewBinding {
  /**
   * bind casts the incoming root to DrawerLayout, so any other root type fails there.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout showTasksCoordinator;

  @NonNull
  public final FrameLayout showTasksFragment;

  /**
   * The include's own children are exposed through this nested binding, not as fields here.
   */
  @NonNull
  public final ToolbarCollapseBinding showTasksToolbarCollapseInclude;

  /**
   * Private constructor. Instances are only produced by bind after every view has been found.
   */
  private ActivityShowTasksBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout showTasksCoordinator, @NonNull FrameLayout showTasksFragment,
      @NonNull ToolbarCollapseBinding showTasksToolbarCollapseInclude) {
    this.rootView = rootView;
    this.showTasksCoordinator = showTasksCoordinator;
    this.showTasksFragment = showTasksFragment;
    this.showTasksToolbarCollapseInclude = showTasksToolbarCollapseInclude;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowTasksBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. Attachment happens below only when
    // requested.
    View root = inflater.inflate(R.layout.activity_show_tasks, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowTasksBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // On the first null result, control breaks here with id still set to that view's id, so the
    // error always names the first failure in order.
    missingId: {
      id = R.id.showTasksCoordinator;
      CoordinatorLayout showTasksCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (showTasksCoordinator == null) {
        break missingId;
      }

      id = R.id.showTasksFragment;
      FrameLayout showTasksFragment = ViewBindings.findChildViewById(rootView, id);
      if (showTasksFragment == null) {
        break missingId;
      }

      id = R.id.showTasksToolbarCollapseInclude;
      View showTasksToolbarCollapseInclude = ViewBindings.findChildViewById(rootView, id);
      if (showTasksToolbarCollapseInclude == null) {
        break missingId;
      }
      // Wraps the found include root so the toolbar's contents can be reached through one object.
      ToolbarCollapseBinding binding_showTasksToolbarCollapseInclude = ToolbarCollapseBinding.bind(showTasksToolbarCollapseInclude);

      // All required views exist at this point. The root cast is the last step that can fail.
      return new ActivityShowTasksBinding((DrawerLayout) rootView, showTasksCoordinator,
          showTasksFragment, binding_showTasksToolbarCollapseInclude);
    }
    // The id becomes its full resource name, so the message names the missing view instead of a
    // raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
