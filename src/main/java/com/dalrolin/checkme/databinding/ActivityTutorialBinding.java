/*
 * Gives typed access to the views of the activity_tutorial layout, whose root is a
 * CoordinatorLayout rather than a drawer. The root itself doubles as the coordinator field. One
 * Guideline is optional and may be null, while every other child is required. Both inflate methods
 * end in bind, which checks the required views in order. bind either returns an immutable holder
 * or throws with the first absent id.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.SignInButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.dalrolin.checkme.R;

public final class ActivityTutorialBinding implements ViewBinding {
  /**
   * Cast from the given view in bind, so the tutorial layout's root must be a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Refers to the same object as rootView, because bind assigns the root to both.
   */
  @NonNull
  public final CoordinatorLayout tutorialCoordinator;

  @NonNull
  public final TabLayout tutorialDots;

  @NonNull
  public final FloatingActionButton tutorialFab;

  /**
   * The only field allowed to be null. Code that uses it must check for null before use.
   */
  @Nullable
  public final Guideline tutorialGuideline;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View tutorialLayout;

  @NonNull
  public final ViewPager tutorialPager;

  @NonNull
  public final CircularProgressIndicator tutorialProgress;

  @NonNull
  public final SignInButton tutorialSignIn;

  /**
   * Accepts a null guideline but non-null values for everything else, matching what bind verifies.
   */
  private ActivityTutorialBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout tutorialCoordinator, @NonNull TabLayout tutorialDots,
      @NonNull FloatingActionButton tutorialFab, @Nullable Guideline tutorialGuideline,
      @NonNull View tutorialLayout, @NonNull ViewPager tutorialPager,
      @NonNull CircularProgressIndicator tutorialProgress, @NonNull SignInButton tutorialSignIn) {
    this.rootView = rootView;
    this.tutorialCoordinator = tutorialCoordinator;
    this.tutorialDots = tutorialDots;
    this.tutorialFab = tutorialFab;
    this.tutorialGuideline = tutorialGuideline;
    this.tutorialLayout = tutorialLayout;
    this.tutorialPager = tutorialPager;
    this.tutorialProgress = tutorialProgress;
    this.tutorialSignIn = tutorialSignIn;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the full overload with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Any attachment is done by the explicit addView that
    // follows.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    missingId: {
      // The coordinator is the root itself, not one of its descendants, so it is taken by a cast
      // instead of a child lookup. That cast fails if the root is another type.
      CoordinatorLayout tutorialCoordinator = (CoordinatorLayout) rootView;

      id = R.id.tutorialDots;
      TabLayout tutorialDots = ViewBindings.findChildViewById(rootView, id);
      if (tutorialDots == null) {
        break missingId;
      }

      id = R.id.tutorialFab;
      FloatingActionButton tutorialFab = ViewBindings.findChildViewById(rootView, id);
      if (tutorialFab == null) {
        break missingId;
      }

      // Optional: may be absent in some layout variants.
      Guideline tutorialGuideline = ViewBindings.findChildViewById(rootView, R.id.tutorialGuideline);

      // Looking up the guideline leaves id unchanged, so a missing guideline can never be what the
      // error reports. This assignment moves id on to the next required view.
      id = R.id.tutorialLayout;
      View tutorialLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLayout == null) {
        break missingId;
      }

      id = R.id.tutorialPager;
      ViewPager tutorialPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPager == null) {
        break missingId;
      }

      id = R.id.tutorialProgress;
      CircularProgressIndicator tutorialProgress = ViewBindings.findChildViewById(rootView, id);
      if (tutorialProgress == null) {
        break missingId;
      }

      // The last required lookup. Passing it means every required child was found.
      id = R.id.tutorialSignIn;
      SignInButton tutorialSignIn = ViewBindings.findChildViewById(rootView, id);
      if (tutorialSignIn == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as tutorialCoordinator, so both fields
      // point to the same view.
      return new ActivityTutorialBinding((CoordinatorLayout) rootView, tutorialCoordinator,
          tutorialDots, tutorialFab, tutorialGuideline, tutorialLayout, tutorialPager,
          tutorialProgress, tutorialSignIn);
    }
    // Only required views can reach this point, so the full package:id/entry name always belongs
    // to one of them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
