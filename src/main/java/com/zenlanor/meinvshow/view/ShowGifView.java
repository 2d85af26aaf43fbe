/*
 * Plays a gift animation in a view forced to a screen-width square. It draws either a decoded GIF
 * Movie frame by frame or, for the full-screen gift type, one centered bitmap. A caller picks a
 * source with a play method, which clears the other sources and shows the view and its parent,
 * then calls initMovie to decode it. onDraw keeps invalidating itself until the elapsed time
 * passes the movie duration, and at each finish the GifFinishLisenner decides whether to replay.
 * adjust, called from both onSizeChanged and initMovie, derives the shared scale and centering
 * offsets that drawMovie and drawText use, while stopGif clears everything and hides the view.
 */
package com.zenlanor.meinvshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zenlanor.lib.afinal.view.ImageLoadView;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.bean.GifBean;
import com.zenlanor.meinvshow.common.ShowGiftUtil;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.UIHelper;

import java.io.IOException;
import java.io.InputStream;

public class ShowGifView extends ImageLoadView {
    private int imageWidth, imageHeight;
    /**
     * Uptime in ms when the current play started; 0 means the next onDraw takes the current time
     * as the start, which is how a replay is triggered.
     */
    private long mMovieStart;
    /**
     * Number of completed plays, passed to the finish listener; only stopGif resets it.
     */
    private int mCount;
    private String gifUrl;
    private String gifSDPath;
    private String gifAssetPath;
    private int gifRid;
    private Bitmap gifBitmap;

    /**
     * Drawing offsets in unscaled GIF units: drawMovie scales the canvas by sx before drawing at
     * (x, y), so on screen they become x * sx and y * sx.
     */
    private float x;
    private float y;
    private float viewWidth;
    private float viewHeight;
    private GifFinishLisenner gifFinishLisenner = null;
    /**
     * Uniform scale from GIF pixels to view pixels; adjust stores the smaller of the width and
     * height ratios in sx, and both drawMovie and drawText apply it to both axes.
     */
    float sx = 0;
    float sy = 0;
    private Movie movie;
    /**
     * "-2" draws the playBitmap bitmap with a scale-in and a 6 s finish timer, "2" holds the last
     * GIF frame with the sender/gift/receiver text for 2 s, and any other value hands each finish
     * straight to the listener.
     */
    private String giftType = "0";// 礼物类型

    /**
     * 公告画板区域
     */
    private float board_x = 200;
    private float board_y = 290;
    private float board_w = 324;
    private float board_h = 110;
    /**
     * Most lines autoSplit returns; the last of them is ellipsized.
     */
    private int maxLine = 5;

    /**
     * Keeps the full-screen bitmap branch of onDraw from posting more than one delayed finish
     * message per play; playBitmap or a replay request clears it.
     */
    private boolean isAnimationStart = false;

    public ShowGifView(Context context) {
        super(context);
        UIHelper.changeViewLayerType(this);
    }

