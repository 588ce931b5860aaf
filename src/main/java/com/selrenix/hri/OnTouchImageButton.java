/*
 * Image button that tints its own drawable with a translucent black filter while a finger is down
 * and clears it on release or cancel, by registering itself as its own touch listener in every
 * constructor.
 */
package com.selrenix.hri;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class OnTouchImageButton extends ImageButton  implements View.OnTouchListener {
	
  public OnTouchImageButton(Context context) {
      super(context);
      super.setOnTouchListener(this);
  }
  public OnTouchImageButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      super.setOnTouchListener(this);
  }
  public OnTouchImageButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      super.setOnTouchListener(this);
  }
 

  /**
   * Returns false so the touch is never consumed and the view's normal click handling still runs,
   * which is how a click listener set on this button fires.
   */
  public boolean onTouch(View view, MotionEvent motionEvent) {
	  switch (motionEvent.getAction()) {
	  case MotionEvent.ACTION_DOWN: {
		  // Darken the drawable while pressed
		  this.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
		  this.invalidate();
		  break;
	  }
	  // Cancel shares the release path so a gesture that is taken away from the button does not
	  // leave the tint on.
	  case MotionEvent.ACTION_CANCEL:
	  case MotionEvent.ACTION_UP: {
		  this.getDrawable().clearColorFilter();
		  this.invalidate();
		  break;
	  }
	  }
	  return false;
  }
  
 
}
