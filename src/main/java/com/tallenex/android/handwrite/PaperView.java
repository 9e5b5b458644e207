/*
 * Turns touch strokes into brush-stamped ink on a static bitmap, and after a pause hands the
 * finished page off as an image file. onTouch records each point with its speed in pixels per
 * millisecond since the previous event. drawKaku smooths the latest points, and drawBitmapCanvas
 * stamps the brush image between them, sizing each stamp by speed, by the stroke type from
 * detectKakuMode and by position along the stroke. Every touch event restarts the TimerUtils
 * countdown; when it fires, the handler saves and clears the bitmap and inserts the file path into
 * the hosting TuyaActivity, which the context must be.
 */
package com.tallenex.android.handwrite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallenex.android.R;
import com.tallenex.utils.ImageTools;
import com.tallenex.utils.InfoConstants;
import com.tallenex.utils.Setting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PaperView extends View implements View.OnTouchListener {

	/**
	 * Set only by setBrushStyle, which onDraw calls, and read by drawBitmapCanvas, so drawing
	 * relies on onDraw having run once.
	 */
	private static Bitmap brushBitmap = null;
	/**
	 * Static, so every PaperView shares one page; created lazily at the view's drawing size.
	 */
	public static Bitmap mPaperBitmap = null;
	private Context context = null;

	private float mFudeSize; // 筆の大きさ
	private Canvas paperCanvas;

	/**
	 * Reused for every brush stamp in drawBitmapCanvas.
	 */
	private Rect finalRect = null;
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;

	private TimerUtils timerUtils = null;

	/**
	 * Receives message 0 from TimerUtils after 700 ms without touch input; built without a Looper
	 * argument, so it runs on the thread that constructed the view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With 65 pages already stored, the current page is discarded rather than saved.
				if (((TuyaActivity) context).imagesPath.size() >= 65) {
					clearCanvas();
					showChoose();
				} else {
					// baseCount only grows, so each saved page gets a new file name.
					String tempPath = Setting.BRUSHTEMP_IMG_PATH
							+ String.valueOf(TuyaActivity.baseCount) + ".jpg";
					// Must come before clearCanvas, which erases mPaperBitmap.
					saveMyBitmap(tempPath);

					clearCanvas();

					((TuyaActivity) context).imagesPath.add(TuyaActivity.curPosition, tempPath);
					((TuyaActivity) context).adapter.notifyDataSetChanged();
					((TuyaActivity) context).gridview.setAdapter(((TuyaActivity) context).adapter);
					
					// Advancing the insert position puts the next page after this one.
					TuyaActivity.curPosition++;
					TuyaActivity.baseCount++;
					
					// Checked again so the dialog appears as soon as the 65th page is added.
					if (((TuyaActivity) context).imagesPath.size() >= 65) {
						showChoose();
					}
				}
				break;
			}
		}
	};

	public PaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		timerUtils = new TimerUtils(handler);
		finalRect = new Rect();
		this.setOnTouchListener(this);
		init();
	}

	/**
	 * Choosing either item closes the dialog and calls the activity; the negative button only
	 * closes it.
	 */
	private void showChoose() { 
		final String[] items = { "保存至笔记", "清空手写板" };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("已写满");
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case 0:
							dialog.dismiss();
							((TuyaActivity) context).saveImg(1);
							break;
						case 1:
							dialog.dismiss();
							((TuyaActivity) context).clearHw();
							break;
						default:
							break;
						}
					}

				});
		builder.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		builder.create().show();
	}

	/**
	 * Classifies a stroke by the angle from its first to its last point, in degrees from -180 to
	 * 180 with y growing downward. Later checks overwrite earlier ones, and exact boundaries such
	 * as 20 or 70 match none, leaving OTHER. Example: first (0,0), last (50,50) gives 45 degrees
	 * and distance 70.7, so TEN; last (100,100) gives distance 141, so MIGI_HARAI. An empty list
	 * gives HIDARI_HARAI.
	 */
	private KAKU_MODE detectKakuMode(ArrayList<PointF> list,
			ArrayList<Float> speed) {
		KAKU_MODE kaku = KAKU_MODE.OTHER;
		int curr = list.size();
		if (0 < curr) {
			PointF first = list.get(0);
			PointF point = list.get(curr - 1);
			// The sample at 70% of the stroke, e.g. index 7 of 10; with one point it is the first
			// point.
			PointF down = list.get((int) (curr * 0.7));
			Float speedAve;
			if (2 <= curr) {
				speedAve = speed.get(curr - 2);
			} else {
				speedAve = speed.get(curr - 1);
			}

			double c1 = Math.pow(point.x - first.x, 2);
			double c2 = Math.pow(point.y - first.y, 2);
			double distance = Math.sqrt(c1 + c2);
			double rad1 = Math.atan2(point.y - first.y, point.x - first.x)
					* 180 / Math.PI;
			double rad2 = Math.atan2(point.y - down.y, point.x - down.x)
					* 180 / Math.PI;
			// Unless the tail angle is at most 110 or the final speed is at most 0.2, the stroke
			// stays OTHER.
			if (!(110 >= rad2
					|| (speedAve.isNaN() == false && speedAve.floatValue() <= 0.2))) {
				return kaku;
			}

			if (-20 < rad1 && rad1 < 20) {
				kaku = KAKU_MODE.YOKO_KAKU;
			}
			if (70 < rad1 && rad1 < 110) {
				kaku = KAKU_MODE.TATE_KAKU;
			}
			if (110 < rad1
					&& (speedAve.isNaN() == true || speedAve.floatValue() > 0.2)) {
				kaku = KAKU_MODE.HIDARI_HARAI;
			}
			if (20 < rad1 && rad1 < 70) {
				if (distance < 100) {
					kaku = KAKU_MODE.TEN;
				} else {
					kaku = KAKU_MODE.MIGI_HARAI;
				}
			}
			if (-70 < rad1 && rad1 < -20) {
				kaku = KAKU_MODE.MIGI_HANE;
			}
			if (rad1 < -110) {
				kaku = KAKU_MODE.HIDARI_HANE;
			}
			if (-110 < rad1 && rad1 < -70) {
				kaku = KAKU_MODE.UE_HANE;
			}
		} else {
			kaku = KAKU_MODE.HIDARI_HARAI;
		}
		return kaku;
	}

	/**
	 * For each neighbouring pair it stamps k brush copies, interpolating position and size from
	 * the first point toward the second. After the last pair count already equals k, so the final
	 * point adds no stamp, and a one-point list draws nothing.
	 */
	private void drawBitmapCanvas(ArrayList<PointF> list,
			ArrayList<Float> speed) {

		Rect brushRect = new Rect();
		float s1 = 0.0F;
		float stepX = 0.0F;
		float stepY = 0.0F;
		float sizeStep = 0.0F;
		int k = 0;
		int m = 0;
		int count = 0;

		if (mPaperBitmap != null) {
			paperCanvas = new Canvas(mPaperBitmap);
			KAKU_MODE mode = detectKakuMode(list, speed);

			brushRect.set(0, 0, brushBitmap.getWidth(), brushBitmap.getHeight());
			if (list.size() == 0) {
				list.clear();
				speed.clear();
			}
			for (m = 0; m < list.size(); m++) {
				PointF p1 = list.get(m);
				// The position fraction is index over size, e.g. 3 of 10 gives 0.3.
				s1 = getFudeSize(speed.get(m), mode, (float) m / list.size());

				if (m < (list.size() - 1)) {
					PointF p2 = list.get(m + 1);
					float s2 = getFudeSize(speed.get(m + 1), mode,
							(float) (m + 1) / list.size());
					double distance1 = Math.pow(p2.x - p1.x, 2);
					double distance2 = Math.pow(p2.y - p1.y, 2);
					// The cast applies before the halving: a distance of 21.9 becomes 21, then k =
					// 10.
					k = (int) Math.sqrt(distance1 + distance2) / 2;
					stepX = (p2.x - p1.x) / k;
					stepY = (p2.y - p1.y) / k;
					sizeStep = (s2 - s1) / k;
					count = 0;
				}

				// 2点間を補間してブラシ画像を敷き詰める
				for (; count < k; count++) {
					// Each rectangle is centred at p1 plus count steps, its side starting at s1
					// and changing by sizeStep per stamp.
					left = (int) (p1.x - s1 / 2.0F + (stepX - sizeStep / 2.0F)
							* count);
					top = (int) (p1.y - s1 / 2.0F + (stepY - sizeStep / 2.0F)
							* count);
					right = (int) (p1.x + s1 / 2.0F + (stepX + sizeStep / 2.0F)
							* count);
					bottom = (int) (p1.y + s1 / 2.0F + (stepY + sizeStep / 2.0F)
							* count);
					finalRect.set(left, top, right, bottom);
					paperCanvas.drawBitmap(brushBitmap, brushRect, finalRect,
							null);
				}
			}
		}
	}

	/**
	 * With three or more raw points, only the segment through the last three is smoothed and
	 * drawn, using the scratch lists, so each event adds one short segment. Smoothing replaces
	 * entries with new PointF objects, so mPointList keeps its raw values. action 1 (finger up)
	 * empties the raw lists for the next stroke.
	 */
	private void drawKaku(int action) {
		int len = mPointList.size();
		if (3 <= len) {
			PointF before = mPointList.get(len - 3);
			PointF mid = mPointList.get(len - 2);
			PointF point = mPointList.get(len - 1);
			Float speedBefore = mSpeedList.get(len - 3);
			Float speedMid = mSpeedList.get(len - 2);
			Float speed = mSpeedList.get(len - 1);

			if (0 == pointList.size()) {
				pointList.add(before);
				speedList.add(speedBefore);
			}
			pointList.add(mid);
			// Caps a middle spike: speeds 0.1, 3.0, 0.2 make the middle 0.15.
			if (speedMid > speedBefore + speed) {
				speedMid = (speed + speedBefore) / 2 ;
			}
			speedList.add(speedMid);
			pointList.add(point);
			speedList.add(speed);
			smoothingPointList(pointList, speedList);
			drawBitmapCanvas(pointList, speedList);

			pointList.clear();
			speedList.clear();

		} else {
			smoothingPointList(mPointList, mSpeedList);
			drawBitmapCanvas(mPointList, mSpeedList);
		}
		if (1 == action) {
			mPointList.clear();
			mSpeedList.clear();
		}
	}

	/**
	 * Faster input draws thinner: the base is size times (5 minus speed capped at 5) over 10, so
	 * size 10 at speed 1 gives 4, and speed 5 gives 0, raised to InfoConstants.minBrushSize. The
	 * mode then scales it by the position fraction point.
	 */
	private float getFudeSize(float speed, KAKU_MODE kakuMode, float point) {
		float f = 0;
		if (5 < speed) {
			speed = 5;
		}
		f = mFudeSize * (5 - speed) / 10;
		switch (kakuMode) {
		case YOKO_KAKU:
			break;
		case TATE_KAKU:
			break;
		case MIGI_HARAI:
			if (point < 0.7) {
				f *= (0.8 + point);
				break;
			}
			// fall through
		case HIDARI_HANE:
			// Equals 5 - 5*point, e.g. 0.5 at point 0.9; MIGI_HARAI from 0.7 on shares this taper.
			f *= (1.5 - point * 5 + 3.5);
			break;
		case MIGI_HANE:
			f *= (1.0 - point);
			break;
		case UE_HANE:
			if (point < 0.7) {
				f *= (1.0 - point / 2);
				break;
			}
			// fall through
		case TEN:
			// Equals 2.1 - 2.1*point, e.g. 1.05 at point 0.5; UE_HANE from 0.7 on shares it.
			f *= (0.65 - point * 2.1 + 1.45);
			break;
		case OTHER:
			// Grows from 1.0 at the start to 1.5 at the end.
			f *= (point / 2 + 1.0);
			break;
		default:
			break;
		}
		if (f < InfoConstants.minBrushSize) {
			f = InfoConstants.minBrushSize;
		}
		return f;
	}

	/**
	 * A zero interval yields Infinity, or NaN when the points coincide, which detectKakuMode tests
	 * for.
	 */
	private float getSpeed(PointF point1, PointF point2, long msec) {
		double c1 = Math.pow(point2.x - point1.x, 2);
		double c2 = Math.pow(point2.y - point1.y, 2);
		double distance = Math.sqrt(c1 + c2);
		return (float) ((distance) / msec);
	}

	private void init() {
		mFudeSize = 10; // 筆の大きさ
		mPointList = new ArrayList<PointF>();
		mSpeedList = new ArrayList<Float>();
		pointList = new ArrayList<PointF>();
		speedList = new ArrayList<Float>();
	}

	/**
	 * Creates the page once at the current drawing size, then clears it to transparent, so it also
	 * serves as the eraser.
	 */
	private void initPaperBitmap() {
		Rect rect = new Rect();
		getDrawingRect(rect);
		if (mPaperBitmap == null) {
			mPaperBitmap = Bitmap.createBitmap(rect.width(), rect.height(),
					Bitmap.Config.ARGB_8888);
		}
		if (mPaperBitmap != null) {
			Canvas clearCanvas = new Canvas(mPaperBitmap);
			clearCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
	}

	/**
	 * Interior points become the mean of themselves and their neighbours, e.g. x 0, 3, 9 gives 4;
	 * ends stay as they are. Lists under three points are left unchanged.
	 */
	private void smoothingPointList(ArrayList<PointF> list,
			ArrayList<Float> speedList) {
		ArrayList<PointF> tempList = new ArrayList<PointF>();
		ArrayList<Float> tempSpeedList = new ArrayList<Float>();
		int len = list.size();
		if (3 <= len) {
			PointF before = list.get(0);
			tempList.add(before);
			Float speedBefore = speedList.get(0);
			tempSpeedList.add(speedBefore);
			for (int i = 1; i < len - 1; i++) {
				PointF p1 = list.get(i - 1);
				PointF p2 = list.get(i);
				PointF p3 = list.get(i + 1);
				float x = (p1.x + p2.x + p3.x) / 3;
				float y = (p1.y + p2.y + p3.y) / 3;
				Float s1 = speedList.get(i - 1);
				Float s2 = speedList.get(i);
				Float s3 = speedList.get(i + 1);
				float s = (s1 + s2 + s3) / 3;
				PointF point = new PointF(x, y);
				tempList.add(point);
				Float sf = new Float(s);
				tempSpeedList.add(sf);
			}
			PointF last = list.get(len - 1);
			tempList.add(last);
			Float speedLast = speedList.get(len - 1);
			tempSpeedList.add(speedLast);

			for (int i = 0; i < list.size(); i++) {
				PointF rawPoint = list.get(i);
				PointF smothPoint = tempList.get(i);
				Float rawSpeed = speedList.get(i);
				Float smothSpeed = tempSpeedList.get(i);
				// The result is 5/16 raw plus 11/16 smoothed: raw 0 and smoothed 16 give 11. It is
				// written back into the lists passed in, at the same index.
				float x = (rawPoint.x * 5 + smothPoint.x * 11) / 16;
				float y = (rawPoint.y * 5 + smothPoint.y * 11) / 16;
				list.set(i, new PointF(x, y));
				float sf = (rawSpeed * 5 + smothSpeed * 11) / 16;
				speedList.set(i, new Float(sf));
			}

			tempList.clear();
			tempSpeedList.clear();
		}
	}

	/**
	 * Raw samples of the current stroke, index-aligned; speed i covers the move from point i-1 to
	 * i, and is 0 at touch-down.
	 */
	private ArrayList<PointF> mPointList;
	private ArrayList<Float> mSpeedList;
	private long mBaseTime; // 直前の入力の時刻

	/**
	 * Scratch batch that drawKaku fills and empties each call.
	 */
	private ArrayList<PointF> pointList;
	private ArrayList<Float> speedList;

	// ---------------------------------------------
	// イベントハンドラ
	// ---------------------------------------------
	public void clearCanvas() {
		if (null != mPaperBitmap) {
			initPaperBitmap();
		}
		// postInvalidate may be called off the UI thread, as clearCanvas is from the handler.
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Created here because the view's size is known only after layout.
		if (null == mPaperBitmap) {
			initPaperBitmap();
		}
		canvas.drawBitmap(mPaperBitmap, 0, 0, null);

		// Paint types other than 1 and 2 keep the previous brush.
		setBrushStyle();
	}

	private void setBrushStyle() {
		
			if (InfoConstants.paintType == 1) {
				brushBitmap = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.brush1);
			} else if (InfoConstants.paintType == 2) {
				brushBitmap = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.brush4);
			}
	}

	/**
	 * Every event restarts the idle timer; returning true keeps move and up events coming after
	 * the down.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPointList.add(new PointF(event.getX(), event.getY()));
			mSpeedList.add(new Float(0.0f));
			mBaseTime = System.currentTimeMillis();
			drawKaku(0);
			invalidate();
			
			timerUtils.StartTimer();

			break;
		case MotionEvent.ACTION_UP:
			PointF point = new PointF(event.getX(), event.getY());
			// Relies on ACTION_DOWN having added the first point.
			PointF point2 = mPointList.get(mPointList.size() - 1);
			float speedUp = getSpeed(point2, point,
					System.currentTimeMillis() - mBaseTime);
			mPointList.add(point);
			mSpeedList.add(speedUp);
			mBaseTime = System.currentTimeMillis();
			drawKaku(1);
			invalidate();
			
			timerUtils.StartTimer();

			break;
		case MotionEvent.ACTION_MOVE:
			PointF tempPoint = new PointF(event.getX(), event.getY());
			PointF tempPoint2 = mPointList.get(mPointList.size() - 1);
			float speedMove = getSpeed(tempPoint2, tempPoint,
					System.currentTimeMillis() - mBaseTime);
			mPointList.add(tempPoint);
			mSpeedList.add(speedMove);
			mBaseTime = System.currentTimeMillis();
			drawKaku(2);
			invalidate();
			
			timerUtils.StartTimer();

			break;
		default:
			postInvalidate();
			break;
		}

		return true;
	}

	// 保存手写Bitmap
	public void saveMyBitmap(String bitName) {
		// An existing file is deleted and then recreated by the stream; PNG ignores the quality
		// value 75.
		File f = new File(bitName);
		try {
			if (!f.exists()) {
				f.createNewFile();
			} else {
				f.delete();
			}

		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Bitmap bitmap = ImageTools.saveTempBitmap(mPaperBitmap);
		bitmap.compress(Bitmap.CompressFormat.PNG, 75, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc(); // 通知系统回收
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * "12pt" gives 12.0; anything that is not a number after removing "pt" throws
	 * NumberFormatException.
	 */
	public void setFudeSize(String fudeSize) {
		mFudeSize = Float.valueOf(fudeSize.replaceAll("pt", ""));
	}

	/**
	 * The setters change state on the shared constants, visible to every user of the enum.
	 */
	enum KAKU_MODE {
		YOKO_KAKU("YOKO_KAKU", 0), // 横画
		TATE_KAKU("TATE_KAKU", 1), // 竖画
		HIDARI_HARAI("HIDARI_HARAI", 2), // 左撇
		MIGI_HARAI("MIGI_HARAI", 3), // 右捺
		HIDARI_HANE("HIDARI_HANE", 4), // 左提
		MIGI_HANE("MIGI_HANE", 5), // 右提
		UE_HANE("UE_HANE", 6), // 横提
		TEN("TEN", 7), // 点
		OTHER("OTHER", 8); // 其他

		private String s;
		private int i;

		KAKU_MODE(String s, int i) {
			this.s = s;
			this.i = i;
		}

		public String getS() {
			return s;
		}

		public void setS(String s) {
			this.s = s;
		}

		public int getI() {
			return i;
		}

		public void setI(int i) {
			this.i = i;
		}
	};
}// end of PaperView class
