package com.tortaren.sdk.appcompat.view.round.abs;

/**
 * A container whose children are clipped to rounded corners. The radius is in pixels.
 */
public interface IRoundView {

    void setCornerRadius(float radius);

}
