/*
 * Gives typed access to the children of the activity_show_group layout, so an activity can use
 * them without looking each one up again. Both inflate methods end in bind, and a caller that
 * already holds an inflated tree can call bind directly. bind looks up the required children in a
 * fixed order. It then either builds the immutable holder or throws with the name of the first id
 * it could not find.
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

public final class ActivityShowGroupBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the given view to DrawerLayout, so binding a tree with any
   * other root type fails with a ClassCastException.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CoordinatorLayout showGroupCoordinator;

  @NonNull
  public final ComposeView showGroupGroupListCompose;

  @NonNull
  public final FrameLayout showGroupList;

  /**
   * The included collapsing-toolbar layout is wrapped in its own binding, so its inner views are
   * reached through this object, not through fields of this class.
   */
  @NonNull
  public final ToolbarCollapseBinding showGroupToolbarCollapseInclude;

  /**
   * Private, so instances come only from bind, and bind has already checked that every argument
   * exists.
   */
  private ActivityShowGroupBinding(@NonNull DrawerLayout rootView,
      @NonNull CoordinatorLayout showGroupCoordinator,
      @NonNull ComposeView showGroupGroupListCompose, @NonNull FrameLayout showGroupList,
      @NonNull ToolbarCollapseBinding showGroupToolbarCollapseInclude) {
    this.rootView = rootView;
    this.showGroupCoordinator = showGroupCoordinator;
    this.showGroupGroupListCompose = showGroupGroupListCompose;
    this.showGroupList = showGroupList;
    this.showGroupToolbarCollapseInclude = showGroupToolbarCollapseInclude;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no container-specific layout params and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can generate matching layout params. Attachment is
    // always left to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_show_group, parent, false);
    // When attachToParent is true the parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowGroupBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Each failed lookup jumps out of this labeled block while id still holds the id being
    // searched. For example, a missing compose view leaves id at R.id.showGroupGroupListCompose,
    // and the message below names it.
    missingId: {
      id = R.id.showGroupCoordinator;
      CoordinatorLayout showGroupCoordinator = ViewBindings.findChildViewById(rootView, id);
      if (showGroupCoordinator == null) {
        break missingId;
      }

      id = R.id.showGroupGroupListCompose;
      ComposeView showGroupGroupListCompose = ViewBindings.findChildViewById(rootView, id);
      if (showGroupGroupListCompose == null) {
        break missingId;
      }

      // The layout id is snake case, while the field and local carry the camel-case form of the
      // same name.
      id = R.id.show_group_list;
      FrameLayout showGroupList = ViewBindings.findChildViewById(rootView, id);
      if (showGroupList == null) {
        break missingId;
      }

      id = R.id.showGroupToolbarCollapseInclude;
      View showGroupToolbarCollapseInclude = ViewBindings.findChildViewById(rootView, id);
      if (showGroupToolbarCollapseInclude == null) {
        break missingId;
      }
      // Only the include's root is located here. Resolving the toolbar's own children is handed to
      // the nested binding.
      ToolbarCollapseBinding binding_showGroupToolbarCollapseInclude = ToolbarCollapseBinding.bind(showGroupToolbarCollapseInclude);

      return new ActivityShowGroupBinding((DrawerLayout) rootView, showGroupCoordinator,
          showGroupGroupListCompose, showGroupList, binding_showGroupToolbarCollapseInclude);
    }
    // getResourceName yields a full name of the form package:id/entry, so the error names the view
    // instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
