/*
 * View binding for the nasmo_player_view layout, exposing an OverlayView and an ExoPlayer
 * PlayerView under a ConstraintLayout root. inflate inflates the layout, optionally adds it to a
 * parent, and passes it to bind. bind resolves the children in order, overlayView first, and
 * throws a NullPointerException naming the first id not found.
 */
package com.calvoto.swingailib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvoto.ai.core.view.OverlayView;
import com.calvoto.swingailib.R;
import com.google.android.exoplayer2.ui.PlayerView;

public final class NasmoPlayerViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OverlayView overlayView;

  @NonNull
  public final PlayerView playerview;

  private NasmoPlayerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull OverlayView overlayView, @NonNull PlayerView playerview) {
    this.rootView = rootView;
    this.overlayView = overlayView;
    this.playerview = playerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NasmoPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NasmoPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below, while parent still provides layout params for the
    // root.
    View root = inflater.inflate(R.layout.nasmo_player_view, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NasmoPlayerViewBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the resource id that could not be found.
    int id;
    // A failed lookup breaks out here, skipping construction and reaching the throw with id still
    // set to the missing view.
    missingId: {
      id = R.id.overlayView;
      OverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.playerview;
      PlayerView playerview = ViewBindings.findChildViewById(rootView, id);
      if (playerview == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException.
      return new NasmoPlayerViewBinding((ConstraintLayout) rootView, overlayView, playerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
