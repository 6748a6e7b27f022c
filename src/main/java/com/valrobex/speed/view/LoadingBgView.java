/*
 * Sweeps a Guideline in one direction only, from percent 0 up to 1 and then back to 0, by
 * reposting a Runnable on a Handler every 10 ms. The guideline and the runnable exist only after
 * onFinishInflate, so start and stop need a finished inflation. start removes any pending post
 * before it schedules, so only one loop runs at a time.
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
 * 加载背景动画view
 */
public class LoadingBgView extends ConstraintLayout {

    private Guideline guideline;////辅助标示线
    private Runnable runnable;////更新数据
    private float weizi = 0;    //辅助线的移动的距离
    private boolean isRight = true;//辅助线更新方向
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public LoadingBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loadingbgview, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideline = findViewById(R.id.guide);

        runnable = new Runnable() {
            @Override
            public void run() {
                if (isRight) {
                    weizi += 0.01F;
                } else {
                    // Once the value has reached 1, the next tick jumps it straight back to 0
                    // instead of stepping down.
                    weizi = 0;
                }
                // A full cycle is about 100 steps of 0.01 (roughly 1 s) up to at least 1, plus one
                // reset tick at 0.
                if (weizi <= 0) {
                    isRight = true;
                } else if (weizi >= 1) {
                    isRight = false;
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
        // Shows the guideline at 0, but weizi and isRight keep their values for the next start.
        guideline.setGuidelinePercent(0);

    }

}
