// Stand-in for TapTargetView (not served for the support library): a dimmed overlay over the
// activity that rings the target view and shows the title and description; a tap dismisses it.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapTargetView extends FrameLayout {
    private final TapTarget target;
    private final Listener listener;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss();
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }

    TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        setWillNotDraw(false);
        setBackgroundColor(Color.argb(200, 21, 101, 192));
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(dp(4));
        ring.setColor(Color.WHITE);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(target.title, 22));
        texts.addView(text(target.description, 16));
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            if (listener != null) {
                listener.onTargetDismissed(this, true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finished touch anywhere on the overlay counts as a target click here, whereas
        // TapTargetView tells a tap on the target apart from a tap outside it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onTargetClick(this);
            } else {
                dismiss();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws one fixed white ring around the target each frame, with none of the expanding or
        // pulsing animation that TapTargetView shows.
        super.onDraw(canvas);
        View view = target.targetView();
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        view.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        float cx = targetPos[0] - ownPos[0] + view.getWidth() / 2f;
        float cy = targetPos[1] - ownPos[1] + view.getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.max(view.getWidth(), view.getHeight()) / 2f + dp(8), ring);
    }

    private TextView text(CharSequence value, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int pad = (int) dp(24);
        view.setPadding(pad, pad / 3, pad, pad / 3);
        return view;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
