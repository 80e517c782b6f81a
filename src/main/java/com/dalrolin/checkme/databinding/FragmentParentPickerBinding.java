/*
 * Gives typed access to the fragment_parent_picker layout: a TextInputLayout, a Compose host and a
 * search field under a LinearLayout root. inflate builds the tree and delegates to bind. bind
 * checks the three children in the order noteLayout, parentPickerCompose, parentPickerSearch and
 * builds the holder only if every lookup succeeds. When one fails it stops there and throws with
 * that view's resource name, so the views after it are not checked.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalrolin.checkme.R;

public final class FragmentParentPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout noteLayout;

  @NonNull
  public final ComposeView parentPickerCompose;

  @NonNull
  public final TextInputEditText parentPickerSearch;

  private FragmentParentPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout noteLayout, @NonNull ComposeView parentPickerCompose,
      @NonNull TextInputEditText parentPickerSearch) {
    this.rootView = rootView;
    this.noteLayout = noteLayout;
    this.parentPickerCompose = parentPickerCompose;
    this.parentPickerSearch = parentPickerSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParentPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParentPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is added to parent by hand right
    // after, when requested.
    View root = inflater.inflate(R.layout.fragment_parent_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentParentPickerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Labeled block: each break carries out the current id, and a successful pass returns from
    // within.
    missingId: {
      id = R.id.noteLayout;
      TextInputLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.parentPickerCompose;
      ComposeView parentPickerCompose = ViewBindings.findChildViewById(rootView, id);
      if (parentPickerCompose == null) {
        break missingId;
      }

      id = R.id.parentPickerSearch;
      TextInputEditText parentPickerSearch = ViewBindings.findChildViewById(rootView, id);
      if (parentPickerSearch == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout whose root is another type fails here with
      // ClassCastException instead of the missing-view error.
      return new FragmentParentPickerBinding((LinearLayout) rootView, noteLayout,
          parentPickerCompose, parentPickerSearch);
    }
    // Example: if parentPickerSearch is absent while the other two exist, id is
    // R.id.parentPickerSearch here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
