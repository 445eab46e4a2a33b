package com.bugtags.library.ui.rounded;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can show a bitmap with rounded corners.
 */
public class CircleImageView extends ImageView {

   public CircleImageView(Context context) {
       super(context);
   }

   public CircleImageView(Context context, AttributeSet attr) {
       super(context, attr);
   }

   /**
    * A null bitmap is ignored and the current drawable is kept. A radius of half the bitmap's side
    * gives a circle.
    */
   public void setRoundedBitmap(Resources res,Bitmap bitmap, int radius) {
       if (bitmap != null) {
           RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(res, bitmap);
           roundedImage.setAntiAlias(true);
           roundedImage.setCornerRadius(radius);
           setImageDrawable(roundedImage);
       }
   }
}
