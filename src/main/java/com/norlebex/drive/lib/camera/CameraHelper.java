package com.norlebex.drive.lib.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.Surface;
import android.view.WindowManager;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers for choosing camera sizes, setting preview and photo orientation, and scaling
 * captured JPEGs. The private constructor keeps the class from being instantiated.
 */
public class CameraHelper {

    private static final int DEGREES_0 = 0;
    private static final int DEGREES_90 = 90;
    private static final int DEGREES_180 = 180;
    private static final int DEGREES_270 = 270;

    private CameraHelper() {
        super();
    }

    /**
     * Get the supported picture sizes for a specified camera, ordered from smallest to largest.
     *
     * @param parameters camera parameters
     * @return supported sizes, ordered from smallest to largest
     */
    public static List<Camera.Size> getSupportedSizesOrderedByTotalPixelsAscending(Camera.Parameters parameters) {
        // Collections.sort sorts this list in place, and the same list object is returned.
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        Collections.sort(supportedSizes, new SortBySmallestTotalPixels());
        return supportedSizes;
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Find a list of supported preview sizes matching the ratio parameter.
     *
     * @param parameters  camera parameters
     * @param aspectRatio aspect ratio of the desired sizes
     * @return list of supported preview sizes matching the ratio
     */
    public static List<Camera.Size> getPreviewSizesMatchingRatioOrderedByTotalPixelsDescending(Camera.Parameters parameters, float aspectRatio) {
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> matchingSizes = new ArrayList<Camera.Size>();

        // This is exact float equality. 1280x720 and 1920x1080 both give 16/9 as the same float,
        // so both match. 854x480 gives 1.7791667, so it is dropped.
        for (Camera.Size size : supportedSizes)
            if (size.width / (float) size.height == aspectRatio) {
                matchingSizes.add(size);
            }

        Collections.sort(matchingSizes, new SortByLargestTotalPixels());

        return matchingSizes;
    }

    /**
     * Get the smallest supported picture size that matches or is larger than the given size.
     *
     * @param parameters camera parameters
     * @param width      approximate width
     * @param height     approximate height
     * @return size matching the parameters, or the largest supported size if none is large enough
     */
    public static Camera.Size getSupportedSizeByApproxWidthHeight(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = CameraHelper.getSupportedSizesOrderedByTotalPixelsAscending(parameters);

        // Because the list is ascending, the first hit is the smallest size that covers both
        // dimensions. A request for 1000x700 from 640x480, 1280x720 and 1920x1080 returns
        // 1280x720.
        for (Camera.Size aSize : sizes) {
            if (aSize.width >= width && aSize.height >= height) {
                return aSize;
            }
        }

        // If no size is large enough, the largest is returned. An empty list throws
        // IndexOutOfBoundsException here.
        return sizes.get(sizes.size() - 1);
    }

    /**
     * Find the largest supported preview size matching the ratio of @param size whose width does not
     * exceed its width, falling back to the smallest matching size.
     *
     * @param parameters camera parameters
     * @param size       desired size for the camera preview
     * @return size matching the parameters if found, null if no size has the ratio
     */
    public static Camera.Size getBestMatchSupportedPreviewSize(Camera.Parameters parameters, Camera.Size size) {
        List<Camera.Size> sizes = getPreviewSizesMatchingRatioOrderedByTotalPixelsDescending(parameters, size.width / (float) size.height);
        Camera.Size bestMatchingSize = null;

        // The list is largest first, so the first size whose width fits wins. If none fits, the
        // loop ends on the smallest matching size. If no size has the ratio, the result is null.
        for (Camera.Size aSize : sizes) {

            bestMatchingSize = aSize;
            if (aSize.width <= size.width) {
                break;
            }
        }
        return bestMatchingSize;
    }

    /**
     * Correct the orientation of the preview of a camera.
     *
     * @param context application context
     * @param camera  camera for which orientation should be corrected
     */
    public static void correctCameraOrientation(Context context, Camera camera) {
        // setRotation tags captured JPEGs and setDisplayOrientation turns the preview, so both get
        // the same degrees. Parameter changes take effect only after setParameters.
        Camera.Parameters parameters = camera.getParameters();
        int orientation = getDisplayOrientationDegrees(context);
        parameters.setRotation(orientation);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(orientation);
    }

    /**
     * Resize image.
     *
     * @param imageByteArray byte array of image.
     * @param maxSize        max size for width or height.
     * @return resized image.
     */
    public static Bitmap resizeImage(byte[] imageByteArray, int maxSize) {

        Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

        // Limit the size of the Bitmap
        // First determine which dimension is larger; width or height
        float widthOrHeight = maxSize / (float) (originalBitmap.getWidth() > originalBitmap.getHeight() ? originalBitmap.getWidth() : originalBitmap.getHeight());

        // Now create a matrix that will resize the bitmap to the desired values
        Matrix resizeMatrix = new Matrix();
        resizeMatrix.postScale(widthOrHeight, widthOrHeight);

        // If the image was rotated, we should rotate it back in the resized Bitmap
        Integer rotation = CameraHelper.getExifRotation(imageByteArray);

        if (rotation != null) {
            // The rotation is applied after the scale, so the output is upright with its longer
            // side at maxSize.
            resizeMatrix.postRotate(rotation);
        }

        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), resizeMatrix, true);

    }

    /**
     * Returns clockwise degrees of 90, 180 or 270 taken from the IFD0 Orientation tag. It returns
     * null for normal, absent or mirrored orientations and for metadata that cannot be read. If
     * several IFD0 directories carry the tag, the last one wins.
     */
    public static Integer getExifRotation(byte[] imageByteArray) {
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(imageByteArray)));

            if (metadata == null) {
                return null;
            }

            Integer orientation = null;

            for (ExifIFD0Directory directory : metadata.getDirectoriesOfType(ExifIFD0Directory.class)) {
                if (directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                    orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                }
            }

            if (orientation == null) {
                return null;
            }

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return null;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return DEGREES_90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return DEGREES_180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return DEGREES_270;
                default:
                    return null;
            }
        } catch (ImageProcessingException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (MetadataException e) {
            return null;
        }
    }

    public static int getDisplayOrientationDegrees(Context context) {
        return getDisplayOrientationDegrees(context, context.getResources().getConfiguration().orientation);
    }

    /**
     * Combines the display rotation with the configuration orientation to get degrees for the
     * camera. For example, ROTATION_0 in portrait gives 90 and ROTATION_0 in landscape gives 0. An
     * unknown rotation gives 0.
     */
    public static int getDisplayOrientationDegrees(Context context, int orientation) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int rotation = windowManager.getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                return orientation == Configuration.ORIENTATION_PORTRAIT ? DEGREES_90 : DEGREES_0;

            case Surface.ROTATION_90:
                return orientation == Configuration.ORIENTATION_LANDSCAPE ? DEGREES_0 : DEGREES_270;

            case Surface.ROTATION_180:
                return orientation == Configuration.ORIENTATION_PORTRAIT ? DEGREES_270 : DEGREES_180;

            case Surface.ROTATION_270:
                return orientation == Configuration.ORIENTATION_LANDSCAPE ? DEGREES_180 : DEGREES_90;

            default:
                return DEGREES_0;
        }
    }

    /**
     * Orders sizes by width times height, largest first. Equal areas compare as 0 and keep their
     * order, because Collections.sort is stable.
     */
    private static class SortByLargestTotalPixels implements Comparator<Camera.Size> {
        public int compare(Camera.Size size1, Camera.Size size2) {
            return size1.width * size1.height < size2.width * size2.height ? 1 :
                    size1.width * size1.height > size2.width * size2.height ? -1 : 0;
        }
    }

    /**
     * Orders sizes by width times height, smallest first. Equal areas keep their order.
     */
    private static class SortBySmallestTotalPixels implements Comparator<Camera.Size> {
        public int compare(Camera.Size size1, Camera.Size size2) {
            return size1.width * size1.height < size2.width * size2.height ? -1 :
                    size1.width * size1.height > size2.width * size2.height ? 1 : 0;
        }
    }
}
