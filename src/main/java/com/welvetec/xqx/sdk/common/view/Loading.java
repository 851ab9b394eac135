/*
 * A FrameLayout that inflates a loading layout and runs its image's frame animation only while
 * shown. The image's drawable must be an AnimationDrawable, or the constructor's cast fails.
 */
package com.welvetec.xqx.sdk.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvetec.xqx.sdk.common.R;

import java.io.Serializable;

public class Loading extends FrameLayout implements Serializable {
  private ImageView loadingImage;
  private AnimationDrawable animation;

  public Loading(Context context) {
    this(context, null);
  }

  public Loading(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.common_fragment_loading, this);
    loadingImage = (ImageView) findViewById(R.id.loading);
    animation = (AnimationDrawable) loadingImage.getDrawable();
  }

  @Override
  public void setVisibility(int visibility) {
    // VISIBLE starts the frames. INVISIBLE and GONE both stop them and clear any view animation on
    // the image.
    if (visibility == View.VISIBLE) {
      animation.start();
    } else {
      animation.stop();
      loadingImage.clearAnimation();
    }
    super.setVisibility(visibility);
  }
}
