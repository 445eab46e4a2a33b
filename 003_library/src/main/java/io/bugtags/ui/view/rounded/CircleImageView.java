/*
 * Drawing clips the normal ImageView content to a circle inset by the border width, then strokes a
 * ring in that inset band. setRoundedBitmap swaps in a rounded-corner drawable, which still passes
 * through the same circular clip.
 */
package io.bugtags.ui.view.rounded;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle, with an optional border ring; it can also show a bitmap with
 * rounded corners.
 */
public class CircleImageView extends ImageView {
   private final Path clip = new Path();
   private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private int borderWidth;

   public CircleImageView(Context context) {
       super(context);
   }

   public CircleImageView(Context context, AttributeSet attr) {
       super(context, attr);
   }

   public void setRoundedBitmap(Resources res,Bitmap bitmap, int radius) {
       // A null bitmap leaves the current image unchanged.
       if (bitmap != null) {
           RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(res, bitmap);
           roundedImage.setAntiAlias(true);
           roundedImage.setCornerRadius(radius);
           setImageDrawable(roundedImage);
       }
   }

   public void setBorderColor(int color) {
       borderPaint.setColor(color);
       invalidate();
   }

   public void setBorderWidth(int width) {
       borderWidth = width;
       invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
       // The radius uses the shorter side, so a non-square view gets a centred circle. For 100×80
       // with border 4: radius 40, content clipped at 36, and a ring of width 4 stroked at 38,
       // covering 36 to 40.
       float radius = Math.min(getWidth(), getHeight()) / 2f;
       clip.reset();
       // Math.max keeps the clip radius from going negative when the border is wider than half the
       // view.
       clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.max(0, radius - borderWidth), Path.Direction.CW);
       // Saving and restoring limits the clip to the image, so the border drawn afterwards is not
       // clipped away.
       canvas.save();
       canvas.clipPath(clip);
       super.onDraw(canvas);
       canvas.restore();
       // A border width of zero or less skips the ring.
       if (borderWidth > 0) {
           borderPaint.setStyle(Paint.Style.STROKE);
           borderPaint.setStrokeWidth(borderWidth);
           canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
       }
   }
}
