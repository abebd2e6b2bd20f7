/*
 * Inflates activity_main and looks up its four required child views by id. Two of them, the ad
 * block and the toolbar, are included layouts, so their fields hold nested bindings
 * (LayoutAdQuotesBinding and ToolbarBinding) rather than the views themselves. inflate always goes
 * through bind, which checks views in field order and throws on the first one missing.
 */
package com.ralsanix.fake.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.tabs.TabLayout;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of activity_main. Every field is non-null because bind() throws if any is absent.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutAdQuotesBinding LtAdQ;

  @NonNull
  public final LinearLayout LtAddFragment;

  @NonNull
  public final TabLayout tabs;

  /**
   * This is the included toolbar layout's binding, not a Toolbar widget; reach its views through
   * it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so instances come only from bind once every view has been found.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LayoutAdQuotesBinding LtAdQ,
      @NonNull LinearLayout LtAddFragment, @NonNull TabLayout tabs,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.LtAdQ = LtAdQ;
    this.LtAddFragment = LtAddFragment;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout params; it is attached below when
    // requested.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent would throw here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so the error after the block can report it.
    int id;
    missingId: {
      id = R.id.LtAdQ;
      View LtAdQ = ViewBindings.findChildViewById(rootView, id);
      if (LtAdQ == null) {
        break missingId;
      }
      // The included ad layout is found as a plain View, then wrapped by its own binding.
      LayoutAdQuotesBinding binding_LtAdQ = LayoutAdQuotesBinding.bind(LtAdQ);

      id = R.id.LtAddFragment;
      LinearLayout LtAddFragment = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtAddFragment == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar id points at an include, so its View is wrapped in ToolbarBinding rather than
      // cast.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast assumes the root of activity_main is a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, binding_LtAdQ, LtAddFragment, tabs,
          binding_toolbar);
    }
    // Only reached through a break, with id still set to the view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
