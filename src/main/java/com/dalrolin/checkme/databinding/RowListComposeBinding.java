/*
 * Inflates or wraps the row_list_compose layout, a LinearLayout root whose one required child is a
 * ComposeView, kept as rowListCompose so a caller can set Compose content on it. Inflation always
 * ends in bind, which fails with a NullPointerException naming rowListCompose when that view is
 * not found under the root.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class RowListComposeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView rowListCompose;

  private RowListComposeBinding(@NonNull LinearLayout rootView,
      @NonNull ComposeView rowListCompose) {
    this.rootView = rootView;
    this.rowListCompose = rowListCompose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowListComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowListComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive the root's layout params; attaching happens through the
    // addView below when attachToParent is true.
    View root = inflater.inflate(R.layout.row_list_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowListComposeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup so the error path after the block can name the view that was not
    // found.
    missingId: {
      id = R.id.rowListCompose;
      ComposeView rowListCompose = ViewBindings.findChildViewById(rootView, id);
      if (rowListCompose == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout and held as the value returned by getRoot.
      return new RowListComposeBinding((LinearLayout) rootView, rowListCompose);
    }
    // This point is reached only when the ComposeView lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
