/*
 * Turns one of the label constants into a new Android Interpolator with a fixed strength. The
 * result is kept in a shared static field and returned. An unknown label returns the previous
 * result, or null if no call has matched yet, and a null label throws in the string switch.
 */
package com.alterex.eagle.tools;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class InterpolatorUtils {

    /**
     * The switch compares the exact text of these labels, so the constants themselves serve as the
     * lookup keys.
     */
    public static final String LINEAR = "线性";//直线
    public static final String ACC = "加速";

    public static final String DEC = "减速";
    public static final String ACC_DEC = "加速减速";

    public static final String ANTI = "开始向后荡，然后向前荡";

    public static final String ANTI_OVER = "开始向上推，然后向下荡，荡过最低线。然后再回到最低线。";

    public static final String OVER_SHOOT = "改变了过去甩过然后回来。";

    public static final String BOUNCE = "弹跳";
    public static final String CYCLE = "指定的周期重复动画。变化率曲线为正弦。";
    /**
     * Shared by all callers; each match replaces it with a new instance.
     */
    public static Interpolator INERPOLATOR = null;

    public static Interpolator instance(String name) {
        switch (name) {
            case ACC_DEC:
                INERPOLATOR = new AccelerateDecelerateInterpolator();
                break;
            case DEC: //先到快，再减速
                // A factor of 10 gives 1-(1-t)^20, so at t=0.1 the output is already about 0.88.
                INERPOLATOR = new DecelerateInterpolator(10);
                break;
            case ACC: //一直加速
                // A factor of 10 gives t^20, so at t=0.5 the output is still about 0.000001 and
                // nearly all movement happens at the end.
                INERPOLATOR = new AccelerateInterpolator(10);
                break;
            case LINEAR://线性,速度是固定的
                INERPOLATOR = new LinearInterpolator();
                break;

            case ANTI: //先后，再前，完成
                // A tension of 10 against the default of 2 makes the backward pull before moving
                // forward much larger.
                INERPOLATOR = new AnticipateInterpolator(10);
                break;

            case ANTI_OVER: //先后,再前，超过线，再回来，完成
                INERPOLATOR = new AnticipateOvershootInterpolator(10);
                break;
            case OVER_SHOOT: //先到过去的最低点
                INERPOLATOR = new OvershootInterpolator(10);
                break;
            case BOUNCE: //先掉到底，再回来
                INERPOLATOR = new BounceInterpolator();
                break;
            case CYCLE: //指定的周期重复动画
                // With 5 cycles the output follows sin(2π·5·t): five full swings between -1 and 1,
                // ending at 0.
                INERPOLATOR = new CycleInterpolator(5);
                break;
            default:
                // Leaves the field untouched, so the last interpolator built is returned.
                break;
        }
        return INERPOLATOR;
    }
}
