/*
 * Shows one frame image scaled to the screen and lets the user draw glowing strokes or erase on
 * it, keeping each frame's strokes in parallel lists indexed by mImageIndex. Touch events build
 * each stroke twice: as a view-space path for onDraw, and as a path mapped into full-size image
 * pixels, which drawOnLayer burns into a transparent layer the size of the original image. After a
 * stroke, undo, redo or frame switch, overlay composes the original image under that layer, and
 * writeLineOnImage saves the result as a JPEG on a single writer thread and then passes the frame
 * index to activity.updateAdopter. Undo and Redo move the last stroke between the live lists and
 * their clone lists and then rebuild the layer. SetFirstFramBitmap has to run before a stroke is
 * released, since it sizes the per-frame lists and creates the layer, its canvas and the scale
 * factors the touch code uses.
 */
package com.example.scrabal_app.Scribbl.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.example.scrabal_app.MyUtills.PrefConfig;
import com.example.scrabal_app.R;
import com.example.scrabal_app.Scribbl.Modell.Frame_Copy_Model;
import com.example.scrabal_app.Scribbl.Modell.Frame_Model;
import com.example.scrabal_app.Scribbl.ScribalActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaintView extends View {

    private int mLineColor = Color.WHITE;
    /**
     * Ghost lines on the next frame are black at alpha 0x66 (102 of 255), so they show faintly
     * under new strokes.
     */
    private int mCopyLineColor = Color.parseColor("#66000000");

    /**
     * Field initializers run after the View constructor returns, so DpToPx can already read
     * display metrics here; each result is truncated to whole pixels.
     */
    private int mLIneWidth = DpToPx(3);
    private int mGlowLineColor = Color.YELLOW;
    private int mGlowLIneWidth =  DpToPx(7);
    private int mGlowBlurRadius = DpToPx(13);
    /**
     * When true, each finished non-erase stroke is also added as a ghost line to a following
     * frame.
     */
    private boolean drawOnNextFrame = true;
    private int mBlurRadius =  DpToPx(8);

    private Paint mPaint,mErasePaint, _paintBlur,mNextFrame_CopyLinePaint,hollowCirclePaint;

    /**
     * mBitmap is the frame as shown, scaled to the screen; mutableBitmap is a transparent layer at
     * the original image size that holds only the strokes.
     */
    private Bitmap mBitmap,mutableBitmap;
    Bitmap bmOverlay;


    private Path mLinePath,mResizeLInePath;

    /**
     * Indexed by frame: mFrameList drives onDraw, mOrignalImagePathList drives the replay onto the
     * full-size layer, and the two clones hold strokes taken off by Undo so Redo can restore them.
     */
    private ArrayList<Frame_Model> mFrameList,mOrignalImagePathList,mFrameListClone,mOrignalImagePathListClone;
    private ArrayList<Frame_Copy_Model> mCopyLIneList;

    /**
     * Points of the stroke in progress; a new list is made at each stroke start, so a saved model
     * never shares its list with the next stroke.
     */
    private ArrayList<Frame_Model.PathPoint> PointArrayList;
    private ArrayList<Frame_Copy_Model.PathPoint> CopyPointArrayList;

    /**
     * Index of the frame being edited, used in every per-frame list.
     */
    private int mImageIndex = 0;

    private boolean erase = false;

    public int img_height = 0;
    public int img_width=0;

    private boolean isPresses = false;
    boolean isStart=true;
    /**
     * Radius of the eraser ring, set equal to the eraser width by resizeErase.
     */
    int CircleRadius=15;
    private int mEraseLIneWidth = 15 ;

    /**
     * Previous accepted touch point, used as the control point of the next curve segment.
     */
    private float PreX,PreY;

    boolean isDrawLine = false;
    /**
     * Start point of the last stroke begun, (0,0) before the first; a new stroke needs to move
     * more than 8 px from it.
     */
    float startX = 0f,startY = 0f;
    float mX,mY;

    float screenHeight,screenWidth;
    ScribalActivity activity;

    /**
     * Touch-down point; moves within 3 px of it on both axes are ignored.
     */
    private float differnceX;

    boolean isDraw = false;
    private float differnceY = 0;
    private Canvas mCanvas;
    private String filename;
    /**
     * Added to every touch Y, so points land that many pixels lower than the finger (higher if
     * negative); UpdatePaint sets it without dp conversion.
     */
    private float Offset;
    /**
     * One thread writes the frame files, in the order the strokes were made, so two writes never
     * meet on the same file and an older picture never lands after a newer one.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    public PaintView(Context context) {
        super(context);
        init(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The cast means the view works only inside ScribalActivity; any other context throws
        // ClassCastException.
        activity = (ScribalActivity) context;

        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setColor(mLineColor);
        mPaint.setAntiAlias(true); // smooth edges
        mPaint.setStyle(Paint.Style.STROKE); // style for fill, stroke or both
        mPaint.setStrokeJoin(Paint.Join.ROUND); // Join style for path corners
        // The shadow layer paints a yellow halo of mBlurRadius around each line; UpdatePaint later
        // gives it the line color.
        mPaint.setShadowLayer( mBlurRadius, 0, 0, Color.YELLOW);  //blur and color
        mPaint.setStrokeCap(Paint.Cap.ROUND); // cap style to the start/end points of
        mPaint.setStrokeWidth( mLIneWidth); // width of line
        Log.d("Tag","Line Width :"+mLIneWidth);
        Log.d("Tag","Line mGlowLIneWidth :"+mGlowLIneWidth);
        Log.d("Tag","Line mGlowBlurRadius :"+mGlowBlurRadius);
        Log.d("Tag","Line mBlurRadius :"+mBlurRadius);

        mNextFrame_CopyLinePaint = new Paint(Paint.DITHER_FLAG);
        mNextFrame_CopyLinePaint.setColor(mCopyLineColor);
        mNextFrame_CopyLinePaint.setAntiAlias(true); // smooth edges
        mNextFrame_CopyLinePaint.setStyle(Paint.Style.STROKE); // style for fill, stroke or both
        mNextFrame_CopyLinePaint.setStrokeJoin(Paint.Join.ROUND); // Join style for path corners
        mNextFrame_CopyLinePaint.setStrokeCap(Paint.Cap.ROUND); // cap style to the start/end points of
        mNextFrame_CopyLinePaint.setStrokeWidth( mLIneWidth); // width of line

        Offset = 0;

        hollowCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hollowCirclePaint.setColor(Color.RED);
        hollowCirclePaint.setStyle(Paint.Style.STROKE);
        hollowCirclePaint.setStrokeWidth(2f);

        mErasePaint = new Paint(Paint.DITHER_FLAG);
        mErasePaint.setColor(Color.TRANSPARENT);
        mErasePaint.setStyle(Paint.Style.STROKE); // style for fill, stroke or both
        mErasePaint.setStrokeJoin(Paint.Join.ROUND); // Join style for path corners
        mErasePaint.setStrokeCap(Paint.Cap.ROUND); // cap style to the start/end points of
        mErasePaint.setStrokeWidth(mEraseLIneWidth); // width of line
        mErasePaint.setAntiAlias(true);
        // Under DST_IN the target keeps only as much alpha as the source has, so the transparent
        // source clears whatever the stroke covers.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Gives onDraw a bitmap to draw before SetFirstFramBitmap replaces it with a frame.
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dummy);

        _paintBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintBlur.setDither(true);
        // Paint.set copies every attribute of mPaint, including shadow layer, style, join and cap,
        // so it must follow mPaint's setup; the lines after it then change color, width and mask.
        _paintBlur.set(mPaint);
        _paintBlur.setColor(mGlowLineColor);
        _paintBlur.setStrokeWidth(mGlowLIneWidth);
        _paintBlur.setMaskFilter(new BlurMaskFilter(mGlowBlurRadius, BlurMaskFilter.Blur.NORMAL));

        screenHeight =  this.getResources().getDisplayMetrics().heightPixels;
        screenWidth =  this.getResources().getDisplayMetrics().widthPixels;

        // Each list starts with the entry for frame 0; SetFirstFramBitmap appends the others.
        mFrameList = new ArrayList<>();
        mFrameList.add(new Frame_Model(0,new ArrayList<>()));

        mFrameListClone = new ArrayList<>();
        mFrameListClone.add(new Frame_Model(0,new ArrayList<>()));

        mOrignalImagePathList = new ArrayList<>();
        mOrignalImagePathList.add(new Frame_Model(0,new ArrayList<>()));

        mOrignalImagePathListClone = new ArrayList<>();
        mOrignalImagePathListClone.add(new Frame_Model(0,new ArrayList<>()));

        mCopyLIneList = new ArrayList<>();
        mCopyLIneList.add(new Frame_Copy_Model(0,new ArrayList<>()));


        centerX = 0;
        centerY = 0;

        // Software rendering lets the BlurMaskFilter glow and the shadow layer show on paths.
        setLayerType( LAYER_TYPE_SOFTWARE, null);
    }
    /**
     * Top-left offset of the shown bitmap in view pixels, used to place it and to map touches into
     * image pixels.
     */
    int centerX,centerY;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The frame is drawn first, so everything after it lands on top.
            canvas.drawBitmap(mBitmap, centerX, centerY, null);

            // isPresses is set by a touch down or by setErase(true); the ring is drawn at the last
            // touch point.
            if (isPresses) {
                if (erase)
                    canvas.drawCircle(mX, mY, CircleRadius, hollowCirclePaint);
                else
                    canvas.drawCircle(mX, mY, 25, hollowCirclePaint);
            }

            if (mFrameList.size() > 0) {
                int j = 0;
                // Ghost lines come before this frame's own strokes, so the strokes cover them.
                for (Frame_Copy_Model.copyLine group : mCopyLIneList.get(mImageIndex).mPathListCopy) {
                    Path mDrawPath = getLinePathCopy(j++);
                    canvas.drawPath(mDrawPath, mNextFrame_CopyLinePaint);
                }

                int count = 0;
                for (Frame_Model.PathModel group : mFrameList.get(mImageIndex).mPathList) {
                    Path mDrawPath = getLinePath(count++);

                    if (group.mIsErase) {
                        getErasePaint(group, mErasePaint);
                        canvas.drawPath(mDrawPath, mErasePaint);
                    } else {
                        // getLInePaint and getGlowPaint set only width and color, so every saved
                        // stroke is drawn with whatever blur and shadow the paints hold now.
                        getLInePaint(group);
                        getGlowPaint(group);
                        canvas.drawPath(mDrawPath, _paintBlur);
                        canvas.drawPath(mDrawPath, mPaint);
                    }
                }
                // The loop leaves the shared paints on the last saved stroke; the stroke being
                // drawn, and burned on release, takes the current settings again.
                mPaint.setStrokeWidth(mLIneWidth);
                mPaint.setColor(mLineColor);
                _paintBlur.setStrokeWidth(mGlowLIneWidth);
                _paintBlur.setColor(mGlowLineColor);
                mErasePaint.setStrokeWidth(mEraseLIneWidth);
            }

            // The stroke in progress, drawn with the current settings; the erase flag picks its
            // paint.
            if (mLinePath != null) {
                if (erase) {
                    canvas.drawPath(mLinePath, mErasePaint);
                } else {
                    canvas.drawPath(mLinePath, _paintBlur);
                    canvas.drawPath(mLinePath, mPaint);
                }
            }
        }catch(Exception e){
            // Any exception while drawing is handed to activity.backForceFully rather than
            // reaching the framework.
            activity.backForceFully();
        }
    }

    /**
     * Rebuilds saved stroke i of the current frame the way onTouchEvent drew it: each point adds a
     * quadratic curve with its previous point as control, ending midway between them. Points
     * (10,10 prev 10,10), (20,10 prev 10,10), (30,20 prev 20,10) reach (10,10), then (15,10), and
     * end at (25,15), not at the last touch. Strokes saved by onTouchEvent always have their start
     * point, which get(0) needs.
     */
    private Path getLinePath(int i) {
        Path mDrawPath = new Path();
        mDrawPath.moveTo(mFrameList.get(mImageIndex).mPathList.get(i).mPathPointList.get(0).mx, mFrameList.get(mImageIndex).mPathList.get(i).mPathPointList.get(0).my);
        for (Frame_Model.PathPoint point : mFrameList.get(mImageIndex).mPathList.get(i).mPathPointList) {
            mDrawPath.quadTo(point.prevX, point.prevY, (point.prevX + point.mx) / 2f, (point.prevY + point.my) / 2f);
        }
        return mDrawPath;
    }

    /**
     * Same curve rule as getLinePath, applied to ghost line i of the current frame.
     */
    private Path getLinePathCopy(int i) {
        Path mDrawPath = new Path();
        mDrawPath.moveTo(mCopyLIneList.get(mImageIndex).mPathListCopy.get(i).mPathPointList.get(0).mx, mCopyLIneList.get(mImageIndex).mPathListCopy.get(i).mPathPointList.get(0).my);

        for (Frame_Copy_Model.PathPoint point : mCopyLIneList.get(mImageIndex).mPathListCopy.get(i).mPathPointList) {

            mDrawPath.quadTo(point.prevX, point.prevY, (point.prevX + point.mx) / 2f, (point.prevY + point.my) / 2f);
        }
        return mDrawPath;
    }


    /**
     * Reads the eraser width from the glow-width slot; the parameter shadows the field of the same
     * name, and onDraw passes that field in.
     */
    private void getErasePaint(Frame_Model.PathModel path,Paint mErasePaint) {
        mErasePaint.setStrokeWidth(path.mGlowLineWidth);
    }

    private void getLInePaint(Frame_Model.PathModel path) {
        mPaint.setStrokeWidth(path.mLineWidth);
        mPaint.setColor(path.mColor);
    }

    /**
     * Maps saved stroke i from view pixels into full-size image pixels: subtract the shown
     * bitmap's offset, then scale by original over shown size on each axis. With a 4000x3000
     * original shown at 1080x810 and offsets 0 and 595, view point (540, 1000) becomes (2000,
     * 1500). orignal_Width is a float, so the ratio is not truncated.
     */
    private Path getEditable_LinePath(int i) {
        Path mDrawPath = new Path();
        mDrawPath.moveTo(( orignal_Width / mBitmap.getWidth())*(mFrameList.get(mImageIndex).mPathList.get(i).mPathPointList.get(0).mx-centerX), ( orignal_Height / mBitmap.getHeight())*(mFrameList.get(mImageIndex).mPathList.get(i).mPathPointList.get(0).my-centerY));
        for (Frame_Model.PathPoint point : mFrameList.get(mImageIndex).mPathList.get(i).mPathPointList) {
            mDrawPath.quadTo(( orignal_Width / mBitmap.getWidth())* (point.prevX-centerX), (orignal_Height / mBitmap.getHeight())*(point.prevY-centerY), ( orignal_Width / mBitmap.getWidth()) *((point.prevX + point.mx) / 2f-centerX), (orignal_Height / mBitmap.getHeight()) *( (point.prevY + point.my) / 2f-centerY));
        }
        return mDrawPath;
    }

    private void getGlowPaint(Frame_Model.PathModel path) {
        _paintBlur.setStrokeWidth(path.mGlowLineWidth);
        _paintBlur.setColor(path.mGlowColor);
    }

    /**
     * Burns one stroke into the full-size layer with its own stored settings, as onDraw shows it:
     * widths are scaled from view to image pixels like the path, and the glow goes under the line.
     */
    private void drawOnLayer(Path path, Frame_Model.PathModel model) {
        float scale = orignal_Width / mBitmap.getWidth();
        if (model.mIsErase) {
            mErasePaint.setStrokeWidth(model.mGlowLineWidth * scale);
            mCanvas.drawPath(path, mErasePaint);
        } else {
            mPaint.setStrokeWidth(model.mLineWidth * scale);
            mPaint.setColor(model.mColor);
            _paintBlur.setStrokeWidth(model.mGlowLineWidth * scale);
            _paintBlur.setColor(model.mGlowColor);
            mCanvas.drawPath(path, _paintBlur);
            mCanvas.drawPath(path, mPaint);
        }
    }

    /**
     * Size of the first frame as decoded, before downscaling; divided by the shown size, they give
     * the view-to-image scale.
     */
    float orignal_Height,orignal_Width;
    /**
     * Full-size decode of the current frame, which overlay draws under the stroke layer.
     */
    private Bitmap orignal_Image_Bitmap;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Y is shifted by Offset here and on every move, so stroke points, bounds checks
                // and the ring all use the shifted value.
                mX = event.getX();
                mY = event.getY() + Offset;
                differnceX = mX;
                differnceY = mY;
                isPresses = true;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mX = event.getX();
                mY = event.getY() + Offset;

                Log.d("mY",mY+">="+centerY + "&&"+mY+" <="+(mBitmap.getHeight()+centerY));
                // Points are taken only over the shown bitmap: strictly inside it across, and up
                // to 20 px past its top and bottom edges. Moves outside are dropped, and the
                // stroke resumes when the finger comes back.
                if( mX > centerX && mX< (mBitmap.getWidth() + centerX) && mY >= ( centerY -20) && mY<= (mBitmap.getHeight() + (centerY+20)) ) {

                    // Both offsets are at most 3 px, so the finger is still in the dead zone.
                    // differnceX/Y are not updated on moves, so this applies only near the
                    // touch-down point.
                    if (!(Math.abs(differnceX - mX) > 3 || Math.abs(differnceY - mY) > 3)) {
                        return true;
                    }

                    // A stroke starts once the finger is more than 8 px from startX/startY on
                    // either axis; after that, every accepted move extends it.
                    if (isDraw || (!isDraw && (Math.abs(startX - mX) > 8 || Math.abs(startY - mY) > 8))) {

                        if (!isDraw) {
                            mLinePath = new Path();
                            mResizeLInePath = new Path();

                            isDraw = true;
                            isDrawLine = true;

                            // The first point is its own previous point, so its curve has zero
                            // length.
                            PreX = startX = mX;
                            PreY = startY = mY;

                            PointArrayList = new ArrayList<>();
                            CopyPointArrayList = new ArrayList<>();

                            mLinePath.moveTo(startX, startY);
                            // Built alongside mLinePath with the same mapping as
                            // getEditable_LinePath, so the release can burn it into the full-size
                            // layer without rebuilding it.
                            mResizeLInePath.moveTo(( orignal_Width / mBitmap.getWidth())*(startX-centerX), (orignal_Height / mBitmap.getHeight()) *( startY-centerY));

                            PointArrayList.add(new Frame_Model.PathPoint(startX, startY, PreX, PreY));
                            CopyPointArrayList.add(new Frame_Copy_Model.PathPoint(startX, startY, PreX, PreY));
                        }

                        // Also runs on the move that started the stroke, adding a second point
                        // equal to the first.
                        if (isDraw) {
                            Log.d("PreX=",PreX+" PreY="+ PreY +"(PreX + mX) / 2f ="+(PreX + mX) / 2f+" (PreY + mY) / 2f="+(PreY + mY) / 2f);
                            // Quadratic smoothing: the previous touch is the control point, and
                            // the curve ends midway to the new touch.
                            mLinePath.quadTo(PreX, PreY, (mX + PreX) / 2f, (mY + PreY) / 2f);
                            mResizeLInePath.quadTo(( orignal_Width / mBitmap.getWidth())*(PreX-centerX), ( orignal_Height / mBitmap.getHeight()) *(PreY-centerY), ( orignal_Width / mBitmap.getWidth()) *((PreX + mX) / 2f-centerX), (orignal_Height / mBitmap.getHeight()) *( (PreY + mY) / 2f-centerY));

                            // Stored with the previous point, as drawn above, so a replayed
                            // stroke takes the same curve.
                            PointArrayList.add(new Frame_Model.PathPoint(mX, mY, PreX, PreY));
                            CopyPointArrayList.add(new Frame_Copy_Model.PathPoint(mX, mY, PreX, PreY));

                            PreX = mX;
                            PreY = mY;

                            postInvalidate();
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:

                // Hides the eraser ring.
                isPresses = false;

                // Only a stroke that passed the start threshold is saved; a tap or a drag inside
                // the dead zone saves nothing.
                if (isDrawLine && isDraw) {

                    if (erase) {
                        // Both lists receive the same PointArrayList instance. Undo and Redo
                        // remove from both in step, so their entry counts per frame must stay
                        // equal. The eraser width goes in the glow-width slot, as getErasePaint
                        // reads it.
                        mFrameList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(0, 0, 0, mEraseLIneWidth, true, PointArrayList));
                        mOrignalImagePathList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(0, mLIneWidth, 0, mEraseLIneWidth, true, PointArrayList));

                        drawOnLayer(mResizeLInePath, mOrignalImagePathList.get(mImageIndex).mPathList.get(mOrignalImagePathList.get(mImageIndex).mPathList.size() - 1));

                    } else {
                        mFrameList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(mLineColor, mLIneWidth, mGlowLineColor, mGlowLIneWidth, false, PointArrayList));
                        mOrignalImagePathList.get(mImageIndex).mPathList.add(new Frame_Model.PathModel(mLineColor, mLIneWidth, mGlowLineColor, mGlowLIneWidth, false, PointArrayList));

                        // Erase strokes are never ghosted, and others only while mImageIndex is
                        // below size minus 2: with 5 frames, strokes on frames 0 to 2 go to frames
                        // 1 to 3, and strokes on frames 3 and 4 are not copied.
                        if (drawOnNextFrame && mImageIndex < mFrameList.size()-2) {
                            mCopyLIneList.get(mImageIndex + 1).mPathListCopy.add(new Frame_Copy_Model.copyLine(CopyPointArrayList, mCopyLineColor, mLIneWidth, true));
                        }

                        // The model just added is last in the list, so its stored settings are the
                        // ones burned in.
                        drawOnLayer(mResizeLInePath, mOrignalImagePathList.get(mImageIndex).mPathList.get(mOrignalImagePathList.get(mImageIndex).mPathList.size() - 1));

                    }
                    // Must follow drawOnLayer, so the composed image includes the new stroke.
                    overlay();

                    // The saved model now draws the stroke in onDraw, so the live paths are
                    // dropped.
                    mLinePath = null;
                    mResizeLInePath = null;
                    writeLineOnImage();
                }

                postInvalidate();

                // Reset on every release, so the next stroke must pass the start threshold again.
                isDraw = false;
                break;
        }
        return true;
    }




    /**
     * Composes the full-size frame with the stroke layer on top into a new bitmap; where the layer
     * is transparent, including erased spots, the frame shows through. A new bitmap on each call
     * means an image already queued for writing is not changed by later strokes.
     */
    private void overlay() {

        bmOverlay = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), mutableBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(orignal_Image_Bitmap, 0, 0, null);
        canvas.drawBitmap(mutableBitmap, 0, 0, null);

    }

    private void writeLineOnImage() {
        // Called on the UI thread: the file, picture and frame are taken now, and the writer
        // thread writes a JPEG at quality 50. updateAdopter is called from that thread even if the
        // write fails.
        final String file = filename;
        // Captured before queuing, since a frame switch can replace filename, bmOverlay and
        // mImageIndex before the task runs.
        final Bitmap overlay = bmOverlay;
        final int index = mImageIndex;
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream even when compress or flush fails; an
                // IOException is only printed.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    overlay.compress(Bitmap.CompressFormat.JPEG, 50 , out);
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                activity.updateAdopter(index);
            }
        });
    }

    public void SetFirstFramBitmap(String path, int frameSize, String filename, int heightPixels,int widthPixels) {

        // Appends entries for frames 1 to frameSize minus 1, so each per-frame list ends with
        // frameSize entries; a frameSize of 1 or less adds none.
        for (int i = 1; i < frameSize; i++) {
            mFrameList.add(new Frame_Model(i,new ArrayList<>()));

            mFrameListClone.add(new Frame_Model(i,new ArrayList<>()));

            mOrignalImagePathList.add(new Frame_Model(i,new ArrayList<>()));
            mOrignalImagePathListClone.add(new Frame_Model(i,new ArrayList<>()));

            mCopyLIneList.add(new Frame_Copy_Model(i,new ArrayList<>()));

        }
        Log.d("Heighttt",screenHeight+"");
        // The passed sizes replace the display metrics read in init and drive downscaling and
        // centering.
        screenHeight = heightPixels;
        screenWidth = widthPixels;
        mBitmap = BitmapFactory.decodeFile(path);
        // A file that fails to decode sends the user out through backForceFully, with no redraw.
        if (mBitmap != null) {
            orignal_Image_Bitmap = mBitmap;
            try {

                // Measured before downscaling: these are the full-size dimensions used by the
                // layer and the scale factors.
                orignal_Width = mBitmap.getWidth();
                orignal_Height = mBitmap.getHeight();

                // The layer starts transparent, so overlay shows the frame unchanged until strokes
                // land.
                mutableBitmap = Bitmap.createBitmap((int) orignal_Width, (int) orignal_Height, Bitmap.Config.ARGB_8888);
                mutableBitmap.eraseColor(Color.TRANSPARENT);

                mCanvas = new Canvas(mutableBitmap);

                mBitmap = downscaleToMaxAllowedDimension(mBitmap);

                // Centers the shown bitmap, clamped to 0 when it is larger than the screen. A
                // 1080x810 bitmap on a 1080x2000 screen gives centerX 0 and centerY 595.
                centerX = (int) (screenWidth - mBitmap.getWidth());
                centerX = (int) (centerX/2f);

                centerY = (int) (screenHeight - mBitmap.getHeight());
                centerY = (int) (centerY/2f);

                if (centerX < 0) {
                    centerX = 0;
                }
                if (centerY < 0) {
                    centerY = 0;
                }
                img_height = mBitmap.getHeight();
                img_width = mBitmap.getWidth();


                Log.d("screenHeight=",screenHeight+" headerHeight="+heightPixels+"bitmapHeight="+img_height+" centerY="+centerY);

                // Set only after everything above succeeds; an exception leaves the previous
                // filename in place.
                this.filename = filename;
            }catch (Exception e){
                activity.backForceFully();
                return;
            }
        }
        else{

            activity.backForceFully();
            return;
        }
        postInvalidate();
    }

    /**
     * Switches to frameIndex and rebuilds its stroke layer from scratch. Saved strokes are
     * replayed with the settings stored per stroke.
     */
    public void SetFrameBitmap(String path, int frameIndex, String filename) {

        // The index changes before the decode, so a failed decode still leaves this frame
        // selected.
        mImageIndex = frameIndex;
        isStart = false;
        mBitmap = BitmapFactory.decodeFile(path);

        if (mBitmap == null){
            activity.backForceFully();
            return;
        }

        orignal_Image_Bitmap = mBitmap;

        // The new layer takes this frame's decoded size.
        mutableBitmap = Bitmap.createBitmap(orignal_Image_Bitmap.getWidth(),orignal_Image_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mutableBitmap.eraseColor(Color.TRANSPARENT);

        mCanvas = new Canvas(mutableBitmap);

        // centerX and centerY are not recomputed here; the bitmap and the strokes keep the offsets
        // already set.
        mBitmap = downscaleToMaxAllowedDimension(mBitmap);

        this.filename = filename;

        // Saved strokes are burned onto the new layer and the file is rewritten; a frame with no
        // strokes is shown, but its file is not written.
        if (mOrignalImagePathList.get(mImageIndex).mPathList.size() > 0) {
            int i =0;
            for (Frame_Model.PathModel group : mOrignalImagePathList.get(mImageIndex).mPathList) {

                Path mDrawPath = getEditable_LinePath(i++);
                drawOnLayer(mDrawPath, group);
            }
            overlay();
            writeLineOnImage();

        }
        postInvalidate();
    }

    public void Redo() {

        // Only mFrameListClone is checked; the pop below assumes mOrignalImagePathListClone holds
        // as many strokes.
        if (mFrameListClone.get(mImageIndex).mPathList.size() == 0) {
            return;
        }

        Frame_Model.PathModel model = mFrameListClone.get(mImageIndex).mPathList.remove(mFrameListClone.get(mImageIndex).mPathList.size() - 1);
        mFrameList.get(mImageIndex).mPathList.add(model);

        model = mOrignalImagePathListClone.get(mImageIndex).mPathList.remove(mOrignalImagePathListClone.get(mImageIndex).mPathList.size()-1);
        mOrignalImagePathList.get(mImageIndex).mPathList.add(model);
        postInvalidate();
        RedoOperation();
    }

    /**
     * Clears the current layer and draws every stroke of the frame onto it again.
     */
    private void RedoOperation() {

        // Clears the existing layer in place; mCanvas still draws into it.
        mutableBitmap.eraseColor(Color.TRANSPARENT);
        int count = 0;
        for (Frame_Model.PathModel model :  mOrignalImagePathList.get(mImageIndex).mPathList) {

            Path mDrawPath = getEditable_LinePath(count++);
            drawOnLayer(mDrawPath, model);
        }
        overlay();
        writeLineOnImage();
    }

    private void UndoOperation() {

        int count = 0;
        // Replays all strokes without clearing, relying on Undo having just made a new empty
        // layer.
        for (Frame_Model.PathModel model :  mOrignalImagePathList.get(mImageIndex).mPathList) {

            Path mDrawPath = getEditable_LinePath(count++);
            drawOnLayer(mDrawPath, model);
        }
        overlay();
        writeLineOnImage();
    }

    public void Undo() {

        if (mFrameList.get(mImageIndex).mPathList.size() == 0) {
            return;
        }
        // Removes the last stroke from both lists in step and keeps it in the clones for Redo.
        Frame_Model.PathModel model = mFrameList.get(mImageIndex).mPathList.remove(mFrameList.get(mImageIndex).mPathList.size()-1);
        mFrameListClone.get(mImageIndex).mPathList.add(model);
        model = mOrignalImagePathList.get(mImageIndex).mPathList.remove(mOrignalImagePathList.get(mImageIndex).mPathList.size()-1);
        mOrignalImagePathListClone.get(mImageIndex).mPathList.add(model);

        // A new transparent layer, with a canvas on it, replaces the old one; UndoOperation then
        // replays the remaining strokes onto it.
        mutableBitmap = Bitmap.createBitmap(orignal_Image_Bitmap.getWidth(),orignal_Image_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mutableBitmap.eraseColor(Color.TRANSPARENT);

        mCanvas = new Canvas(mutableBitmap);

        postInvalidate();
        UndoOperation();

    }

    public void setErase(boolean erase) {
        // Turning erase on also shows the ring at the last touch point; turning it off hides it.
        this.erase = erase;
        isPresses = erase;
        postInvalidate();

    }

    public void writeModelData(Context context, String pref_key_changes , long totalDuration) {
        // Hands all five per-frame lists and the duration to PrefConfig under the given key.
        PrefConfig.writeListInPref(context,pref_key_changes,mFrameList,mFrameListClone,mOrignalImagePathList,mOrignalImagePathListClone,mCopyLIneList,totalDuration);
    }

    public void UpdatePaint(int lineWidth, int glow_lineWidth, int blur,int glowBlur,int lineColor,int glowLineColor,int offx,boolean drawOnNextFrame) {

        // Widths and blur radii arrive in dp and are stored in pixels, both on the paints now and
        // in the fields new strokes record; offx is stored as is. Saved strokes keep their own
        // color and widths, but take the new blur and shadow, which live only on the shared
        // paints.
        mPaint.setStrokeWidth(DpToPx(lineWidth));
        Log.d("Tag",DpToPx(lineWidth)+"");
        mPaint.setColor(lineColor);
        Offset = offx;
        this.drawOnNextFrame = drawOnNextFrame;
        _paintBlur.setStrokeWidth(DpToPx(glow_lineWidth));
        _paintBlur.setColor(glowLineColor);
        mPaint.setShadowLayer(DpToPx(blur), 0, 0, lineColor);
        _paintBlur.setMaskFilter(new BlurMaskFilter(DpToPx(glowBlur), BlurMaskFilter.Blur.NORMAL));

        mLIneWidth = DpToPx(lineWidth);
        mLineColor = lineColor;

        mGlowLIneWidth = DpToPx(glow_lineWidth);
        mGlowLineColor = glowLineColor;
        mBlurRadius = DpToPx(blur);
        mGlowBlurRadius = DpToPx(glowBlur);

        postInvalidate();
    }

    public void resizeErase(int eraseSize) {
        // Width and ring radius become eraseSize times 3 pixels, without dp conversion: eraseSize
        // 5 gives 15 px, the starting value. Saved erase strokes keep their stored width.
        mEraseLIneWidth = eraseSize*3;
        mErasePaint.setStrokeWidth(eraseSize*3);
        CircleRadius = eraseSize*3;
        postInvalidate();
    }

    private Bitmap downscaleToMaxAllowedDimension(Bitmap bitmap) {
        // Sets the longer side to screen height minus 100 and scales the other side in proportion,
        // enlarging small images too. With screenHeight 2000, a 4000x3000 image becomes 1900x1425.
        // A square image takes the height branch. An image that comes out wider than the screen
        // is fitted to the screen width instead.
        int MAX_IMAGE_DIMENSION = (int) screenHeight-100;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            width = MAX_IMAGE_DIMENSION;
            // Multiplying before dividing keeps integer precision: 3000 times 1900 divided by 4000
            // gives 1425.
            height = height * MAX_IMAGE_DIMENSION / bitmap.getWidth();
        } else {
            height = MAX_IMAGE_DIMENSION;
            width = width * MAX_IMAGE_DIMENSION / bitmap.getHeight();
        }
        if (width > screenWidth) {
            height = height * (int) screenWidth / width;
            width = (int) screenWidth;
        }
        // filter false scales without bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }



    private int DpToPx(float dp){
        // Uses the display density and truncates the result: at density 2.75, 3 dp is 8.25 and
        // becomes 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
