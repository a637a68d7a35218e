/*
 * Holds typed, non-null references to the nm_tos_multiple_item layout: a RelativeLayout root with
 * a CheckBox and an ImageButton. inflate creates the layout and calls bind, which requires both
 * children and otherwise throws a NullPointerException naming the first one missing.
 */
package com.zalvovan.termsofservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvovan.termsofservice.R;

public final class NmTosMultipleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox nmTosItemCheckbox;

  @NonNull
  public final ImageButton nmTosItemDetailButton;

  private NmTosMultipleItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox nmTosItemCheckbox, @NonNull ImageButton nmTosItemDetailButton) {
    this.rootView = rootView;
    this.nmTosItemCheckbox = nmTosItemCheckbox;
    this.nmTosItemDetailButton = nmTosItemDetailButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NmTosMultipleItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NmTosMultipleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. parent is passed only for layout params, and a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.nm_tos_multiple_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching comes before bind, so a lookup failure leaves the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static NmTosMultipleItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break means the lookup for id failed, and the error lines after the block report it;
    // finding both children returns from inside.
    missingId: {
      id = R.id.nm_tos_item_checkbox;
      CheckBox nmTosItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (nmTosItemCheckbox == null) {
        break missingId;
      }

      id = R.id.nm_tos_item_detail_button;
      ImageButton nmTosItemDetailButton = ViewBindings.findChildViewById(rootView, id);
      if (nmTosItemDetailButton == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after both children are found, so a root of the wrong
      // type throws a ClassCastException.
      return new NmTosMultipleItemBinding((RelativeLayout) rootView, nmTosItemCheckbox,
          nmTosItemDetailButton);
    }
    // If the checkbox is absent, the message ends in id/nm_tos_item_checkbox, and the detail
    // button is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
