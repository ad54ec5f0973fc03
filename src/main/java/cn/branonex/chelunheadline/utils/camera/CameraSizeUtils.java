/*
 * Picks camera picture and preview sizes. chooseBestPictureSize keeps the size already set in the
 * parameters when it beats the requested area and matches its ratio. Otherwise it sorts the
 * supported sizes largest first and prefers a 4:3 or 16:9 size bigger than the request.
 * chooseOptimalPreviewSize matches a target ratio first and then the screen's shorter side. Ratios
 * are compared with literal 0.01 tolerances.
 */
package cn.branonex.chelunheadline.utils.camera;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeUtils {
    /**
     * Same value as the literal 0.01 tolerances used in the methods below.
     */
    final float ratioTolerance = 0.01f;

    /**
     * 根据要求的宽高获取最接近的支持的Size
     *
     * @param params 参数
     * @param width  需要的宽度
     * @param height 需要的高度
     * @return 返回寻找根据传入要求获取最接近的支持的Size，
     * 没有支持的Size时返回null
     */
    public Camera.Size chooseBestPictureSize(Camera.Parameters params, int width, int height) {
        // Stays null only when the current size fails the test and the supported list is null or
        // empty.
        Camera.Size size = null;

        // The size currently set on the parameters wins outright if it already has more pixels
        // than width*height and the requested ratio (within 0.01), so the supported list is only
        // searched otherwise.
        Camera.Size best = params.getPictureSize();

        if (best != null && best.width * best.height > width * height
                && Math.abs((float) best.width / best.height - (float) width / height) < 0.01) {
            size = best;
        } else {

            // Collections.sort below reorders this list object itself.
            List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
            if (supportedPictureSizes != null && supportedPictureSizes.size() != 0) {

                // Sort large to small
                Collections.sort(supportedPictureSizes, new Comparator<Camera.Size>() {

                    @Override
                    public int compare(Camera.Size a, Camera.Size b) {
                        // Larger areas sort first and ties return 0; because Collections.sort is
                        // stable, tied sizes keep their original order.
                        int aPixels = a.height * a.width;
                        int bPixels = b.height * b.width;
                        if (bPixels < aPixels) {
                            return -1;
                        }
                        if (bPixels > aPixels) {
                            return 1;
                        }
                        return 0;
                    }
                });


                // 4:3或16:9比例且大于要求尺寸的所有size
                List<Camera.Size> smallSizes16to9 = new ArrayList<Camera.Size>();


                // Keeps sizes whose ratio is within 0.01 of 4:3 (1.333) or 16:9 (1.778) and whose
                // area is strictly larger than the request. The result keeps the large-to-small
                // order.
                for (Camera.Size s : supportedPictureSizes) {
                    float r = (float) s.width / (float) s.height;
                    if ((Math.abs(r - (4.0f / 3.0f)) < 0.01 || Math.abs(r - (16.0f / 9.0f)) < 0.01)
                            && s.width * s.height > height * width) {
                        smallSizes16to9.add(s);
                    }
                }

                if (smallSizes16to9.size() > 0) {
                    // Starts from the largest candidate and moves to a later, smaller one only if
                    // its ratio is closer to the request and not wider. Example: for 1920x1080
                    // (1.778), the candidates 4000x3000 (diff 0.444) and 3840x2160 (diff 0) give
                    // index 1.
                    float diff = Math.abs((smallSizes16to9.get(0).width * 1.0f / smallSizes16to9.get(0).height) - (width * 1.0f / height));
                    int index = 0;

                    for (int i = 1; i < smallSizes16to9.size(); i++) {
                        float r1 = smallSizes16to9.get(i).width * 1.0f / smallSizes16to9.get(i).height;
                        float diff1 = Math.abs(r1 - (width * 1.0f / height));
                        if (diff1 < diff && r1 <= (width * 1.0f / height)) {
                            diff = diff1;
                            index = i;
                        }
                    }
                    size = smallSizes16to9.get(index);
                } else {
                    // No 4:3 or 16:9 size exceeds the request, so the largest supported size wins.
                    size = supportedPictureSizes.get(0);
                }

            }

        }


        return size;
    }


    /**
     * Returns null for a null or empty list; otherwise some size is always chosen.
     */
    public static Camera.Size chooseOptimalPreviewSize(
            Activity activity, List<Camera.Size> sizes, double targetRatio) {
        Camera.Size optimalSize = null;
        if (sizes == null) {
            return optimalSize;
        }
        double minDiff = Double.MAX_VALUE;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Uses the display's shorter side, so portrait and landscape give the same target.
        int targetHeight = Math.min(point.x, point.y);

        // Among sizes within 0.01 of targetRatio, keeps the one whose height is nearest the
        // target; the strict < keeps the earlier size on a tie. Example: a 1080x1920 screen gives
        // target 1080, so of the 16:9 sizes 1280x720 and 1920x1080 the second wins with a diff of
        // 0.
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.01) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // 没有比例相符的size时，只按高度选择
        if (optimalSize == null) {
            double minHeightDiff = Double.MAX_VALUE;
            // The ratio is ignored here, so the closest height wins even at a different shape.
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - targetHeight);
                }
            }
        }


        return optimalSize;
    }
}
