/*
 * Holds a typed, non-null reference to the CheckBox in the nm_tos_multiple_item_select_all layout,
 * whose root must be a RelativeLayout. inflate creates the layout and calls bind, which throws a
 * NullPointerException naming the checkbox id if it is absent.
 */
package com.zalvovan.termsofservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvovan.termsofservice.R;

public final class NmTosMultipleItemSelectAllBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox nmTosSelectAllCheckbox;

  private NmTosMultipleItemSelectAllBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox nmTosSelectAllCheckbox) {
    this.rootView = rootView;
    this.nmTosSelectAllCheckbox = nmTosSelectAllCheckbox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NmTosMultipleItemSelectAllBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NmTosMultipleItemSelectAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params. A true attachToParent with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.nm_tos_multiple_item_select_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NmTosMultipleItemSelectAllBinding bind(@NonNull View rootView) {
    // There is only one required child, so it is checked directly with no labeled block.
    int id = R.id.nm_tos_select_all_checkbox;
    CheckBox nmTosSelectAllCheckbox = ViewBindings.findChildViewById(rootView, id);
    if (!(nmTosSelectAllCheckbox != null)) {
      // The message takes the package:type/entry form, ending in id/nm_tos_select_all_checkbox.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast happens after the checkbox lookup, so a root of the wrong type throws a
    // ClassCastException instead of the missing-view error.
    return new NmTosMultipleItemSelectAllBinding((RelativeLayout) rootView, nmTosSelectAllCheckbox);
  }
}
