/*
 * Inflates or wraps the row_time layout and exposes its single TextView, timeRowText, under a
 * LinearLayout root. Both inflate overloads build the views and then call bind. bind either
 * returns the holder or throws NullPointerException with the resource name of the missing ID.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class RowTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView timeRowText;

  private RowTimeBinding(@NonNull LinearLayout rootView, @NonNull TextView timeRowText) {
    this.rootView = rootView;
    this.timeRowText = timeRowText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the row params from that parent without
    // adding it; attachToParent true adds it and requires a non-null parent.
    View root = inflater.inflate(R.layout.row_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTimeBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block skips the constructor and goes to the error path with id still
    // holding timeRowText's ID.
    missingId: {
      id = R.id.timeRowText;
      TextView timeRowText = ViewBindings.findChildViewById(rootView, id);
      if (timeRowText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new RowTimeBinding((LinearLayout) rootView, timeRowText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
