/*
 * View binding for the image_with_overlay_view layout, holding its ConstraintLayout root plus an
 * ImageView and an OverlayView. Both inflate overloads inflate the layout and route through bind.
 * bind looks up each child by id and builds the binding only when both are found. A missing child
 * ends in a NullPointerException that names the resource.
 */
package com.calvoto.swingailib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvoto.ai.core.view.OverlayView;
import com.calvoto.swingailib.R;

public final class ImageWithOverlayViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgviewOverlay;

  @NonNull
  public final OverlayView overlayView;

  private ImageWithOverlayViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgviewOverlay, @NonNull OverlayView overlayView) {
    this.rootView = rootView;
    this.imgviewOverlay = imgviewOverlay;
    this.overlayView = overlayView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageWithOverlayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageWithOverlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, so attachment happens only through the addView
    // below; parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.image_with_overlay_view, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageWithOverlayViewBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the resource id that could not be found.
    int id;
    // The labelled block lets each failed lookup jump to the one shared error path below.
    missingId: {
      id = R.id.imgview_overlay;
      ImageView imgviewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imgviewOverlay == null) {
        break missingId;
      }

      id = R.id.overlayView;
      OverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout.
      return new ImageWithOverlayViewBinding((ConstraintLayout) rootView, imgviewOverlay,
          overlayView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
