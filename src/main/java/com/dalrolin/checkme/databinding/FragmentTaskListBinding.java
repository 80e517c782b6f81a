/*
 * Binds the fragment_task_list layout's empty-state widget, progress indicator and Compose list to
 * typed fields under a RelativeLayout root. Either inflate overload creates the tree and forwards
 * the root to bind; bind can also wrap an existing tree. Lookups run in field order, and the first
 * miss aborts with an exception naming that view.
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

public final class FragmentTaskListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by an id name other layouts share; the search is limited to this binding's root.
   */
  @NonNull
  public final EmptyTextLayout emptyTextLayout;

  @NonNull
  public final CircularProgressIndicator taskListProgress;

  @NonNull
  public final ComposeView taskListRecycler;

  private FragmentTaskListBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyTextLayout emptyTextLayout,
      @NonNull CircularProgressIndicator taskListProgress,
      @NonNull ComposeView taskListRecycler) {
    this.rootView = rootView;
    this.emptyTextLayout = emptyTextLayout;
    this.taskListProgress = taskListProgress;
    this.taskListRecycler = taskListRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent and no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_task_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Labeled block used as an early exit: each break keeps id set to the missing view, and a full
    // set returns inside.
    missingId: {
      id = R.id.emptyTextLayout;
      EmptyTextLayout emptyTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextLayout == null) {
        break missingId;
      }

      id = R.id.taskListProgress;
      CircularProgressIndicator taskListProgress = ViewBindings.findChildViewById(rootView, id);
      if (taskListProgress == null) {
        break missingId;
      }

      id = R.id.taskListRecycler;
      ComposeView taskListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (taskListRecycler == null) {
        break missingId;
      }

      // The cast fails with ClassCastException, rather than the missing-view error, if the root is
      // not a RelativeLayout.
      return new FragmentTaskListBinding((RelativeLayout) rootView, emptyTextLayout,
          taskListProgress, taskListRecycler);
    }
    // Example: with taskListRecycler absent, id is R.id.taskListRecycler and the message ends in
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
