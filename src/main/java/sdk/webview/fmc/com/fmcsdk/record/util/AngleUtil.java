/*
 * Maps a sensor's x and y readings to one of the rotation angles 0, 90, 180 or 270.
 */
package sdk.webview.fmc.com.fmcsdk.record.util;

public class AngleUtil {
    /**
     * 获取传感器方向角度
     */
    public static int getSensorAngle(float x, float y) {
        int angle=0;
        int yThreshold = 7;
        // The axis with the larger magnitude decides, and weak readings give 0; for example x=5,
        // y=2 gives 270.
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4) {
                angle=270;
            } else if (x < -4) {
                angle=90;
            }
        } else {
            if (y > yThreshold) {
                angle=0;
            } else if (y < -yThreshold) {

                angle=180;
            }
        }
        return angle;
    }
}
