/*
 * Gives typed access to the views of the activity_show_instance layout. The coordinator, a Compose
 * host, a list frame and an included collapsing toolbar are found under a DrawerLayout root.
 * Callers reach bind either through inflate or by passing an existing tree. bind validates the
 * children in declaration order, so the first absent one decides the error message. A successful
 * bind returns an object whose fields never change afterwards.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class ActivityShowInstanceBinding implements ViewBinding {
  /**
   * bind casts the root to DrawerLayout, so this binding only fits trees whose top view has that
   * type.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout showInstanceCoordinator;

  @NonNull
  public final ComposeView showInstanceGroupListCompose;

  @NonNull
  public final FrameLayout showInstanceList;

  /**
   * Nested binding for the included toolbar. Callers go through it to reach the toolbar's inner
   * views.
   */
  @NonNull
  public final ToolbarCollapseBinding showInstanceToolbarCollapseInclude;

  /**
   * Reachable only from bind, which supplies arguments it has already checked for null.
   */
  private ActivityShowInstanceBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout showInstanceCoordinator,
      @NonNull ComposeView showInstanceGroupListCompose, @NonNull FrameLayout showInstanceList,
      @NonNull ToolbarCollapseBinding showInstanceToolbarCollapseInclude) {
    this.rootView = rootView;
    this.showInstanceCoordinator = showInstanceCoordinator;
    this.showInstanceGroupListCompose = showInstanceGroupListCompose;
    this.showInstanceList = showInstanceList;
    this.showInstanceToolbarCollapseInclude = showInstanceToolbarCollapseInclude;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowInstanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload for a detached root with no parent; it is the same as calling the full
    // overload with null and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowInstanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when a parent is given. The parent only shapes the
    // root's layout params.
    View root = inflater.inflate(R.layout.activity_show_instance, parent, false);
    // Attachment is done by hand, so a true flag with a null parent ends in a NullPointerException
    // from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowInstanceBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Every missing view breaks out of this block with id set to the value that was last searched.
    // The exception below therefore reports exactly the first absent child.
    missingId: {
      id = R.id.showInstanceCoordinator;
      CoordinatorLayout showInstanceCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (showInstanceCoordinator == null) {
        break missingId;
      }

      id = R.id.showInstanceGroupListCompose;
      ComposeView showInstanceGroupListCompose = ViewBindings.findChildViewById(rootView, id);
      if (showInstanceGroupListCompose == null) {
        break missingId;
      }

      // The resource id uses underscores, while the Java names are the camel-case form.
      id = R.id.show_instance_list;
      FrameLayout showInstanceList = ViewBindings.findChildViewById(rootView, id);
      if (showInstanceList == null) {
        break missingId;
      }

      id = R.id.showInstanceToolbarCollapseInclude;
      View showInstanceToolbarCollapseInclude = ViewBindings.findChildViewById(rootView, id);
      if (showInstanceToolbarCollapseInclude == null) {
        break missingId;
      }
      // The include is found as a plain View and then turned into a ToolbarCollapseBinding, which
      // handles its inner views.
      ToolbarCollapseBinding binding_showInstanceToolbarCollapseInclude = ToolbarCollapseBinding.bind(showInstanceToolbarCollapseInclude);

      return new ActivityShowInstanceBinding((DrawerLayout) rootView, showInstanceCoordinator,
          showInstanceGroupListCompose, showInstanceList, binding_showInstanceToolbarCollapseInclude);
    }
    // Reached only through a break. id is always assigned before each break, so it is set when
    // getResourceName runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
