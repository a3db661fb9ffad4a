/*
 * Tracks the device orientation that Android reports, and on each callback stores the latest angle
 * and its difference from the previous reading.
 */
package com.braviro.abppaid;

import android.content.Context;
import android.view.OrientationEventListener;

public class Orientator extends OrientationEventListener
{
    public int _iLastOrientation = 0;
    public int _iLastOrientationChange = 0;

    public Orientator(Context context, int rate) {
        super(context, rate);
    }
    public void onOrientationChanged(int orientation)
    {
        _iLastOrientationChange = orientation - _iLastOrientation;
        _iLastOrientation = orientation;
    }

}
