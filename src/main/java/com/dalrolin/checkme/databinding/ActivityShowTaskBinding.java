/*
 * Gives typed access to the views of the activity_show_task layout: a coordinator, a FrameLayout
 * and an included collapsing toolbar under a DrawerLayout root. Callers inflate through one of the
 * inflate methods or pass an inflated tree to bind. bind resolves each required child in order and
 * wraps the include in its own binding. It returns a fixed holder or throws with the name of the
 * first absent id.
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

public final class ActivityShowTaskBinding implements ViewBinding {
  /**
   * Stored after a cast in bind, so the layout's root must be a DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout showTaskCoordinator;

  /**
   * Named after the showTaskFragment id. It is a required FrameLayout child of the tree.
   */
  @NonNull
  public final FrameLayout showTaskFragment;

  /**
   * Gives access to the included toolbar's inner views through a separate binding object.
   */
  @NonNull
  public final ToolbarCollapseBinding showTaskToolbarCollapseInclude;

  private ActivityShowTaskBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout showTaskCoordinator, @NonNull FrameLayout showTaskFragment,
      @NonNull ToolbarCollapseBinding showTaskToolbarCollapseInclude) {
    this.rootView = rootView;
    this.showTaskCoordinator = showTaskCoordinator;
    this.showTaskFragment = showTaskFragment;
    this.showTaskToolbarCollapseInclude = showTaskToolbarCollapseInclude;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached root with no parent, for callers that set it as content themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, because inflation here never attaches.
    View root = inflater.inflate(R.layout.activity_show_task, parent, false);
    // This path needs a non-null parent. With null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowTaskBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // The labeled block turns every null lookup into a jump to the shared error path, with id
    // still naming that lookup.
    missingId: {
      id = R.id.showTaskCoordinator;
      CoordinatorLayout showTaskCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (showTaskCoordinator == null) {
        break missingId;
      }

      id = R.id.showTaskFragment;
      FrameLayout showTaskFragment = ViewBindings.findChildViewById(rootView, id);
      if (showTaskFragment == null) {
        break missingId;
      }

      id = R.id.showTaskToolbarCollapseInclude;
      View showTaskToolbarCollapseInclude = ViewBindings.findChildViewById(rootView, id);
      if (showTaskToolbarCollapseInclude == null) {
        break missingId;
      }
      // The include is checked only for presence here. Binding its contents is left to
      // ToolbarCollapseBinding.bind.
      ToolbarCollapseBinding binding_showTaskToolbarCollapseInclude = ToolbarCollapseBinding.bind(showTaskToolbarCollapseInclude);

      // Reached only when the coordinator, the frame and the include root were all found.
      return new ActivityShowTaskBinding((DrawerLayout) rootView, showTaskCoordinator,
          showTaskFragment, binding_showTaskToolbarCollapseInclude);
    }
    // getResourceName converts the failing id into a readable package:id/entry string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
