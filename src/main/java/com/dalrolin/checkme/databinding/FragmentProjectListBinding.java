/*
 * Binds the fragment_project_list layout's empty-state widget, progress indicator and Compose list
 * to typed fields under a RelativeLayout root. Both inflate overloads create the tree and pass its
 * root to bind. bind looks up the children in order and constructs the holder only if all three
 * exist. The first missing child stops the lookups and causes an exception carrying that view's
 * resource name.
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

public final class FragmentProjectListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same id name is used by the friend, task and custom-times layouts; lookups are scoped to
   * this binding's root, so they do not clash.
   */
  @NonNull
  public final EmptyTextLayout emptyTextLayout;

  @NonNull
  public final CircularProgressIndicator projectListProgress;

  @NonNull
  public final ComposeView projectListRecycler;

  private FragmentProjectListBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyTextLayout emptyTextLayout,
      @NonNull CircularProgressIndicator projectListProgress,
      @NonNull ComposeView projectListRecycler) {
    this.rootView = rootView;
    this.emptyTextLayout = emptyTextLayout;
    this.projectListProgress = projectListProgress;
    this.projectListRecycler = projectListRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProjectListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation rather than passed to the inflater.
    View root = inflater.inflate(R.layout.fragment_project_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProjectListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each break leaves id at the failed lookup; a complete set returns inside the block.
    missingId: {
      id = R.id.emptyTextLayout;
      EmptyTextLayout emptyTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextLayout == null) {
        break missingId;
      }

      id = R.id.projectListProgress;
      CircularProgressIndicator projectListProgress = ViewBindings.findChildViewById(rootView, id);
      if (projectListProgress == null) {
        break missingId;
      }

      id = R.id.projectListRecycler;
      ComposeView projectListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (projectListRecycler == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a RelativeLayout.
      return new FragmentProjectListBinding((RelativeLayout) rootView, emptyTextLayout,
          projectListProgress, projectListRecycler);
    }
    // Example: with emptyTextLayout present but projectListProgress absent, the second break fires
    // and this names projectListProgress; projectListRecycler is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
