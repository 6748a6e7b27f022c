/*
 * Draws a speed gauge: an outer 270° track with a progress arc, a three-band inner ring, the
 * reading and its unit in the middle, six scale labels, a caption below, and a dot at the end of
 * the progress arc. onSizeChanged fixes two square bounding rects. onDraw reads only those rects
 * and the view size, so it relies on a size having been set first. Each draw reconfigures every
 * paint from the current width, turns centerValue and maxValue into one sweep angle, and uses that
 * angle for both the progress arc and the dot. Each public setter stores its value and calls
 * invalidate, which schedules the next onDraw.
 */
package com.valrobex.speed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.valrobex.speed.utils.NumUtils
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class NetMeterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    /**
     * The reading on display; it sets the progress arc's length, the dot's position and the large
     * center text. It starts at 0, so a fresh view shows no progress.
     */
    private var centerValue: Float = 0f

    private val ring_1_color = Color.parseColor("#00FFEE")   //0-1/3  内环百分比
    private val ring_2_color = Color.parseColor("#FFEE00")   //1/3-2/3
    private val ring_3_color = Color.parseColor("#FF3906")   //2/3-100%
    private val outRingBgColor = Color.parseColor("#989898") //外环背景色
    private val outRingColor = Color.parseColor("#B2A4FF")   //外环颜色
    private val dot_color = Color.parseColor("#ffffff")      //小圆点颜色

    private val centerTextColor = Color.parseColor("#00FFEE") //中心文字颜色
    private val otherTextColor = Color.parseColor("#ffffff")

    //中间文字单位
    private var centerValueUnit: String = "Mb/s"

    //刻度最大值
    private var maxValue: Int = 100

    //底部提示语
    private var bottomTip: String = "中国移动"

    private val inRingRecf = RectF() //内环区域
    private val outRingRecf = RectF() //外环区域

    private val ring1Paint = Paint() //内环,前1/3
    private val ring2Paint = Paint() //1/3-2/3
    private val ring3Paint = Paint() //2/3-100%

    private val outRingBgPaint = Paint() //外环背景
    private val outRingPaint = Paint() //外环

    private val dotPaint = Paint() //小圆点

    private val centerValuePaint = Paint() //中心值,速度
    private val centerValueTipPaint = Paint() //中心值,单位

    private val value1Paint = Paint() // 零点的值
    private val value2Paint = Paint() // 1/5的值
    private val value3Paint = Paint() // 2/5的值
    private val value4Paint = Paint() // 3/5的值
    private val value5Paint = Paint() // 4/5的值
    private val value6Paint = Paint() // 5/5的值

    private val bottomTipPaint = Paint() //底部提示语



    /**
     * Android measures arc angles clockwise from the positive x axis, so 135° is the lower left; a
     * 270° sweep passes over the top and ends at 45°, lower right, leaving the gap at the bottom.
     */
    private val startAngle = 135f //起始角度
    private val sweepAngle = 270f //范围角度

    /**
     * Both rects are squares based on the smaller side, centered horizontally, and kept inside
     * the height when the view is wider than tall. onDraw positions everything from them, so
     * nothing lines up until a size has been set.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both diameters come from the smaller side, so the gauge stays circular; width 400 and
        // height 600 give 380 for the outer ring and 320 for the inner one.
        val outRingSize = min(width, height) * 0.95f //外环直径
        val inRingSize = min(width, height) * 0.8f //内环直径

        outRingRecf.apply {
            left = (width - outRingSize) / 2
            // top reuses the horizontal offset unless the height leaves less room. Width 400 and
            // height 600 give size 380, with left and top both 10; width 800 and height 400 give
            // size 380 with top 10.
            top = min(left, (height - outRingSize) / 2)
            right = left + outRingSize
            bottom = top + outRingSize
        }

        inRingRecf.apply {
            left = (width - inRingSize) / 2
            // With width 400 and height 600 this gives left and top 40, so both rects are centered
            // on (200, 200); with width 800 and height 400 both are centered on (400, 200).
            top = min(left, (height - inRingSize) / 2)
            right = left + inRingSize
            bottom = top + inRingSize
        }
    }

    /**
     * canvas is nullable and every draw call goes through ?., so a null canvas draws nothing.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        /**画笔初始化*/

        //外环背景
        outRingBgPaint.apply {
            // Paints are reset on every draw and sized from width, not from the smaller side, so
            // strokes and text follow the width even when the height limits the ring.
            color = outRingBgColor
            style = Paint.Style.STROKE
            strokeWidth = width * 0.02f
            isAntiAlias = true
            // ROUND caps make each arc end extend half a stroke width past its start and end
            // angles.
            strokeCap = Paint.Cap.ROUND
        }


        //外环
        outRingPaint.apply {
            color = outRingColor
            style = Paint.Style.STROKE
            strokeWidth = width * 0.02f
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }


        //内环background
        ring1Paint.apply {
            color = ring_1_color
            style = Paint.Style.STROKE
            strokeWidth = width * 0.04f
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }

        //内环background
        ring2Paint.apply {
            color = ring_2_color
            style = Paint.Style.STROKE
            strokeWidth = width * 0.04f
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }

        //内环background
        ring3Paint.apply {
            color = ring_3_color
            style = Paint.Style.STROKE
            strokeWidth = width * 0.04f
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }

        //小圆点
        dotPaint.apply {
            color = dot_color
            style = Paint.Style.FILL
            // With FILL style this stroke width does not change drawCircle; the dot's size comes
            // from the radius passed at draw time, 2.5% of the width.
            strokeWidth = width * 0.025f
            isAntiAlias = true
        }

        //中心值
        centerValuePaint.apply {
            color = centerTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            // Text sizes are width fractions too: width 400 gives 80 px for the reading and 32 px
            // for the unit under it.
            textSize = width * 0.2f
        }

        //中心值单位
        centerValueTipPaint.apply {
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            textSize = width * 0.08f
        }

        //value
        value1Paint.apply {
            // The first three label paints keep the default left alignment, so the 0, 1/5 and 2/5
            // labels on the left half extend rightward, into the ring.
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = width * 0.04f
        }

        //value
        value2Paint.apply {
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = width * 0.04f
        }

        //value
        value3Paint.apply {
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = width * 0.04f
        }

        //value
        value4Paint.apply {
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = width * 0.04f
            // The 3/5, 4/5 and max labels sit on the right half, and right alignment makes their
            // text grow leftward, into the ring rather than past its edge.
            textAlign=Paint.Align.RIGHT
        }

        //value
        value5Paint.apply {
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = width * 0.04f
            textAlign=Paint.Align.RIGHT
        }

        //value
        value6Paint.apply {
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = width * 0.04f
            textAlign=Paint.Align.RIGHT
        }


        bottomTipPaint.apply {
            color = otherTextColor
            style = Paint.Style.FILL
            isAntiAlias = true
            textSize = width * 0.05f
            textAlign = Paint.Align.CENTER
        }


        // This comes to 0.38 × the smaller side from the center (width 400: 152), the radius of
        // every scale label, the 0 and max labels included. The label for fraction k/5 sits at
        // screen angle 135° + 54°·k. The sin/cos pairs below are that point rewritten with angles
        // under 90°. Label text keeps one decimal where needed, so maxValue 12 gives 2.4, 4.8,
        // 7.2, 9.6.
        val labelRadius = min(width, height) * 0.38 //刻度值的位置距离中心的距离
        // The texts of the 1/5 to 4/5 labels.
        val labels = (1..4).map { NumUtils.numFormat(maxValue / 5f * it, 1, 10, 0, 1) }

        //根据实际中心值算出绘制多少角度
        val realSweepAngle = when {
            // Readings above maxValue clamp to the full 270°; otherwise the sweep is proportional,
            // so maxValue 100 with centerValue 50 gives 135°, and 150 gives 270°.
            centerValue >= 0 && centerValue > maxValue -> sweepAngle
            else -> centerValue / maxValue * sweepAngle
        }

        //正式绘制


        //外环背景
        canvas?.drawArc(
            outRingRecf,
            startAngle,
            sweepAngle,
            false,
            outRingBgPaint
        )

        //外环
        canvas?.drawArc(
            outRingRecf,
            startAngle,
            realSweepAngle,
            false,
            outRingPaint
        )


        //内环
        canvas?.drawArc(
            inRingRecf,
            startAngle,
            sweepAngle,
            false,
            ring3Paint
        )
        // This arc overdraws the first 180° of the full arc just drawn, and the next one overdraws
        // the first 90°, leaving three 90° bands. Drawing them in the reverse order would bury the
        // shorter arcs under the full one.
        canvas?.drawArc(
            inRingRecf,
            startAngle,
            sweepAngle / 3 * 2,
            false,
            ring2Paint
        )
        // Drawn last so its 90° band stays on top of both longer arcs.
        canvas?.drawArc(
            inRingRecf,
            startAngle,
            sweepAngle / 3,
            false,
            ring1Paint
        )

        //中心数值
        canvas?.drawText(
            NumUtils.numFormat(centerValue, 1, 99, 1, 2),
            outRingRecf.centerX(),
            outRingRecf.centerY(),
            centerValuePaint
        )


        //中心数值单位
        canvas?.drawText(
            centerValueUnit,
            outRingRecf.centerX(),
            outRingRecf.centerY() + getStringHeight(centerValueUnit, centerValueTipPaint) + height * 0.03f,
            centerValueTipPaint
        )

        //零刻度
        canvas?.drawText(
            "0",
            (width / 2 - cos(Math.toRadians(45.0)) * labelRadius).toFloat(),
            (outRingRecf.centerY() + getStringHeight(
                "0",
                value1Paint
            ) / 2 + sin(Math.toRadians(45.0)) * labelRadius).toFloat(),
            value1Paint
        )


        //1/5刻度
        canvas?.drawText(
            labels[0],
            (outRingRecf.centerX() - sin(Math.toRadians((135f - sweepAngle / 5).toDouble())) * labelRadius).toFloat(),
            (outRingRecf.centerY() - cos(Math.toRadians((135f - sweepAngle / 5).toDouble())) * labelRadius).toFloat() + getStringHeight(
                labels[0],
                value2Paint
            ) / 2,
            value2Paint
        )


        //2/5刻度
        canvas?.drawText(
            labels[1],
            (outRingRecf.centerX() - sin(Math.toRadians((135f - sweepAngle / 5 * 2).toDouble())) * labelRadius).toFloat(),
            (outRingRecf.centerY() - cos(Math.toRadians((135f - sweepAngle / 5 * 2).toDouble())) * labelRadius).toFloat() + getStringHeight(
                labels[1],
                value3Paint
            ),
            value3Paint
        )

        //3/5刻度
        canvas?.drawText(
            labels[2],
            (outRingRecf.centerX() + cos(Math.toRadians((225f - sweepAngle / 5 * 3).toDouble())) * labelRadius).toFloat(),
            (outRingRecf.centerY() - sin(
                Math.toRadians(
                    (225f - sweepAngle / 5 * 3).toDouble()
                )
            ) * labelRadius + getStringHeight(labels[2], value4Paint)).toFloat(),
            value4Paint
        )

        //4/5刻度
        canvas?.drawText(
            labels[3],
            (outRingRecf.centerX() + cos(Math.toRadians((sweepAngle / 5 * 4 - 225f).toDouble())) * labelRadius).toFloat(),
            (outRingRecf.centerY() + sin(Math.toRadians((sweepAngle / 5 * 4 - 225f).toDouble())) * labelRadius + getStringHeight(
                labels[3],
                value5Paint
            ) / 2).toFloat(),
            value5Paint
        )

        //5/5刻度
        canvas?.drawText(
            maxValue.toString(),
            (width / 2 + cos(Math.toRadians(45.0)) * labelRadius).toFloat(),
            (outRingRecf.centerY() + getStringHeight(
                maxValue.toString(),
                value6Paint
            ) / 2 + sin(Math.toRadians(45.0)) * labelRadius).toFloat(),
            value6Paint
        )


        //底部文字
        canvas?.drawText(
            bottomTip,
            outRingRecf.centerX(),
            (outRingRecf.centerY() + getStringHeight(
                maxValue.toString(),
                value6Paint
            ) + sin(Math.toRadians(45.0)) * labelRadius).toFloat(), bottomTipPaint
        )


        //小圆点
        var x = 0f
        var y = 0f

        // This is the outer ring's radius, 0.475 × the smaller side (width 400 gives 190), so the
        // dot rides on the outer arc.
        val dotRadius = outRingRecf.width() / 2

        // The dot sits at screen angle 135° + realSweepAngle on a circle of dotRadius. Each branch
        // covers one slice and rewrites the cosine and sine of that angle with an angle under 90°.
        // At a shared boundary such as 45, both neighbouring branches give the same point, and
        // when takes the first.
        when {
            // 0–45 maps to screen angles 135°–180°, the lower left. At 0 the dot lands at (cx −
            // r·cos45°, cy + r·sin45°), the start of the arc.
            0 <= realSweepAngle && realSweepAngle <= 45 -> {
                x =
                    (outRingRecf.centerX() - cos(Math.toRadians((45 - realSweepAngle).toDouble())) * dotRadius).toFloat()
                y =
                    (outRingRecf.centerY() + sin(Math.toRadians((45 - realSweepAngle).toDouble())) * dotRadius).toFloat()
            }

            // 45–135 maps to 180°–270°, the upper left. A reading of 50 out of 100 gives 135, so
            // sin 0 and cos 0 put the dot straight above the center, at (200, 10) in a 400×600
            // view.
            45 <= realSweepAngle && realSweepAngle <= 135 -> {
                x =
                    (outRingRecf.centerX() - sin(Math.toRadians((135 - realSweepAngle).toDouble())) * dotRadius).toFloat()
                y =
                    (outRingRecf.centerY() - cos(Math.toRadians((135 - realSweepAngle).toDouble())) * dotRadius).toFloat()
            }

            // 135–225 maps to 270°–360°, the upper right, with x right of center and y above it.
            135 <= realSweepAngle && realSweepAngle <= 225 -> {
                x =
                    (outRingRecf.centerX() + cos(Math.toRadians((225 - realSweepAngle).toDouble())) * dotRadius).toFloat()
                y =
                    (outRingRecf.centerY() - sin(Math.toRadians((225 - realSweepAngle).toDouble())) * dotRadius).toFloat()
            }

            // 225–270 maps to 0°–45°, the lower right. 270, the clamp for readings above maxValue,
            // puts the dot at the end of the arc, (cx + r·cos45°, cy + r·sin45°).
            225 <= realSweepAngle && realSweepAngle <= 270 -> {
                x =
                    (outRingRecf.centerX() + cos(Math.toRadians((realSweepAngle - 225).toDouble())) * dotRadius).toFloat()
                y =
                    (outRingRecf.centerY() + sin(Math.toRadians((realSweepAngle - 225).toDouble())) * dotRadius).toFloat()
            }
        }


        // Drawn after everything else so the dot stays above the rounded tip of the progress arc.
        canvas?.drawCircle(
            x,
            y,
            width * 0.025f,
            dotPaint
        )

    }

    //获取字符串的高
    private fun getStringHeight(string: String, paint: Paint): Int {
        // The bounds come from the glyphs of this exact string, not from the font's line height,
        // so different label texts get different vertical offsets; Rect holds ints, so any
        // fraction is dropped.
        val rect = Rect()
        paint.getTextBounds(string, 0, string.length, rect)
        return rect.height()
    }

    /**
     * The value is not range-checked here. Clamping happens only in onDraw, for the arc and the
     * dot, while the center text is formatted from the stored value.
     */
    fun setCenterValue(value: Float) {
        centerValue = value
        invalidate()
    }

    /**
     * The unit is drawn centered below the reading, one unit-text height plus 3% of the view
     * height under the reading's baseline.
     */
    fun setCenterValueUnit(str: String) {
        centerValueUnit = str
        invalidate()
    }

    /**
     * maxValue scales the sweep and the labels. The 1/5 to 4/5 labels are recomputed from it on
     * the next draw, and the last label prints it through toString.
     */
    fun setMaxValue(value: Int) {
        maxValue = value
        invalidate()
    }

    /**
     * The caption is drawn centered, with its baseline half a max-label height below the baselines
     * of the 0 and max labels.
     */
    fun setBottomTip(str: String) {
        bottomTip = str
        invalidate()
    }
}
