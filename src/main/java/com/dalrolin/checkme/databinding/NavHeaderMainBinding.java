/*
 * Inflates or wraps the nav_header_main layout and exposes its email text, name text and photo
 * image as typed fields over a LinearLayout root. Both inflate overloads end in bind, which looks
 * up each child by ID in a fixed order. It then either builds the holder or throws
 * NullPointerException naming the first ID it could not find, and the one-argument inflate returns
 * a view with no parent.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navHeaderEmail;

  @NonNull
  public final TextView navHeaderName;

  @NonNull
  public final ImageView navHeaderPhoto;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView, @NonNull TextView navHeaderEmail,
      @NonNull TextView navHeaderName, @NonNull ImageView navHeaderPhoto) {
    this.rootView = rootView;
    this.navHeaderEmail = navHeaderEmail;
    this.navHeaderName = navHeaderName;
    this.navHeaderPhoto = navHeaderPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // left to the explicit addView below, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, and id always
    // holds the ID last tried; if navHeaderEmail is found but navHeaderName is not, the message
    // names navHeaderName and navHeaderPhoto is never searched.
    missingId: {
      id = R.id.navHeaderEmail;
      TextView navHeaderEmail = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderEmail == null) {
        break missingId;
      }

      id = R.id.navHeaderName;
      TextView navHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderName == null) {
        break missingId;
      }

      id = R.id.navHeaderPhoto;
      ImageView navHeaderPhoto = ViewBindings.findChildViewById(rootView, id);
      if (navHeaderPhoto == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type fails with ClassCastException
      // rather than the missing-ID error.
      return new NavHeaderMainBinding((LinearLayout) rootView, navHeaderEmail, navHeaderName,
          navHeaderPhoto);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
