/*
 * Hooks a container calls around drawing its children and after layout, plus a corner-radius
 * setter.
 */
package com.tortaren.sdk.appcompat.view.round.policy;

import android.graphics.Canvas;

public interface IRoundViewPolicy {

    void beforeDispatchDraw(Canvas canvas);

    void afterDispatchDraw(Canvas canvas);

    void onLayout(int left, int top, int right, int bottom);

    void setCornerRadius(final float radius);

}
