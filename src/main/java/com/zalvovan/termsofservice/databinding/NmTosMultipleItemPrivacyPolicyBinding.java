/*
 * Holds a typed, non-null reference to the single text view in the
 * nm_tos_multiple_item_privacy_policy layout, whose root must be a LinearLayout. inflate creates
 * the layout and calls bind, which throws a NullPointerException naming the text view's id if it
 * is absent.
 */
package com.zalvovan.termsofservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvovan.termsofservice.R;

public final class NmTosMultipleItemPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nmTosPrivacyPolicyLinkText;

  private NmTosMultipleItemPrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView nmTosPrivacyPolicyLinkText) {
    this.rootView = rootView;
    this.nmTosPrivacyPolicyLinkText = nmTosPrivacyPolicyLinkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NmTosMultipleItemPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NmTosMultipleItemPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params; the attach is done below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.nm_tos_multiple_item_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NmTosMultipleItemPrivacyPolicyBinding bind(@NonNull View rootView) {
    // With a single required child, a plain null check throws directly and no labeled block is
    // needed.
    int id = R.id.nm_tos_privacy_policy_link_text;
    TextView nmTosPrivacyPolicyLinkText = ViewBindings.findChildViewById(rootView, id);
    // The double negation is equivalent to a null test on the lookup result.
    if (!(nmTosPrivacyPolicyLinkText != null)) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast only after the child is found, so a root that is not a LinearLayout throws
    // a ClassCastException.
    return new NmTosMultipleItemPrivacyPolicyBinding((LinearLayout) rootView,
        nmTosPrivacyPolicyLinkText);
  }
}
