/*
 * On each touch, if GlobalTouchService holds a handler, sets its keystroke collector's
 * previousKeyTime to the current time and sets awaitingInput to true.
 */
package com.welritia.bugfraudsdklib.services;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TouchCallback touchCallback = GlobalTouchService.touchHandler;
        if (touchCallback != null) {
            TouchHandler touchHandler = (TouchHandler) touchCallback;
            touchHandler.keystrokeCollector.previousKeyTime =
                System.currentTimeMillis();
            touchHandler.keystrokeCollector.awaitingInput =
                true;
        }
        // Returning false leaves the event unconsumed, so the view still handles it normally.
        return false;
    }

}
