/*
 * Holds typed, non-null references to the nm_tos_single layout, whose root is a FrameLayout
 * holding a card, a title, a progress bar, an error view and agree and cancel controls. The agree
 * and cancel controls are each a LinearLayout with an ImageView and a TextView. inflate creates
 * the layout and calls bind, which looks up twelve children in order and throws a
 * NullPointerException naming the first one missing. The root is stored twice, as rootView and as
 * nmTosMainFrame. The holder is built only after every lookup succeeds.
 */
package com.zalvovan.termsofservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvovan.termsofservice.R;

public final class NmTosSingleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The agree and cancel controls are typed as LinearLayout, not Button, so click handling and
   * styling apply to the whole row that holds the image and text.
   */
  @NonNull
  public final LinearLayout nmTosAgreeButtonLayout;

  @NonNull
  public final ImageView nmTosAgreeImageview;

  @NonNull
  public final TextView nmTosAgreeTextview;

  @NonNull
  public final LinearLayout nmTosButtonLayout;

  @NonNull
  public final LinearLayout nmTosCancelButtonLayout;

  @NonNull
  public final ImageView nmTosCancelImageview;

  @NonNull
  public final TextView nmTosCancelTextview;

  @NonNull
  public final View nmTosErrorLayout;

  /**
   * This is the same object as rootView, so getRoot and this field always return the identical
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout nmTosMainFrame;

  @NonNull
  public final ProgressBar nmTosProgressbar;

  @NonNull
  public final CardView nmTosRoundLayout;

  @NonNull
  public final LinearLayout nmTosSafeArea;

  @NonNull
  public final TextView nmTosTitle;

  private NmTosSingleBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout nmTosAgreeButtonLayout, @NonNull ImageView nmTosAgreeImageview,
      @NonNull TextView nmTosAgreeTextview, @NonNull LinearLayout nmTosButtonLayout,
      @NonNull LinearLayout nmTosCancelButtonLayout, @NonNull ImageView nmTosCancelImageview,
      @NonNull TextView nmTosCancelTextview, @NonNull View nmTosErrorLayout,
      @NonNull FrameLayout nmTosMainFrame, @NonNull ProgressBar nmTosProgressbar,
      @NonNull CardView nmTosRoundLayout, @NonNull LinearLayout nmTosSafeArea,
      @NonNull TextView nmTosTitle) {
    this.rootView = rootView;
    this.nmTosAgreeButtonLayout = nmTosAgreeButtonLayout;
    this.nmTosAgreeImageview = nmTosAgreeImageview;
    this.nmTosAgreeTextview = nmTosAgreeTextview;
    this.nmTosButtonLayout = nmTosButtonLayout;
    this.nmTosCancelButtonLayout = nmTosCancelButtonLayout;
    this.nmTosCancelImageview = nmTosCancelImageview;
    this.nmTosCancelTextview = nmTosCancelTextview;
    this.nmTosErrorLayout = nmTosErrorLayout;
    this.nmTosMainFrame = nmTosMainFrame;
    this.nmTosProgressbar = nmTosProgressbar;
    this.nmTosRoundLayout = nmTosRoundLayout;
    this.nmTosSafeArea = nmTosSafeArea;
    this.nmTosTitle = nmTosTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NmTosSingleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without container layout params, so the caller
    // must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NmTosSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only shapes the root's layout params. Attaching is
    // manual, so attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.nm_tos_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if any of the twelve children is missing, the exception is
    // thrown with the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static NmTosSingleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Any break jumps to the error lines after the block, with id holding the constant whose
    // lookup returned null; a full pass returns inside.
    missingId: {
      id = R.id.nm_tos_agree_button_layout;
      LinearLayout nmTosAgreeButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgreeButtonLayout == null) {
        break missingId;
      }

      id = R.id.nm_tos_agree_imageview;
      ImageView nmTosAgreeImageview = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgreeImageview == null) {
        break missingId;
      }

      id = R.id.nm_tos_agree_textview;
      TextView nmTosAgreeTextview = ViewBindings.findChildViewById(rootView, id);
      if (nmTosAgreeTextview == null) {
        break missingId;
      }

      id = R.id.nm_tos_button_layout;
      LinearLayout nmTosButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosButtonLayout == null) {
        break missingId;
      }

      id = R.id.nm_tos_cancel_button_layout;
      LinearLayout nmTosCancelButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCancelButtonLayout == null) {
        break missingId;
      }

      id = R.id.nm_tos_cancel_imageview;
      ImageView nmTosCancelImageview = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCancelImageview == null) {
        break missingId;
      }

      id = R.id.nm_tos_cancel_textview;
      TextView nmTosCancelTextview = ViewBindings.findChildViewById(rootView, id);
      if (nmTosCancelTextview == null) {
        break missingId;
      }

      id = R.id.nm_tos_error_layout;
      // This field is typed only as View, so any view type carrying this id satisfies the lookup.
      View nmTosErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosErrorLayout == null) {
        break missingId;
      }

      // The main frame is the root itself, so it is cast rather than searched for and can never be
      // reported missing. id is left unchanged here, which is harmless because the next step
      // assigns it before any break. A root that is not a FrameLayout throws a ClassCastException
      // at this cast, after eight lookups have passed and before the last four run.
      FrameLayout nmTosMainFrame = (FrameLayout) rootView;

      id = R.id.nm_tos_progressbar;
      ProgressBar nmTosProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (nmTosProgressbar == null) {
        break missingId;
      }

      id = R.id.nm_tos_round_layout;
      CardView nmTosRoundLayout = ViewBindings.findChildViewById(rootView, id);
      if (nmTosRoundLayout == null) {
        break missingId;
      }

      id = R.id.nm_tos_safe_area;
      LinearLayout nmTosSafeArea = ViewBindings.findChildViewById(rootView, id);
      if (nmTosSafeArea == null) {
        break missingId;
      }

      id = R.id.nm_tos_title;
      TextView nmTosTitle = ViewBindings.findChildViewById(rootView, id);
      if (nmTosTitle == null) {
        break missingId;
      }

      // The same root is passed twice, as rootView and as nmTosMainFrame. By this point the cast
      // has already succeeded at the main-frame step.
      return new NmTosSingleBinding((FrameLayout) rootView, nmTosAgreeButtonLayout,
          nmTosAgreeImageview, nmTosAgreeTextview, nmTosButtonLayout, nmTosCancelButtonLayout,
          nmTosCancelImageview, nmTosCancelTextview, nmTosErrorLayout, nmTosMainFrame,
          nmTosProgressbar, nmTosRoundLayout, nmTosSafeArea, nmTosTitle);
    }
    // For example, if the round card is missing, every earlier lookup succeeds, id is left at
    // nm_tos_round_layout, and the message ends in id/nm_tos_round_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
