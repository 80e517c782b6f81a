/*
 * Binds the fragment_show_custom_times layout: an empty-state widget and a Compose list under a
 * RelativeLayout root. inflate builds the tree and hands it to bind. bind requires both children
 * and throws with the resource name of the first one that is missing.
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

import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.EmptyTextLayout;

public final class FragmentShowCustomTimesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EmptyTextLayout emptyTextLayout;

  @NonNull
  public final ComposeView showTimesList;

  private FragmentShowCustomTimesBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyTextLayout emptyTextLayout, @NonNull ComposeView showTimesList) {
    this.rootView = rootView;
    this.emptyTextLayout = emptyTextLayout;
    this.showTimesList = showTimesList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShowCustomTimesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShowCustomTimesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; attaching happens below if requested.
    View root = inflater.inflate(R.layout.fragment_show_custom_times, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShowCustomTimesBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out with id naming that view; finding both returns early.
    missingId: {
      id = R.id.emptyTextLayout;
      EmptyTextLayout emptyTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextLayout == null) {
        break missingId;
      }

      id = R.id.showTimesList;
      ComposeView showTimesList = ViewBindings.findChildViewById(rootView, id);
      if (showTimesList == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a RelativeLayout.
      return new FragmentShowCustomTimesBinding((RelativeLayout) rootView, emptyTextLayout,
          showTimesList);
    }
    // If emptyTextLayout is absent, showTimesList is never searched and this reports
    // emptyTextLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
