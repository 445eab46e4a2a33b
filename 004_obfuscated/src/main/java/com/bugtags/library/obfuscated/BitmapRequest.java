package com.bugtags.library.obfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * A request whose body is decoded into a Bitmap and, when limits are given, scaled down to fit
 * within them.
 */
public class BitmapRequest extends Request {
    /** Lock that serializes image decoding. */
    private static final Object DECODE_LOCK = new Object();

    private final NetworkResponse.ResultCallback<Bitmap> responseListener;

    private final Bitmap.Config config;

    /** Resize options for requests */
    private final int maxWidth;
    private final int maxHeight;

    /** Scaling options for requests */
    private ImageView.ScaleType scaleType;

    public BitmapRequest(String url, NetworkResponse.ResultCallback<Bitmap> listener, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, NetworkResponse.ErrorCallback errorListener) {
        super(0, url, errorListener);
        // 1000 ms timeout, 2 retries, backoff multiplier 2
        setRetryPolicy(
                new RetryPolicy(1000, 2,
                        2f));
        this.responseListener = listener;
        this.config = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    /**
     * Computes one side of the target size, where 0 means that side has no limit. For example, a
     * 400x200 image with a 100x100 limit gives 100x50 under CENTER_INSIDE and 200x100 under
     * CENTER_CROP.
     */
    private static int resolveDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {
    	if (maxPrimary == 0 && maxSecondary == 0)
    		return actualPrimary;
    	if (scaleType == ImageView.ScaleType.FIT_XY) {
    		if (maxPrimary == 0)
    			return actualPrimary;
    		return maxPrimary;
    	}
    	// With only the other side limited, this side is scaled in proportion. For example, a
    	// 400x200 image with maxHeight 100 gives a width of 200.
    	if (maxPrimary == 0) {
    		double d = (double)maxSecondary / (double)actualSecondary;
    		return (int) (actualPrimary * d);
    	}
    	if (maxSecondary == 0)
    		return maxPrimary;
    	double d = (double)actualSecondary / (double)actualPrimary;
    	if (scaleType == ImageView.ScaleType.CENTER_CROP) {
    		if(maxPrimary * d < maxSecondary)
    			return (int)(maxSecondary / d);
    		return maxPrimary;
    	}
    	else {
    		if(maxPrimary * d > maxSecondary)
    			return (int)(maxSecondary / d);
    		return maxPrimary;
    	}
    }

    /**
     * Decodes the response data into a bitmap.
     */
    private NetworkResponse<Bitmap> doParse(RawNetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        Bitmap bitmap = null;
        if (maxWidth == 0 && maxHeight == 0) {
            decodeOptions.inPreferredConfig = config;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // If we have to resize this image, first get the natural bounds.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Then compute the dimensions we would ideally like to decode to.
            int desiredWidth = resolveDimension(maxWidth, maxHeight, actualWidth, actualHeight, scaleType);
            int desiredHeight = resolveDimension(maxHeight, maxWidth, actualHeight, actualWidth, scaleType);

            // Decode to the nearest power of two scaling factor.
            decodeOptions.inJustDecodeBounds = false;
            // inSampleSize is a power of two and divides each side by that factor during the
            // decode, which keeps memory use down before the exact scaling.
            decodeOptions.inSampleSize =
                findInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            Bitmap tempBitmap =
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

            // If necessary, scale down to the maximal acceptable size.
            if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                    tempBitmap.getHeight() > desiredHeight)) {
                bitmap = Bitmap.createScaledBitmap(tempBitmap,
                        desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            } else {
                bitmap = tempBitmap;
            }
        }

        // If the data cannot be decoded, BitmapFactory returns null, and that becomes a
        // ApiException instead of a null success.
        if (bitmap == null) {
            return NetworkResponse.error(new ApiException(response));
        } else {
            return NetworkResponse.success(bitmap);
        }
    }

    @Override
    protected NetworkResponse<Bitmap> parseNetworkResponse(RawNetworkResponse response) {
        // Serialize all decodes on a global lock.
        synchronized (DECODE_LOCK) {
            try {
                return doParse(response);
            } catch (OutOfMemoryError e) {
                Logger.warn("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return NetworkResponse.error(new ApiException("parse", e));
            }
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverBitmap((Bitmap)response);
    }

    protected void deliverBitmap(Bitmap response) {
        responseListener.onSuccess(response);
    }

    /**
     * Returns the largest power-of-two divisor for use in downscaling a bitmap
     * that will not result in the scaling past the desired dimensions.
     *
     * @param actualWidth Actual width of the bitmap
     * @param actualHeight Actual height of the bitmap
     * @param desiredWidth Desired width of the bitmap
     * @param desiredHeight Desired height of the bitmap
     */
    static int findInSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        // Taking the smaller ratio means the sampled image never drops below the desired size on
        // either side. For example, 1000x600 to 200x150 gives ratios 5 and 4 and a sample size of
        // 4, which decodes to 250x150 before exact scaling.
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio)
            n *= 2;

        return (int)n;
    }
}
