/*
 * Holds typed, non-null references to the views of the nm_tos_cpp_email layout, whose root must be
 * a LinearLayout. The inflate overloads create the layout and pass the root to bind; bind looks up
 * seven required children in a fixed order and throws a NullPointerException naming the first one
 * that is absent. The holder is built only when every lookup succeeds, and its fields never change
 * afterwards. getRoot returns the same root object that was passed to bind.
 */
package com.zalvovan.termsofservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvovan.termsofservice.R;

public final class NmTosCppEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout nmTosAgeLinearLayout;

  @NonNull
  public final View nmTosCppEmailBottom;

  @NonNull
  public final LinearLayout nmTosCppEmailTop;

  @NonNull
  public final View nmTosCppErrorLayout;

  @NonNull
  public final CardView nmTosCppMain;

  @NonNull
  public final TextView nmTosCppTitle;

  @NonNull
  public final Button nmTosFloatingBack;

  private NmTosCppEmailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout nmTosAgeLinearLayout, @NonNull View nmTosCppEmailBottom,
      @NonNull LinearLayout nmTosCppEmailTop, @NonNull View nmTosCppErrorLayout,
      @NonNull CardView nmTosCppMain, @NonNull TextView nmTosCppTitle,
      @NonNull Button nmTosFloatingBack) {
    this.rootView = rootView;
    this.nmTosAgeLinearLayout = nmTosAgeLinearLayout;
    this.nmTosCppEmailBottom = nmTosCppEmailBottom;
    this.nmTosCppEmailTop = nmTosCppEmailTop;
    this.nmTosCppErrorLayout = nmTosCppErrorLayout;
    this.nmTosCppMain = nmTosCppMain;
    this.nmTosCppTitle = nmTosCppTitle;
    this.nmTosFloatingBack = nmTosFloatingBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NmTosCppEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is not attached and gets no container layout params; the
    // caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NmTosCppEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is never forwarded to the inflater. parent is still passed so that layout
    // params are derived from it, and attaching happens below. If attachToParent is true, parent
    // must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.nm_tos_cpp_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind comes after addView, a missing child throws after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static NmTosCppEmailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break from any check jumps to the error lines after the block while id still holds the
    // failing constant; a full pass returns from inside.
    missingId: {
      // This id constant is also used by the nm_tos_age binding. Ids are shared across the app, so
      // each binding finds its own view only because the search is limited to the rootView it was
      // given.
      id = R.id.nm_tos_age_linearLayout;
      LinearLayout nmTosAgeLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgeLinearLayout == null) {
        break missingId;
      }

      id = R.id.nm_tos_cpp_email_bottom;
      View nmTosCppEmailBottom = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCppEmailBottom == null) {
        break missingId;
      }

      id = R.id.nm_tos_cpp_email_top;
      LinearLayout nmTosCppEmailTop = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCppEmailTop == null) {
        break missingId;
      }

      id = R.id.nm_tos_cpp_error_layout;
      View nmTosCppErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCppErrorLayout == null) {
        break missingId;
      }

      id = R.id.nm_tos_cpp_main;
      CardView nmTosCppMain = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCppMain == null) {
        break missingId;
      }

      id = R.id.nm_tos_cpp_title;
      TextView nmTosCppTitle = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCppTitle == null) {
        break missingId;
      }

      id = R.id.nm_tos_floating_back;
      Button nmTosFloatingBack = ViewBindings.findChildViewById(rootView, id);
      if (nmTosFloatingBack == null) {
        break missingId;
      }

      // The cast to LinearLayout is deferred until all seven lookups succeed, so a root of another
      // type throws a ClassCastException rather than the missing-view error.
      return new NmTosCppEmailBinding((LinearLayout) rootView, nmTosAgeLinearLayout,
          nmTosCppEmailBottom, nmTosCppEmailTop, nmTosCppErrorLayout, nmTosCppMain, nmTosCppTitle,
          nmTosFloatingBack);
    }
    // The message uses the package:type/entry name; for example, a missing title child ends in
    // id/nm_tos_cpp_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
