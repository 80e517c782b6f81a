/*
 * Binds the fragment_tutorial layout: an image and text that must be present, plus a tab strip and
 * a sign-in button that may not be. inflate builds the tree and passes it to bind. bind looks up
 * all four but fails only on the two required ones, throwing with the missing view's resource
 * name. Callers must null-check tutorialDots and tutorialSignIn before use.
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

import com.google.android.gms.common.SignInButton;
import com.google.android.material.tabs.TabLayout;
import com.dalrolin.checkme.R;

public final class FragmentTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the inflated layout has no view with this id.
   */
  @Nullable
  public final TabLayout tutorialDots;

  @NonNull
  public final ImageView tutorialImage;

  /**
   * Null when absent, like tutorialDots.
   */
  @Nullable
  public final SignInButton tutorialSignIn;

  @NonNull
  public final TextView tutorialText;

  private FragmentTutorialBinding(@NonNull LinearLayout rootView,
      @Nullable TabLayout tutorialDots, @NonNull ImageView tutorialImage,
      @Nullable SignInButton tutorialSignIn, @NonNull TextView tutorialText) {
    this.rootView = rootView;
    this.tutorialDots = tutorialDots;
    this.tutorialImage = tutorialImage;
    this.tutorialSignIn = tutorialSignIn;
    this.tutorialText = tutorialText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attaching is handled below.
    View root = inflater.inflate(R.layout.fragment_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    // tutorialDots and tutorialSignIn are optional and may be null.
    int id;
    missingId: {
      // Uses the id directly without setting id, since a null result here is accepted and never
      // reported.
      TabLayout tutorialDots = ViewBindings.findChildViewById(rootView, R.id.tutorialDots);

      id = R.id.tutorialImage;
      ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialImage == null) {
        break missingId;
      }

      // Optional, so a null result does not break out.
      SignInButton tutorialSignIn = ViewBindings.findChildViewById(rootView, R.id.tutorialSignIn);

      id = R.id.tutorialText;
      TextView tutorialText = ViewBindings.findChildViewById(rootView, id);
      if (tutorialText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FragmentTutorialBinding((LinearLayout) rootView, tutorialDots, tutorialImage,
          tutorialSignIn, tutorialText);
    }
    // Only a missing tutorialImage or tutorialText can bring control here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
