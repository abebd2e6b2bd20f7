/*
 * Binds the settings screen's layout to typed fields, so an activity can reach its views without
 * repeated lookups. Both inflate overloads end in bind, and bind can also wrap a view tree that
 * already exists. bind looks up each required child by ID and wraps the nested custom-settings
 * view in its own binding. It throws if any of these views is absent. The fields are set once in
 * the private constructor and never change.
 */
package com.ralsanix.fake.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.appbar.AppBarLayout;
import com.ralsanix.fake.call.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout LtAdd;

  @NonNull
  public final TemplateView adTemplate;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LayoutCustomSettingsBinding layoutCustomSettings;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySettingsBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout LtAdd,
      @NonNull TemplateView adTemplate, @NonNull AppBarLayout appBar,
      @NonNull LayoutCustomSettingsBinding layoutCustomSettings, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.LtAdd = LtAdd;
    this.adTemplate = adTemplate;
    this.appBar = appBar;
    this.layoutCustomSettings = layoutCustomSettings;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is not attached to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the root is added afterwards only when attachToParent is
    // true, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Holds the ID of the most recent lookup, so after a break out of the labeled block it names
    // the view that was missing.
    int id;
    missingId: {
      id = R.id.LtAdd;
      LinearLayout LtAdd = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtAdd == null) {
        break missingId;
      }

      id = R.id.ad_template;
      TemplateView adTemplate = (TemplateView) ViewBindings.findChildViewById(rootView, id);
      if (adTemplate == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.layoutCustomSettings;
      View layoutCustomSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomSettings == null) {
        break missingId;
      }
      // The included layout gets its own binding, so its children are reached through this field
      // rather than bound here.
      LayoutCustomSettingsBinding binding_layoutCustomSettings = LayoutCustomSettingsBinding.bind(layoutCustomSettings);

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActivitySettingsBinding((RelativeLayout) rootView, LtAdd, adTemplate, appBar,
          binding_layoutCustomSettings, toolbar);
    }
    // Converts the numeric ID into its full resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
