/*
 * Inflates or wraps the view_my_spinner layout, whose root is a TextInputLayout holding an
 * AutoCompleteTextView. bind casts the root, keeps it both as the root and as mySpinnerLayout, and
 * looks up mySpinnerText beneath it. A missing text view ends in NullPointerException naming its
 * ID.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.dalrolin.checkme.R;

public final class ViewMySpinnerBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  @NonNull
  public final TextInputLayout mySpinnerLayout;

  @NonNull
  public final AutoCompleteTextView mySpinnerText;

  private ViewMySpinnerBinding(@NonNull TextInputLayout rootView,
      @NonNull TextInputLayout mySpinnerLayout, @NonNull AutoCompleteTextView mySpinnerText) {
    this.rootView = rootView;
    this.mySpinnerLayout = mySpinnerLayout;
    this.mySpinnerText = mySpinnerText;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMySpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMySpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params for the root; attachToParent true adds the root to it
    // afterwards and requires a non-null parent.
    View root = inflater.inflate(R.layout.view_my_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMySpinnerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before the lookup, so a root of the wrong type throws ClassCastException
      // even when mySpinnerText is present.
      TextInputLayout mySpinnerLayout = (TextInputLayout) rootView;

      id = R.id.mySpinnerText;
      // mySpinnerText is the only ID searched, so any thrown message always names it.
      AutoCompleteTextView mySpinnerText = ViewBindings.findChildViewById(rootView, id);
      if (mySpinnerText == null) {
        break missingId;
      }

      // rootView and mySpinnerLayout are the same TextInputLayout instance.
      return new ViewMySpinnerBinding((TextInputLayout) rootView, mySpinnerLayout, mySpinnerText);
    }
    // Reached only when the AutoCompleteTextView lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
