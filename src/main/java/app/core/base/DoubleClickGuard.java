/*
 * A FragmentActivity base that filters rapid repeat taps: isDoubleClickCheck accepts the first
 * call and any call made more than one second after the previous one.
 */
package app.core.base;

import android.support.v4.app.FragmentActivity;

import java.util.Date;

/**
 * 二重クリック防止クラス
 */
public class DoubleClickGuard extends FragmentActivity {

    /** クリック可能とする時間 1000 = 1s */
    public static final long CLICK_OK_TIME = 1000;
    /** クリック時間 */
    public long mClickTime = -1;

    /**
     * 連続タップ判定
     * @return true:クリック可, false:連続クリック
     */
    public boolean isDoubleClickCheck() {

        if (mClickTime == -1) {
            mClickTime = new Date().getTime();
            return true;
        }

        final long currentTime = new Date().getTime();
        boolean result = false;

        if ((currentTime - mClickTime) > CLICK_OK_TIME) {
            result = true;
        }

        // The time is updated even when a call is rejected, so taps every 0.5 s keep being
        // rejected.
        mClickTime = currentTime;

        return result;
    }
}
