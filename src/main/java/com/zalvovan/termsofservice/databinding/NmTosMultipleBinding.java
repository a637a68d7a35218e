/*
 * Holds typed, non-null references to the views of the nm_tos_multiple layout: a FrameLayout root
 * containing an agree button, a background RelativeLayout, a RecyclerView and a title text.
 * inflate creates the layout and calls bind, which looks up the four children in order and throws
 * on the first one it cannot find. The holder is created only after all four lookups succeed.
 */
package com.zalvovan.termsofservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvovan.termsofservice.R;

public final class NmTosMultipleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button nmTosAgreeButton;

  @NonNull
  public final RelativeLayout nmTosBackground;

  @NonNull
  public final RecyclerView nmTosList;

  @NonNull
  public final TextView nmTosTitleText;

  private NmTosMultipleBinding(@NonNull FrameLayout rootView, @NonNull Button nmTosAgreeButton,
      @NonNull RelativeLayout nmTosBackground, @NonNull RecyclerView nmTosList,
      @NonNull TextView nmTosTitleText) {
    this.rootView = rootView;
    this.nmTosAgreeButton = nmTosAgreeButton;
    this.nmTosBackground = nmTosBackground;
    this.nmTosList = nmTosList;
    this.nmTosTitleText = nmTosTitleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NmTosMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the returned root is unattached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NmTosMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is not forwarded to the inflater. parent is passed only for layout params,
    // and the attach is done manually, which requires a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.nm_tos_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before bind runs, so a failed lookup leaves it inside parent.
    return bind(root);
  }

  @NonNull
  public static NmTosMultipleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Breaking out of this block means a lookup failed, and id identifies the failing child;
    // success returns from inside the block.
    missingId: {
      id = R.id.nm_tos_agree_button;
      Button nmTosAgreeButton = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgreeButton == null) {
        break missingId;
      }

      id = R.id.nm_tos_background;
      RelativeLayout nmTosBackground = ViewBindings.findChildViewById(rootView, id);
      if (nmTosBackground == null) {
        break missingId;
      }

      id = R.id.nm_tos_list;
      RecyclerView nmTosList = ViewBindings.findChildViewById(rootView, id);
      if (nmTosList == null) {
        break missingId;
      }

      id = R.id.nm_tos_title_text;
      TextView nmTosTitleText = ViewBindings.findChildViewById(rootView, id);
      if (nmTosTitleText == null) {
        break missingId;
      }

      // A root that is not a FrameLayout is detected only here, after all four lookups, and it
      // throws a ClassCastException.
      return new NmTosMultipleBinding((FrameLayout) rootView, nmTosAgreeButton, nmTosBackground,
          nmTosList, nmTosTitleText);
    }
    // For example, a missing list child produces a message ending in id/nm_tos_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
