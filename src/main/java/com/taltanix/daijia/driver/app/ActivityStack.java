/*
 * Holds one process-wide stack of activities. finishAll finishes every entry, bottom to top, and
 * then empties the stack. The two work-car handlers show a string-resource toast on the topmost
 * activity that is not finishing.
 */
package com.taltanix.daijia.driver.app;

import android.app.Activity;

import util.ToastUtils;

import java.util.Stack;

public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void handleLoseWorkCar() {
        toastOnTop(R.string.lose_work_car);
    }

    public void handleGetWorkCar() {
        toastOnTop(R.string.get_work_car);
    }

    private void toastOnTop(int resId) {
        // The walk runs from the newest entry down. If the stack is empty or every entry is
        // finishing, no toast appears.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                ToastUtils.show(activity, activity.getString(resId));
                return;
            }
        }
    }
}
