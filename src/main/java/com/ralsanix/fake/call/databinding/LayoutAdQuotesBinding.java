/*
 * Binds layout_ad_quotes, whose only named view is its own RelativeLayout root.
 */
package com.ralsanix.fake.call.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the views of layout_ad_quotes. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutAdQuotesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because the layout's root carries this id, so no child
   * lookup is needed.
   */
  @NonNull
  public final RelativeLayout LtAdC;

  private LayoutAdQuotesBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout LtAdC) {
    this.rootView = rootView;
    this.LtAdC = LtAdC;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAdQuotesBinding bind(@NonNull View rootView) {
    // There is no lookup and no null check, so bind() never throws the missing-view exception. It
    // throws ClassCastException only if the view is not a RelativeLayout.
    RelativeLayout LtAdC = (RelativeLayout) rootView;
    return new LayoutAdQuotesBinding((RelativeLayout) rootView, LtAdC);
  }
}
