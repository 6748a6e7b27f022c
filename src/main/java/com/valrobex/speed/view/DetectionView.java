/*
 * Moves a Guideline inside the inflated layout back and forth, using a Runnable that reposts
 * itself on a Handler every 10 ms. onFinishInflate finds the guideline and builds the runnable, so
 * start and stop must be called only after inflation. start removes any pending post before
 * scheduling, so repeated calls never run two loops.
 */
package com.valrobex.speed.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.valrobex.speed.R;

/**
 * 雷达探测view
 */
public class DetectionView extends ConstraintLayout {

    private Guideline guideline;////辅助标示线
    private Runnable runnable;////更新数据
    /**
     * Starts at 1 and is not reset by stop, so the next start resumes from the last position.
     */
    private float weizi = 1;    //辅助线的移动的距离
    private boolean isUp = true;//辅助线更新是否向上
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public DetectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.detection_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideline = findViewById(R.id.guide);

        runnable = new Runnable() {
            @Override
            public void run() {
                if (isUp) {
                    weizi -= 0.01F;
                } else {
                    weizi += 0.01F;
                }
                // The bounds are checked after the step: from 1 the value falls 0.01 per tick to
                // about 0.05, then rises to about 0.95, roughly 90 ticks or 0.9 s per sweep.
                if (weizi >= 0.95) {
                    isUp = true;
                } else if (weizi <= 0.05) {
                    isUp = false;
                }
                guideline.setGuidelinePercent(weizi);
                mHandler.postDelayed(this, 10L);
            }
        };
    }


    /**
     * 开始动画
     */
    public void start() {
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 10L);
    }

    /**
     * 停止动画
     */
    public void stop() {
        mHandler.removeCallbacks(runnable);
        // Parks the guideline at percent 1 while the loop is stopped.
        guideline.setGuidelinePercent(1);

    }

}
