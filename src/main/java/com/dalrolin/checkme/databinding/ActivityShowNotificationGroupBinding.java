/*
 * Gives typed access to the views of the activity_show_notification_group layout: a coordinator, a
 * list frame, a Compose host and an included collapsing toolbar, all under a DrawerLayout root.
 * The inflate methods build the tree and then delegate to bind. bind can also wrap a tree the
 * caller inflated elsewhere. The lookup order follows the field order, with the frame before the
 * Compose view. That order decides which id is reported when several children are missing.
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

public final class ActivityShowNotificationGroupBinding implements ViewBinding {
  /**
   * Top of the tree, stored after bind casts it to DrawerLayout. A root of another type makes that
   * cast throw.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout showNotificationGroupCoordinator;

  @NonNull
  public final FrameLayout showNotificationGroupList;

  @NonNull
  public final ComposeView showNotificationGroupListCompose;

  /**
   * Binding of the included toolbar layout. Its inner views are exposed through this nested
   * object.
   */
  @NonNull
  public final ToolbarCollapseBinding showNotificationGroupToolbarCollapseInclude;

  /**
   * Private, so the only path to an instance is bind after all lookups succeed. The parameters
   * follow the lookup order in bind.
   */
  private ActivityShowNotificationGroupBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout showNotificationGroupCoordinator,
      @NonNull FrameLayout showNotificationGroupList,
      @NonNull ComposeView showNotificationGroupListCompose,
      @NonNull ToolbarCollapseBinding showNotificationGroupToolbarCollapseInclude) {
    this.rootView = rootView;
    this.showNotificationGroupCoordinator = showNotificationGroupCoordinator;
    this.showNotificationGroupList = showNotificationGroupList;
    this.showNotificationGroupListCompose = showNotificationGroupListCompose;
    this.showNotificationGroupToolbarCollapseInclude = showNotificationGroupToolbarCollapseInclude;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowNotificationGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attachment, suited to a root that will be given to
    // setContentView or a similar call.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowNotificationGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false, so the inflater never attaches the view itself. The
    // parent only contributes layout params.
    View root = inflater.inflate(R.layout.activity_show_notification_group, parent, false);
    // Manual attachment requires a non-null parent. Passing true with null fails inside addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowNotificationGroupBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // A break leaves this block with id naming the missing view. Only a full pass through every
    // lookup reaches the return.
    missingId: {
      id = R.id.showNotificationGroupCoordinator;
      CoordinatorLayout showNotificationGroupCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (showNotificationGroupCoordinator == null) {
        break missingId;
      }

      // Looked up before the Compose view. If both were missing, the error would name
      // show_notification_group_list.
      id = R.id.show_notification_group_list;
      FrameLayout showNotificationGroupList = ViewBindings.findChildViewById(rootView, id);
      if (showNotificationGroupList == null) {
        break missingId;
      }

      // The Compose host is required like the other views. Its absence stops binding with the id
      // held here.
      id = R.id.showNotificationGroupListCompose;
      ComposeView showNotificationGroupListCompose = ViewBindings.findChildViewById(rootView, id);
      if (showNotificationGroupListCompose == null) {
        break missingId;
      }

      id = R.id.showNotificationGroupToolbarCollapseInclude;
      View showNotificationGroupToolbarCollapseInclude = ViewBindings.findChildViewById(rootView, id);
      if (showNotificationGroupToolbarCollapseInclude == null) {
        break missingId;
      }
      // Only the include root is checked here. Its children are the concern of
      // ToolbarCollapseBinding.bind.
      ToolbarCollapseBinding binding_showNotificationGroupToolbarCollapseInclude = ToolbarCollapseBinding.bind(showNotificationGroupToolbarCollapseInclude);

      return new ActivityShowNotificationGroupBinding((DrawerLayout) rootView,
          showNotificationGroupCoordinator, showNotificationGroupList,
          showNotificationGroupListCompose, binding_showNotificationGroupToolbarCollapseInclude);
    }
    // Turns the integer id into its full package:id/entry name, so the exception text points at
    // the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
