/*
 * Wraps the row_group_list_fab_padding layout, whose RelativeLayout root holds a single
 * CircularProgressIndicator exposed as paddingProgress. The inflate overloads create the view tree
 * and hand the root to bind. bind succeeds only when that indicator is found under the root and
 * otherwise throws NullPointerException naming its ID.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dalrolin.checkme.R;

public final class RowGroupListFabPaddingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircularProgressIndicator paddingProgress;

  private RowGroupListFabPaddingBinding(@NonNull RelativeLayout rootView,
      @NonNull CircularProgressIndicator paddingProgress) {
    this.rootView = rootView;
    this.paddingProgress = paddingProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowGroupListFabPaddingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowGroupListFabPaddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the row joins the parent through addView when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.row_group_list_fab_padding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowGroupListFabPaddingBinding bind(@NonNull View rootView) {
    int id;
    // With a single required child there is one exit from this block, so any thrown message always
    // names paddingProgress.
    missingId: {
      id = R.id.paddingProgress;
      CircularProgressIndicator paddingProgress = ViewBindings.findChildViewById(rootView, id);
      if (paddingProgress == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException at this point.
      return new RowGroupListFabPaddingBinding((RelativeLayout) rootView, paddingProgress);
    }
    // getResourceName maps the numeric ID back to its resource name so the exception shows a
    // readable identifier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