    public ShowGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIHelper.changeViewLayerType(this);
    }

    private GifBean mgifbean;

    public GifBean getMgifbean() {
        return mgifbean;
    }

    public void setMgifbean(GifBean mgifbean) {
        this.mgifbean = mgifbean;
    }

    /**
     * Each play method records one source and blanks the others, so initMovie's priority order
     * sees only that one; an empty argument still makes the view visible but keeps the previous
     * source.
     */
    public void playUrlGif(String gifUrl) {
        setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(gifUrl)) {
            this.gifUrl = gifUrl;
            this.gifSDPath = "";
            this.gifRid = 0;
            this.gifAssetPath = "";
        }
    }

    public void playSDPathGif(String gifSDPath) {
        setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(gifSDPath)) {
            this.gifSDPath = gifSDPath;
            this.gifRid = 0;
            this.gifUrl = "";
            this.gifAssetPath = "";
        }
    }

    public void playAssetPathGif(String gifAssetPath) {
        setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(gifAssetPath)) {
            this.gifAssetPath = gifAssetPath;
            this.gifSDPath = "";
            this.gifRid = 0;
            this.gifUrl = "";
        }
    }

    public void playRidGif(int gifRid) {
        setVisibility(View.VISIBLE);
        if (gifRid != 0) {
            this.gifRid = gifRid;
            this.gifUrl = "";
            this.gifSDPath = "";
            this.gifAssetPath = "";
        }
    }

    /**
     * The view keeps this bitmap and stopGif recycles it, so the caller must not draw it after
     * stopGif. Clearing isAnimationStart lets onDraw post a fresh 6 s finish message.
     */
    public void playBitmap(Bitmap bitmap) {
        setVisibility(View.VISIBLE);
        if (bitmap != null) {
            this.gifBitmap = bitmap;
            this.gifRid = 0;
            this.gifUrl = "";
            this.gifSDPath = "";
            this.gifAssetPath = "";
            isAnimationStart = false;
        }
    }

    /**
     * Clears the sources and playback counters so the next initMovie and onDraw start from zero,
     * then hides the view and its parent.
     */
    public void stopGif() {
        gifUrl = null;
        gifSDPath = null;
        gifRid = 0;
        gifAssetPath = null;

        if (gifBitmap != null) {
            gifBitmap.recycle();
            gifBitmap = null;
        }
        movie = null;
        mCount = 0;
        mMovieStart = 0;

        setVisibility(View.GONE);
    }

    /**
     * Applies the same visibility to the parent, so the view must be attached: without a parent
     * the cast gives null and the call throws.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ((View) getParent()).setVisibility(visibility);

    }

    /**
     * count is mCount for a normal finish and Integer.MAX_VALUE when initMovie decoded no movie.
     */
    public interface GifFinishLisenner {
        /**
         * 播放结束
         *
         * @param count 第几次播放完毕
         * @return true 直接消耗掉，false，接着重试
         */
        public boolean onGifFinish(int count);
    }

    public GifFinishLisenner getGifFinishLisenner() {
        return gifFinishLisenner;
    }

    public void setGifFinishLisenner(GifFinishLisenner gifFinishLisenner) {
        this.gifFinishLisenner = gifFinishLisenner;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    @SuppressLint("NewApi")
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        L.e("setImageDrawable:gifUrl=" + gifUrl);
    }

    /**
     * Call after choosing a source and giftType, since both decide what is loaded.
     */
    public void initMovie() {
        // No decoding here: onDraw draws the bitmap from playBitmap, while this scales the view
        // from 0.8 to 1.0 around its center over one second.
        if ("-2".equals(giftType)) {// 全屏动画
            invalidate();
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Animation是一个抽象类,而ScaleAnimation是它的子类
            animation.setDuration(1000);// 设置动画持续时间
            startAnimation(animation);// 开始动画
        } else {
            InputStream is = null;
            // Source priority is resource id, then file path, then asset path.
            if (gifRid != 0) {// res gif
                is = getResources().openRawResource(gifRid);
            } else if (!TextUtils.isEmpty(gifSDPath)) {
                is = ShowGiftUtil.getFileIS(gifSDPath);
            } else if (!TextUtils.isEmpty(gifAssetPath)) {
                is = ShowGiftUtil.getAssetsFileIS(getContext(), gifAssetPath);
            }
            if (is != null) {
                // The whole stream is read into memory before decoding, so a failed close is
                // ignored.
                byte[] gifBytes = ShowGiftUtil.streamToBytes(is);
                try {
                    is.close();
                } catch (IOException e) {
                }
                movie = Movie.decodeByteArray(gifBytes, 0, gifBytes.length);
                if (movie != null) {
                    imageHeight = movie.height();
                    imageWidth = movie.width();
                    // Recomputes scale and offsets for this GIF's size; invalidate starts the
                    // onDraw loop.
                    adjust();
                    invalidate();
                }
            }
            // A missing or undecodable source is reported as a finished play with
            // Integer.MAX_VALUE as the count.
            if (movie == null) {//找不到 gif 
                gifFinishLisenner.onGifFinish(Integer.MAX_VALUE);
            }
        }
    }

    protected void onDraw(final Canvas canvas) {
        // Without a decoded movie only type -2 with a bitmap draws here; every other case falls
        // back to the ImageLoadView drawing.
        if (imageHeight == 0 || movie == null) {
            if ("-2".equals(giftType) && gifBitmap != null) {// 全屏动画
                canvas.save();

                // Integer centering: a 1080-wide view and a 600-wide bitmap give a left edge of
                // 240.
                canvas.drawBitmap(gifBitmap, (getWidth() - gifBitmap.getWidth()) / 2, (getHeight() - gifBitmap.getHeight()) / 2, null);

                canvas.restore();
                // After 6 s the listener is asked; false clears the flag and redraws, which posts
                // another 6 s wait.
                if (!isAnimationStart) {
                    isAnimationStart = true;
                    int msgwhat = 1111;
                    Message msg = Message.obtain(getHandler(), new Runnable() {
                        @Override
                        public void run() {
                            if (!gifFinishLisenner.onGifFinish(mCount)) {// 注意是否真正播放完毕，例如网络延迟，刚卡慢，会出现播一次没有播放完
                                mMovieStart = 0;
                                isAnimationStart = false;
                                invalidate();
                            }

                        }

                    });
                    msg.what = msgwhat;
                    getHandler().sendMessageDelayed(msg, 6000);
                }
            } else {
                super.onDraw(canvas);
            }
        } else {
            // Elapsed time runs from mMovieStart; a zero duration counts as 1000 ms so the modulo
            // and finish test stay valid.
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            if (movie != null) {
                int dur = movie.duration();
                if (dur == 0) {
                    dur = 1000;
                }
                // Finished once elapsed >= dur: with dur 1500 and start 1000, now 2499 gives 0 and
                // draws frame 1499, now 2500 gives 1.
                if (now - mMovieStart - dur + 1 > 0) {// 播放完毕
                    mCount++;
                    // With no listener a finished frame draws nothing and nothing invalidates, so
                    // playback stops on a blank view.
                    if (gifFinishLisenner != null) {

                        // Holds the last frame with the text and asks the listener after 2 s; this
                        // branch does not invalidate, and hasMessages keeps redraws during the
                        // wait from posting a second message.
                        if (giftType.equals("2")) {// 公告动画
                            drawMovie(canvas, dur - 1);
                            drawText(canvas);
                            int msgwhat = 1111;
                            if (getHandler().hasMessages(msgwhat)) {
                                L.i("ShowGifView", "has wait msgwhat" + msgwhat);
                            } else {
                                Message msg = Message.obtain(getHandler(), new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!gifFinishLisenner.onGifFinish(mCount)) {// 注意是否真正播放完毕，例如网络延迟，刚卡慢，会出现播一次没有播放完
                                            mMovieStart = 0;
                                            invalidate();
                                        }

                                    }

                                });
                                msg.what = msgwhat;
                                getHandler().sendMessageDelayed(msg, 2000);
                            }
                        } else {
                            // Asked synchronously inside onDraw; on false the frame at elapsed %
                            // dur is drawn and drawing continues. mMovieStart is cleared either
                            // way, so the next draw starts again at frame 0.
                            if (!gifFinishLisenner.onGifFinish(mCount)) {// 注意是否真正播放完毕，例如网络延迟，刚卡慢，会出现播一次没有播放完
                                int relTime = (int) ((now - mMovieStart) % dur);

                                drawMovie(canvas, relTime);
                                invalidate();
                            }
                            mMovieStart = 0;
                        }
                    }
                } else {
                    // Still playing: draw the frame at the elapsed offset and request the next
                    // draw at once, which drives the animation.
                    int relTime = (int) ((now - mMovieStart) % dur);
                    drawMovie(canvas, relTime);
                    invalidate();
                }
            }

        }

    }

    /**
     * Writes three centered lines, sender and receiver in yellow with the gift text in white, into
     * the board area. Board values are GIF pixels mapped like the movie, screen = (offset + board)
     * * sx. Nothing is drawn without mgifbean.
     */
    private void drawText(Canvas canvas) {
        canvas.save();
        if (mgifbean != null) {
            String from = "[" + mgifbean.from + "]";
            String giftname = "赠送 " + mgifbean.bean.getGiftName() + " 给";
            String to = "[" + mgifbean.to + "]";

            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);

            // First line is 1.2 times a quarter of the scaled board height: sx 2 gives 55 * 1.2 =
            // 66 px, and the later lines use 55 px.
            paint.setTextSize(board_h * sx / 4 + board_h * sx / 4 / 5);

            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent-to-descent height; yy puts the first baseline that far below the board top.
            float baseline = fm.descent - fm.ascent;

            float xx = (x + board_x) * sx;
            float yy = (y + board_y) * sx + baseline;
            // Only the rectangle's horizontal center is used, as the x of every centered line.
            Rect targetRect = new Rect((int) xx, (int) ((y + board_y) * sx + baseline), (int) (board_w * sx + xx), (int)
                    ((y + board_y) * sx + board_h * sx));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(0xffffff00);
            canvas.drawText(from, targetRect.centerX(), yy, paint);

            paint.setTextSize(board_h * sx / 4);
            fm = paint.getFontMetrics();
            baseline = fm.descent - fm.ascent;
            paint.setColor(0xffffffff);
            // Each following line steps down by the smaller size's height plus its leading.
            canvas.drawText(giftname, targetRect.centerX(), yy + baseline + fm.leading, paint);

            paint.setColor(0xffffff00);
            canvas.drawText(to, targetRect.centerX(), yy + 2 * baseline + 2 * fm.leading, paint);// 加点间距

        }
        canvas.restore();
    }

    /**
     * Sets the frame to relTime ms and draws it under a uniform sx scale, so (x, y) are GIF-unit
     * offsets; the filter adds antialiasing and bitmap filtering to the scaled image.
     */
    private void drawMovie(Canvas canvas, int relTime) {
        movie.setTime(relTime);
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.scale(sx, sx);
        L.i("x;" + x + ",y:" + y);
        movie.draw(canvas, x, y);
        canvas.restore();
    }

    /**
     * Fits the GIF inside the view keeping its aspect ratio and centers it. View 1080x1080 and GIF
     * 540x300 give ratios 2 and 3.6, so sx 2, x 0 and y (1080 - 600) / 4 = 120, which is 240 px on
     * screen. A zero size only yields non-finite or zero floats, so calling it early does not
     * throw.
     */
    private void adjust() {
        sx = viewWidth / imageWidth;
        sy = viewHeight / imageHeight;
        sx = Math.min(sx, sy);

        x = (viewWidth - sx * imageWidth) / (sx * 2);
        y = (viewHeight - sx * imageHeight) / (sx * 2);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height also comes from the screen width, matching onMeasure, so the area is always a
        // screen-width square.
        viewWidth = ShowMainApplication.screenWidth;// 取屏幕宽度
        viewHeight = ShowMainApplication.screenWidth;// 取屏幕宽度
        L.i("onSizeChanged", "viewWidth:" + viewWidth + "viewHeight:" + viewHeight);
        adjust();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored after super; the reported size is a square of the screen
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int currentWidth = ShowMainApplication.screenWidth;
        int currentHeight = ShowMainApplication.screenWidth;
        L.i("ImageLoadView", "currentWidth" + currentWidth + "currentHeight" + currentHeight);

        setMeasuredDimension(currentWidth, currentHeight);
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }


    /**
     * 自动分割文本
     *
     * @param content 需要分割的文本
     * @param p       画笔，用来根据字体测量文本的宽度
     * @param width   最大的可用宽度
     * @return 一个字符串数组，保存每行的文本
     */
    private String[] autoSplit(String content, Paint p, float width) {
        // Padding is subtracted from the width. Text that fits returns one element; otherwise the
        // range [startCut, endCut) grows one character at a time and, on overflow, a line ends one
        // character earlier. At maxLine - 1 lines or at the end, the rest becomes an ellipsized
        // last line and unused slots stay null; p must be a TextPaint for that cast.
        float maxTextWidth = width - getPaddingLeft() - getPaddingRight();
        float textWidth = p.measureText(content);
        if (textWidth <= maxTextWidth) {
            String[] lineTexts = new String[1];
            lineTexts[0] = content;
            return lineTexts;
        } else {
            int length = content.length();
            int startCut = 0;
            int endCut = 1;
            int i = 0;
            String[] strChineseFirst;
            strChineseFirst = new String[maxLine];
            while (startCut < length) {
                float isub = p.measureText(content, startCut, endCut);
                if (isub > maxTextWidth) {
                    String str_one_line = (String) content.subSequence(
                            startCut, endCut - 1);
                    strChineseFirst[i++] = str_one_line;
                    startCut = endCut - 1;
                }
                if (i >= maxLine) {
                    return strChineseFirst;
                }
                if (endCut == length || i >= maxLine - 1) {//最后一行，超出部分省略
                    String str_last_line = (String) content.subSequence(
                            startCut, length);
                    strChineseFirst[i] = (String) TextUtils.ellipsize(
                            str_last_line, (TextPaint) p, maxTextWidth,
                            TextUtils.TruncateAt.END);
                    break;
                }
                endCut = endCut + 1;
            }
            return strChineseFirst;
        }
    }

}
