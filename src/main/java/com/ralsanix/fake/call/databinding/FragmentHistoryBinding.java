/*
 * Binds the fragment_history layout: a FrameLayout root holding a RecyclerView and a TextView.
 * bind() looks up both by id in that order and throws, naming the first one absent. inflate()
 * creates the tree and passes it to bind().
 */
package com.ralsanix.fake.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of fragment_history. Every field is non-null because bind() throws if any is absent.
 */
public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rcvSchedule;

  @NonNull
  public final TextView tvNoHistory;

  private FragmentHistoryBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rcvSchedule,
      @NonNull TextView tvNoHistory) {
    this.rootView = rootView;
    this.rcvSchedule = rcvSchedule;
    this.tvNoHistory = tvNoHistory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, then adds to parent only when asked; a null parent with attachToParent
    // true makes addView throw.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Holds the id under lookup, so a failure reports rcvSchedule or tvNoHistory, whichever was
    // reached first.
    int id;
    missingId: {
      id = R.id.rcvSchedule;
      RecyclerView rcvSchedule = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rcvSchedule == null) {
        break missingId;
      }

      id = R.id.tvNoHistory;
      TextView tvNoHistory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoHistory == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentHistoryBinding((FrameLayout) rootView, rcvSchedule, tvNoHistory);
    }
    // The message carries the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
