/*
 * Cycles three pictures through three ImageViews, shifting each picture one view to the right
 * every 200 ms. A Runnable built in onFinishInflate sets all three images based on count, advances
 * count modulo 3 and reposts itself on the Handler. start and stop must come after inflation.
 * start removes any pending post first, so repeated calls keep only one loop.
 */
package com.valrobex.speed.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrobex.speed.R;

/**
 * 三张图片轮换动画view
 */
public class RoundAnimation extends RelativeLayout {

    private Runnable runnable;////更新数据
    /**
     * Always 0, 1 or 2 after each tick, because it is reduced modulo 3.
     */
    private int count = 0;//辅助标示用于控制更新哪张图片
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private ImageView imageView1, imageView2, imageView3;

    public RoundAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.round_animation, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView1 = findViewById(R.id.image1);
        imageView2 = findViewById(R.id.image2);
        imageView3 = findViewById(R.id.image3);

        runnable = new Runnable() {
            @Override
            public void run() {
                // Order per count: 0 gives views 1,2,3 the pictures 1,2,3; 1 gives 3,1,2; 2 gives
                // 2,3,1. So picture 1 moves from view 1 to 2 to 3, and a full cycle takes 600 ms.
                if (count == 0) {
                    imageView1.setImageResource(R.mipmap.ic_image_1);
                    imageView2.setImageResource(R.mipmap.ic_image_2);
                    imageView3.setImageResource(R.mipmap.ic_image_3);
                }
                if (count == 1) {
                    imageView1.setImageResource(R.mipmap.ic_image_3);
                    imageView2.setImageResource(R.mipmap.ic_image_1);
                    imageView3.setImageResource(R.mipmap.ic_image_2);
                }
                if (count == 2) {
                    imageView1.setImageResource(R.mipmap.ic_image_2);
                    imageView2.setImageResource(R.mipmap.ic_image_3);
                    imageView3.setImageResource(R.mipmap.ic_image_1);
                }
                count++;
                count %= 3;
                mHandler.postDelayed(this, 200L);
            }
        };
    }


    /**
     * 开始动画
     */
    public void start() {
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 200L);
    }

    /**
     * 停止动画
     */
    public void stop() {
        // Leaves the current pictures on screen, and count is not reset, so the next start
        // continues the rotation.
        mHandler.removeCallbacks(runnable);
    }

}
