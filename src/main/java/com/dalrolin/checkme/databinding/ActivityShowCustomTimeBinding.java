/*
 * Exposes typed references to the custom-time screen. These include a container, an
 * EditTextAppBarLayout, and an all-days text and time pair, each paired with a MyTextInputLayout.
 * They also include a layout of individual days and, for each of the seven weekdays, a name
 * TextView and a MyTextInputLayout. Both inflate overloads build the tree and delegate to bind,
 * which resolves twenty-one children by id and reuses the CoordinatorLayout root as
 * showCustomTimeRoot. Construction happens only when every lookup finds its view; otherwise bind
 * throws with the first unresolved id.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MyTextInputLayout;
import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.EditTextAppBarLayout;

public final class ActivityShowCustomTimeBinding implements ViewBinding {
  /**
   * Same object as showCustomTimeRoot; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout showCustomTimeContainer;

  @NonNull
  public final CoordinatorLayout showCustomTimeRoot;

  @NonNull
  public final EditTextAppBarLayout showCustomTimeToolbarEditText;

  @NonNull
  public final AutoCompleteTextView timeAllDaysText;

  @NonNull
  public final MyTextInputLayout timeAllDaysTextLayout;

  @NonNull
  public final AutoCompleteTextView timeAllDaysTime;

  @NonNull
  public final MyTextInputLayout timeAllDaysTimeLayout;

  /**
   * Weekday views come in pairs: a TextView field ending in Name and a MyTextInputLayout field
   * ending in Time. The Time field is typed as the layout, not as a text field.
   */
  @NonNull
  public final TextView timeFridayName;

  @NonNull
  public final MyTextInputLayout timeFridayTime;

  @NonNull
  public final LinearLayout timeIndividualDaysLayout;

  @NonNull
  public final TextView timeMondayName;

  @NonNull
  public final MyTextInputLayout timeMondayTime;

  @NonNull
  public final TextView timeSaturdayName;

  @NonNull
  public final MyTextInputLayout timeSaturdayTime;

  @NonNull
  public final TextView timeSundayName;

  @NonNull
  public final MyTextInputLayout timeSundayTime;

  @NonNull
  public final TextView timeThursdayName;

  @NonNull
  public final MyTextInputLayout timeThursdayTime;

  @NonNull
  public final TextView timeTuesdayName;

  @NonNull
  public final MyTextInputLayout timeTuesdayTime;

  @NonNull
  public final TextView timeWednesdayName;

  @NonNull
  public final MyTextInputLayout timeWednesdayTime;

  /**
   * Private; bind is its only caller. There are twenty-three parameters, many sharing the types
   * TextView and MyTextInputLayout, so a reordered argument list would still compile while
   * attaching days to the wrong fields.
   */
  private ActivityShowCustomTimeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout showCustomTimeContainer, @NonNull CoordinatorLayout showCustomTimeRoot,
      @NonNull EditTextAppBarLayout showCustomTimeToolbarEditText,
      @NonNull AutoCompleteTextView timeAllDaysText,
      @NonNull MyTextInputLayout timeAllDaysTextLayout,
      @NonNull AutoCompleteTextView timeAllDaysTime,
      @NonNull MyTextInputLayout timeAllDaysTimeLayout, @NonNull TextView timeFridayName,
      @NonNull MyTextInputLayout timeFridayTime, @NonNull LinearLayout timeIndividualDaysLayout,
      @NonNull TextView timeMondayName, @NonNull MyTextInputLayout timeMondayTime,
      @NonNull TextView timeSaturdayName, @NonNull MyTextInputLayout timeSaturdayTime,
      @NonNull TextView timeSundayName, @NonNull MyTextInputLayout timeSundayTime,
      @NonNull TextView timeThursdayName, @NonNull MyTextInputLayout timeThursdayTime,
      @NonNull TextView timeTuesdayName, @NonNull MyTextInputLayout timeTuesdayTime,
      @NonNull TextView timeWednesdayName, @NonNull MyTextInputLayout timeWednesdayTime) {
    // All fields are final, so the views a binding refers to never change after construction.
    this.rootView = rootView;
    this.showCustomTimeContainer = showCustomTimeContainer;
    this.showCustomTimeRoot = showCustomTimeRoot;
    this.showCustomTimeToolbarEditText = showCustomTimeToolbarEditText;
    this.timeAllDaysText = timeAllDaysText;
    this.timeAllDaysTextLayout = timeAllDaysTextLayout;
    this.timeAllDaysTime = timeAllDaysTime;
    this.timeAllDaysTimeLayout = timeAllDaysTimeLayout;
    this.timeFridayName = timeFridayName;
    this.timeFridayTime = timeFridayTime;
    this.timeIndividualDaysLayout = timeIndividualDaysLayout;
    this.timeMondayName = timeMondayName;
    this.timeMondayTime = timeMondayTime;
    this.timeSaturdayName = timeSaturdayName;
    this.timeSaturdayTime = timeSaturdayTime;
    this.timeSundayName = timeSundayName;
    this.timeSundayTime = timeSundayTime;
    this.timeThursdayName = timeThursdayName;
    this.timeThursdayTime = timeThursdayTime;
    this.timeTuesdayName = timeTuesdayName;
    this.timeTuesdayTime = timeTuesdayTime;
    this.timeWednesdayName = timeWednesdayName;
    this.timeWednesdayTime = timeWednesdayTime;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowCustomTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, leaving the new root detached and without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowCustomTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false, so the parent, if any, only provides layout parameters. When
    // attachToParent is true the parent must be non-null, because the root is added to it by hand
    // next.
    View root = inflater.inflate(R.layout.activity_show_custom_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowCustomTimeBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so after a break id is the first id not found. Checks
    // run in the order below, which puts Friday before Monday. If both the Friday and Monday time
    // views are absent, the error names timeFridayTime.
    missingId: {
      id = R.id.showCustomTimeContainer;
      LinearLayout showCustomTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (showCustomTimeContainer == null) {
        break missingId;
      }

      // Filled from the root without a lookup, so it cannot trigger the missing-id path. The cast
      // throws ClassCastException if the root is not a CoordinatorLayout.
      CoordinatorLayout showCustomTimeRoot = (CoordinatorLayout) rootView;

      id = R.id.showCustomTimeToolbarEditText;
      EditTextAppBarLayout showCustomTimeToolbarEditText = ViewBindings.findChildViewById(rootView, id);
      if (showCustomTimeToolbarEditText == null) {
        break missingId;
      }

      id = R.id.timeAllDaysText;
      AutoCompleteTextView timeAllDaysText = ViewBindings.findChildViewById(rootView, id);
      if (timeAllDaysText == null) {
        break missingId;
      }

      id = R.id.timeAllDaysTextLayout;
      MyTextInputLayout timeAllDaysTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeAllDaysTextLayout == null) {
        break missingId;
      }

      id = R.id.timeAllDaysTime;
      AutoCompleteTextView timeAllDaysTime = ViewBindings.findChildViewById(rootView, id);
      if (timeAllDaysTime == null) {
        break missingId;
      }

      id = R.id.timeAllDaysTimeLayout;
      MyTextInputLayout timeAllDaysTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeAllDaysTimeLayout == null) {
        break missingId;
      }

      id = R.id.timeFridayName;
      TextView timeFridayName = ViewBindings.findChildViewById(rootView, id);
      if (timeFridayName == null) {
        break missingId;
      }

      id = R.id.timeFridayTime;
      MyTextInputLayout timeFridayTime = ViewBindings.findChildViewById(rootView, id);
      if (timeFridayTime == null) {
        break missingId;
      }

      // Checked between the Friday and Monday pairs; moving this check changes which id is
      // reported when several views are absent.
      id = R.id.timeIndividualDaysLayout;
      LinearLayout timeIndividualDaysLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeIndividualDaysLayout == null) {
        break missingId;
      }

      id = R.id.timeMondayName;
      TextView timeMondayName = ViewBindings.findChildViewById(rootView, id);
      if (timeMondayName == null) {
        break missingId;
      }

      id = R.id.timeMondayTime;
      MyTextInputLayout timeMondayTime = ViewBindings.findChildViewById(rootView, id);
      if (timeMondayTime == null) {
        break missingId;
      }

      id = R.id.timeSaturdayName;
      TextView timeSaturdayName = ViewBindings.findChildViewById(rootView, id);
      if (timeSaturdayName == null) {
        break missingId;
      }

      id = R.id.timeSaturdayTime;
      MyTextInputLayout timeSaturdayTime = ViewBindings.findChildViewById(rootView, id);
      if (timeSaturdayTime == null) {
        break missingId;
      }

      id = R.id.timeSundayName;
      TextView timeSundayName = ViewBindings.findChildViewById(rootView, id);
      if (timeSundayName == null) {
        break missingId;
      }

      id = R.id.timeSundayTime;
      MyTextInputLayout timeSundayTime = ViewBindings.findChildViewById(rootView, id);
      if (timeSundayTime == null) {
        break missingId;
      }

      id = R.id.timeThursdayName;
      TextView timeThursdayName = ViewBindings.findChildViewById(rootView, id);
      if (timeThursdayName == null) {
        break missingId;
      }

      id = R.id.timeThursdayTime;
      MyTextInputLayout timeThursdayTime = ViewBindings.findChildViewById(rootView, id);
      if (timeThursdayTime == null) {
        break missingId;
      }

      id = R.id.timeTuesdayName;
      TextView timeTuesdayName = ViewBindings.findChildViewById(rootView, id);
      if (timeTuesdayName == null) {
        break missingId;
      }

      id = R.id.timeTuesdayTime;
      MyTextInputLayout timeTuesdayTime = ViewBindings.findChildViewById(rootView, id);
      if (timeTuesdayTime == null) {
        break missingId;
      }

      id = R.id.timeWednesdayName;
      TextView timeWednesdayName = ViewBindings.findChildViewById(rootView, id);
      if (timeWednesdayName == null) {
        break missingId;
      }

      // Last lookup; getting past it means all twenty-one ids resolved.
      id = R.id.timeWednesdayTime;
      MyTextInputLayout timeWednesdayTime = ViewBindings.findChildViewById(rootView, id);
      if (timeWednesdayTime == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as showCustomTimeRoot, so both
      // fields refer to the same view.
      return new ActivityShowCustomTimeBinding((CoordinatorLayout) rootView,
          showCustomTimeContainer, showCustomTimeRoot, showCustomTimeToolbarEditText, timeAllDaysText,
          timeAllDaysTextLayout, timeAllDaysTime, timeAllDaysTimeLayout, timeFridayName,
          timeFridayTime, timeIndividualDaysLayout, timeMondayName, timeMondayTime,
          timeSaturdayName, timeSaturdayTime, timeSundayName, timeSundayTime, timeThursdayName,
          timeThursdayTime, timeTuesdayName, timeTuesdayTime, timeWednesdayName, timeWednesdayTime);
    }
    // Converts the failing id into its resource name, so the NullPointerException message names
    // the view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
