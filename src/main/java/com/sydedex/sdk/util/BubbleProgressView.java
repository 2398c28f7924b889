package com.sydedex.sdk.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with a bubble above the current point that shows the percentage.
 */
public class BubbleProgressView extends View {
    /**
     * 进度条轨道画笔
     */
    private Paint trackPaint;
    /**
     * 进度条画笔
     */
    private Paint progressPaint;
    /**
     * 文字画笔
     */
    private Paint textPaint;

    /**
     * 进度条轨道path
     */
    private Path trackPath;
    /**
     * 进度条path
     */
    private Path progressPath;
    /**
     * 气泡path
     */
    private Path bubblePath;

    /**
     * path测量类
     */
    private PathMeasure pathMeasure;
    /**
     * 文字颜色
     */
    private int textColor = -1;
    /**
     * 气泡偏移量
     */
    private float bubbleOffset = 22.0f;
    /**
     * 轨道色
     */
    private int trackColor;
    /**
     * 进度条色
     */
    private int progressColor;

/**
 * 进度 0~1
 */
private float progress = 0f;
/**
 * 气泡三角形宽度的一半
 */
private float arrowHalfWidth = 5.0f;
/**
 * 气泡圆角半径
 */
private float cornerRadius = 5.0f;
/**
 * 文字
 */
private String label = "0%";

    /**
     * textSize, padding and the other sizes are raw pixels, not scaled by density.
     */
    private float textSize = 22.0f;

    private float padding = 15.0f;
    private Paint.FontMetricsInt fontMetrics;

    public BubbleProgressView(Context context) {
        this(context, null);
    }

    public BubbleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        // The track stroke is bubbleOffset wide, so its top edge sits half that below the arrow
        // tip.
        trackPaint.setStrokeWidth(bubbleOffset);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // This paint fills the bubble. The progress line itself is drawn with trackPaint,
        // recolored.
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        trackPath = new Path();
        progressPath = new Path();
        bubblePath = new Path();
        pathMeasure = new PathMeasure();

        trackColor = Color.parseColor("#E5E5E5");
        progressColor = Color.parseColor("#43A5FF");

        progressPaint.setColor(Color.parseColor("#43A5FF"));

        // Font metrics are cached once, so changing textSize later would leave them stale.
        fontMetrics = textPaint.getFontMetricsInt();
    }

    /**
     * 绘制气泡
     */
    private void drawBubble(Canvas canvas) {
        Rect textBound = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), textBound);
        int textWidth = (int) (textBound.width() + padding);
        int textHeight = (int) (textBound.height() + padding);

        bubblePath.reset();
        float[] pos = new float[2];
        float[] tan = new float[2];
        // Progress is expected in 0..1. getPosTan clamps the distance to the path length.
        float distance = progress * pathMeasure.getLength();
        pathMeasure.getPosTan(distance, pos, tan);

        // The arrow tip sits bubbleOffset above the track point, with its base arrowHalfWidth
        // higher.
        bubblePath.moveTo(pos[0], pos[1] - bubbleOffset);
        bubblePath.lineTo(pos[0] + arrowHalfWidth, pos[1] - arrowHalfWidth - bubbleOffset);
        bubblePath.lineTo(pos[0] - arrowHalfWidth, pos[1] - arrowHalfWidth - bubbleOffset);
        bubblePath.close();

        // The box extends progress*textWidth to the left and the rest to the right, so it leans
        // right at 0 and left at 1. With textWidth 60 and progress 0.25 that is 15 left and 45
        // right, plus 7.5 on each side.
        RectF rectF = new RectF(
                pos[0] - arrowHalfWidth - cornerRadius / 2f - progress * textWidth,
                pos[1] - arrowHalfWidth - bubbleOffset - textHeight,
                pos[0] + arrowHalfWidth + cornerRadius / 2f + (1 - progress) * textWidth,
                pos[1] - arrowHalfWidth - bubbleOffset);
        bubblePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);

        canvas.drawPath(bubblePath, progressPaint);

        // 计算baseline, 绘制文字在矩形中央
        int baseline = (fontMetrics.bottom - fontMetrics.ascent) / 2 - fontMetrics.bottom;
        canvas.drawText(label, rectF.centerX(), rectF.centerY() + baseline, textPaint);
    }

    /**
     * 绘制进度条轨道
     */
    private void drawProgressTrack(Canvas canvas) {
        // Reset because getSegment appends to the destination path.
        progressPath.reset();
        // 绘制轨道
        trackPaint.setColor(trackColor);
        canvas.drawPath(trackPath, trackPaint);
        // 绘制进度条
        float length = pathMeasure.getLength() * progress;
        pathMeasure.getSegment(0, length, progressPath, true);
        trackPaint.setColor(progressColor);
        canvas.drawPath(progressPath, trackPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制轨道和进度条
        drawProgressTrack(canvas);
        // 绘制气泡
        drawBubble(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is inset 30px from each side and sits 2*bubbleOffset above the bottom, leaving
        // room for the bubble above.
        trackPath.reset();
        trackPath.moveTo(30, h - bubbleOffset * 2);
        trackPath.lineTo(w - 30, h - bubbleOffset * 2);

        pathMeasure.setPath(trackPath, false);

        this.invalidate();
    }

    /**
     * 设置进度并重绘
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // The label truncates, so 0.999 shows as 99%.
        label = (int) (progress * 100) + "%";

        this.invalidate();
    }

    /**
     * The animator finds setProgress(float) by the name "progress", so renaming it breaks the
     * animation. It always starts from 0 and runs for 2 s.
     */
    public void setProgressWithAnim(float progress) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", 0, progress);
        objectAnimator.setDuration(2000).start();
    }
}
