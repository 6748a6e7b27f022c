/*
 * Plots up to ten integer values as a line chart with a dot and a numeric label at each point.
 * addData collects values and requests a redraw, and every onDraw rebuilds the paints, the x slots
 * and the y positions from the current view size before drawing. Each point gets a segment from
 * the previous point, a dot, then a label. clean empties the stored values.
 */
package com.valrobex.speed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class LineChartView : View {
    /**
     * Values in arrival order; addData keeps at most ten, one per x slot built by initX.
     */
    private var list = mutableListOf<Int>()
    /**
     * Pixel coordinates matching list by index, recomputed on each draw.
     */
    private var xList = mutableListOf<Int>()
    private var yList = mutableListOf<Int>()
    private val lineColor = Color.parseColor("#00FFEE")
    private val dotColor = Color.parseColor("#00FFEE")
    private val textColor = Color.parseColor("#00FFEE")
    private var linePaint = Paint()
    private var dotPaint = Paint()
    private var textPaint = Paint()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        initPaint()
        initX()
        initY()
        for (i in list.indices) {
            if (i == 0) {
                // The first point has no predecessor, so its start and end coincide.
                canvas?.drawLine(xList[0].toFloat(), yList[0].toFloat(), xList[0].toFloat(), yList[0].toFloat(), linePaint)
            } else {
                canvas?.drawLine(
                    xList[i - 1].toFloat(),
                    yList[i - 1].toFloat(),
                    xList[i].toFloat(),
                    yList[i].toFloat(),
                    linePaint
                )
            }
            canvas?.drawCircle(
                xList[i].toFloat(),
                yList[i].toFloat(),
                width * 0.01f,
                dotPaint
            )
            // Local lowest points on screen get their label below the dot, all others above it
            if (i == 0 || i >= list.size - 1 || yList[i] <= yList[i - 1] || yList[i] <= yList[i + 1]) {
                canvas?.drawText(
                    "${list[i]}",
                    xList[i].toFloat(),
                    (yList[i] - getStringHeight("${list[i]}", textPaint) * 1.5).toFloat(),
                    textPaint
                )
            } else {
                canvas?.drawText(
                    "${list[i]}",
                    xList[i].toFloat(),
                    (yList[i] + getStringHeight("${list[i]}", textPaint) * 1.5).toFloat(),
                    textPaint
                )
            }
        }
    }

    // Maps the values into the middle 70% of the view height, larger values higher up
    private fun initY() {
        // With height 1000, height2 is 700, so the minimum maps to 850 and the maximum to 150.
        val height2 = height * 0.7f
        yList.clear()
        for (num in list) {
            // Equal values, or a single value, would divide by zero below, so they all go to 85%
            // of the height.
            if(list.maxOrNull()==list.minOrNull()){
                yList.add((height-height*0.15f).toInt())
            }else{
                yList.add((height2-(num-list.minOrNull()!!)/(list.maxOrNull()!!-list.minOrNull()!!).toFloat() * height2+height*0.15f).toInt())
            }
        }
    }

    private fun initX() {
        xList.clear()
        // Integer division; with width 1000 the slots centre at 50, 150 … 950.
        val gap = width / 10
        xList.add(0, gap / 2 + gap * 0)
        xList.add(1, gap / 2 + gap * 1)
        xList.add(2, gap / 2 + gap * 2)
        xList.add(3, gap / 2 + gap * 3)
        xList.add(4, gap / 2 + gap * 4)
        xList.add(5, gap / 2 + gap * 5)
        xList.add(6, gap / 2 + gap * 6)
        xList.add(7, gap / 2 + gap * 7)
        xList.add(8, gap / 2 + gap * 8)
        xList.add(9, gap / 2 + gap * 9)
    }

    /**
     * Sizes scale with the current width, so the chart keeps its proportions on any view size.
     */
    private fun initPaint() {
        linePaint.color = lineColor
        linePaint.style = Paint.Style.FILL
        linePaint.strokeWidth = width * 0.005f
        linePaint.isAntiAlias = true
        dotPaint.color = dotColor
        dotPaint.style = Paint.Style.FILL
        dotPaint.strokeWidth = width * 0.03f
        dotPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = width * 0.03f
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * Height of the tight glyph bounds for this string and paint, not the font's line height.
     */
    private fun getStringHeight(string: String, paint: Paint): Int {
        val rect = Rect()
        paint.getTextBounds(string, 0, string.length, rect)
        return rect.height()
    }

    fun addData(int: Int) {
        // Values past the tenth are dropped, yet the view still redraws.
        if (list.size < 10) {
            list.add(int)
        }
        invalidate()
    }

    fun clean() {
        // xList and yList are rebuilt on every draw anyway.
        list.clear()
        xList.clear()
        yList.clear()
    }
}
