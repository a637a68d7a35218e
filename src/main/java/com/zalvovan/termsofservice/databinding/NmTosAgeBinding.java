/*
 * Holds typed, non-null references to the views of the nm_tos_age layout so callers need no
 * further id lookups. Either inflate overload creates the layout and passes its root to bind; a
 * caller may also call bind on a root it inflated itself. bind looks up six required children,
 * throws on the first one it cannot find, and only then builds the immutable holder. The root must
 * be a LinearLayout, and getRoot returns that same object.
 */
package com.zalvovan.termsofservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvovan.termsofservice.R;

public final class NmTosAgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button nmTosAgeButton;

  @NonNull
  public final View nmTosAgeLine;

  @NonNull
  public final LinearLayout nmTosAgeLinearLayout;

  @NonNull
  public final ProgressBar nmTosAgeProgress;

  @NonNull
  public final TextView nmTosAgeText;

  @NonNull
  public final TextView nmTosAgeTextSmall;

  private NmTosAgeBinding(@NonNull LinearLayout rootView, @NonNull Button nmTosAgeButton,
      @NonNull View nmTosAgeLine, @NonNull LinearLayout nmTosAgeLinearLayout,
      @NonNull ProgressBar nmTosAgeProgress, @NonNull TextView nmTosAgeText,
      @NonNull TextView nmTosAgeTextSmall) {
    this.rootView = rootView;
    this.nmTosAgeButton = nmTosAgeButton;
    this.nmTosAgeLine = nmTosAgeLine;
    this.nmTosAgeLinearLayout = nmTosAgeLinearLayout;
    this.nmTosAgeProgress = nmTosAgeProgress;
    this.nmTosAgeText = nmTosAgeText;
    this.nmTosAgeTextSmall = nmTosAgeTextSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NmTosAgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is left
    // unattached; the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NmTosAgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but it still gets parent so the root's layout
    // params match the parent's type. Attaching is done by hand below, so a true attachToParent
    // with a null parent fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.nm_tos_age, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a child is missing the exception is thrown while the root
    // is already inside parent.
    return bind(root);
  }

  @NonNull
  public static NmTosAgeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The only way past this block is a break, because a full pass returns inside it; id then
    // still holds the constant whose lookup failed.
    missingId: {
      id = R.id.nm_tos_age_button;
      Button nmTosAgeButton = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgeButton == null) {
        break missingId;
      }

      id = R.id.nm_tos_age_line;
      View nmTosAgeLine = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgeLine == null) {
        break missingId;
      }

      id = R.id.nm_tos_age_linearLayout;
      LinearLayout nmTosAgeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgeLinearLayout == null) {
        break missingId;
      }

      id = R.id.nm_tos_age_progress;
      ProgressBar nmTosAgeProgress = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgeProgress == null) {
        break missingId;
      }

      id = R.id.nm_tos_age_text;
      TextView nmTosAgeText = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgeText == null) {
        break missingId;
      }

      id = R.id.nm_tos_age_text_small;
      TextView nmTosAgeTextSmall = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgeTextSmall == null) {
        break missingId;
      }

      // The cast runs only after all six children are found, so a root that is not a LinearLayout
      // fails with a ClassCastException, not the missing-view message.
      return new NmTosAgeBinding((LinearLayout) rootView, nmTosAgeButton, nmTosAgeLine,
          nmTosAgeLinearLayout, nmTosAgeProgress, nmTosAgeText, nmTosAgeTextSmall);
    }
    // getResourceName returns the package:type/entry form, so a missing nm_tos_age_line child
    // gives a message ending in id/nm_tos_age_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
