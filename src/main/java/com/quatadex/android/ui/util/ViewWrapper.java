package com.quatadex.android.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stands in the hierarchy for a wrappable view during a screenshot and draws that view's content.
 */
public class ViewWrapper extends View {
    private WrappableView view;

    public ViewWrapper(Context context) {
        super(context);
    }

    public void setView(WrappableView view) {
        this.view = view;
    }

    public WrappableView getView() {
        return view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (view != null) {
            ((View) view).draw(canvas);
        }
    }
}
