/*
 * Inflates activity_audio and looks up its seven required child views by id. The included ad
 * layout is wrapped in its own LayoutAdQuotesBinding. Both inflate overloads go through bind. bind
 * checks the views in field order, stops at the first one it cannot find, and throws with that
 * view's resource name.
 */
package com.ralsanix.fake.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of activity_audio. Every field is non-null because bind() throws if any is absent.
 */
public final class ActivityAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutAdQuotesBinding LtAdQuotes;

  @NonNull
  public final LinearLayout LtAdd;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final Button ivCheck;

  @NonNull
  public final Button ivNoAudio;

  @NonNull
  public final RecyclerView rcvAudio;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor is private, so instances are created only by bind.
   */
  private ActivityAudioBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutAdQuotesBinding LtAdQuotes, @NonNull LinearLayout LtAdd,
      @NonNull FloatingActionButton fab, @NonNull Button ivCheck, @NonNull Button ivNoAudio,
      @NonNull RecyclerView rcvAudio, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.LtAdQuotes = LtAdQuotes;
    this.LtAdd = LtAdd;
    this.fab = fab;
    this.ivCheck = ivCheck;
    this.ivNoAudio = ivNoAudio;
    this.rcvAudio = rcvAudio;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here so the parent only supplies layout params; the view is added by hand
    // below when attachToParent asks for it.
    View root = inflater.inflate(R.layout.activity_audio, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioBinding bind(@NonNull View rootView) {
    // id keeps the id being checked, so the error after the block can name it.
    int id;
    // Each break missingId skips the return and goes to the throw below.
    missingId: {
      id = R.id.LtAdQuotes;
      View LtAdQuotes = ViewBindings.findChildViewById(rootView, id);
      if (LtAdQuotes == null) {
        break missingId;
      }
      // An included layout is found as a plain View and then given its own binding.
      LayoutAdQuotesBinding binding_LtAdQuotes = LayoutAdQuotesBinding.bind(LtAdQuotes);

      id = R.id.LtAdd;
      LinearLayout LtAdd = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtAdd == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.ivCheck;
      Button ivCheck = (Button) ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.ivNoAudio;
      Button ivNoAudio = (Button) ViewBindings.findChildViewById(rootView, id);
      if (ivNoAudio == null) {
        break missingId;
      }

      id = R.id.rcvAudio;
      RecyclerView rcvAudio = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rcvAudio == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the root of the layout is a LinearLayout.
      return new ActivityAudioBinding((LinearLayout) rootView, binding_LtAdQuotes, LtAdd, fab,
          ivCheck, ivNoAudio, rcvAudio, toolbar);
    }
    // The full resource name of the first view not found goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
