/*
 * Two-button slide control: the width is split into thirds, and a press in the left or right third
 * drags that side's button. On press the button is copied into dragBitmap and hidden. Each move
 * stores the x and redraws, and onDraw paints a stretched background plus the copy at the dragged
 * offset. On release, a drag far enough past the centre sends message 10 (left) or 11 (right) to
 * the handler given through setMainHandler; anything else restores both buttons. Child views are
 * looked up in onFinishInflate, so the view must be inflated from a layout holding those ids.
 */
package com.selvatro.fullscreencall.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.selvatro.fullscreencall.R;

public class LockViewTheme0 extends RelativeLayout {
	private Context mContext = null;
	private Bitmap dragBitmap = null;
	private Bitmap dragBitmapBg = null;
	/**
	 * Last touch x, clamped at 0 during moves; both onDraw and the release test read it.
	 */
	private int mLastMoveX = -10000;
	/**
	 * 0 means no button, 1 the left button and 2 the right button; onDraw paints only for 1 or 2.
	 */
	private int isLeftOrRight = 0;

	/**
	 * Set by the down handlers from their hit test; while false, onDraw paints nothing.
	 */
	private boolean isHit;
	private boolean isIn = false;
	boolean isReset = false;
	// 按下时的原始位置
	private int sourceX;
	private LockViewTheme0 lockView0;
	private RelativeLayout viewIncomeLeft;
	private RelativeLayout viewIncomeRight;

	public LockViewTheme0(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.mContext = context;
	}

	public LockViewTheme0(Context context) {
		super(context);
		this.mContext = context;
	}

	public LockViewTheme0(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Template reused for every send; its what is overwritten before each copy goes out.
	 */
	Message msg = Message.obtain();
	private Handler mainHandler = null;

	public void setMainHandler(Handler handler) {
		this.mainHandler = handler;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 实例化控件

		lockView0 = (LockViewTheme0) findViewById(R.id.lockview);
		viewIncomeLeft = (RelativeLayout) findViewById(R.id.view_income_left);
		viewIncomeRight = (RelativeLayout) findViewById(R.id.view_income_right);
		// 初始化拖动效果的图片背景
		dragBitmapBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_income_theme0_bg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int moveX = (int) event.getX();
		int moveY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMoveX = (int) event.getX();
			sourceX = mLastMoveX;
			// Integer thirds: with a width of 480, x below 160 selects the left button and x above
			// 320 the right.
			if (sourceX < getWidth() / 3) {
				result = handleActionDownEvenet(event);
				break;
			} else if (sourceX > getWidth() / 3 * 2) {
				result = handleActionDownEvenetRight(event);
				break;
			}
			// 按在中间区域时按移动处理
			isLeftOrRight = 0;
		case MotionEvent.ACTION_MOVE:

			// 保存最后本次滑动的位置
			mLastMoveX = moveX;
			if (mLastMoveX < 0) {
				mLastMoveX = 0;
			}
			// Triggers onDraw, which repaints the dragged copy at the new x.
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			handleActionUpEvent(event);
			break;
		default:
			// Other actions, such as cancel, go to RelativeLayout's own handling and leave the
			// drag state as it is.
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isHit) {
			if (isLeftOrRight == 1)// 左边
			{
				invalidateDragImg(canvas);
			} else if (isLeftOrRight == 2)// 右边
			{
				invalidateDragImgRight(canvas);
			}
		}
	}

	/**** 绘制左边接听图片动画效果 ****/
	private void invalidateDragImg(Canvas canvas) {
		// 滑动过半时标记为进入状态
		if (Math.abs(mLastMoveX) > getWidth() / 2) {
			if (!isIn && !isReset) {
				isIn = true;
			}
		}
		// The copy moves by the drag distance from the press point: a button at left 0, pressed at
		// x 50 and dragged to x 300, is drawn from 250, with the background stretched from 0 to
		// 250.
		int iLeft = viewIncomeLeft.getLeft() + (mLastMoveX - sourceX);
		int iTop = viewIncomeLeft.getTop();

		Rect dstRect = new Rect(0, iTop, iLeft, iTop
				+ viewIncomeLeft.getHeight());
		canvas.drawBitmap(dragBitmapBg, null, dstRect, null);
		// 绘制被拖动的图片
		canvas.drawBitmap(dragBitmap, iLeft, iTop, null);
	}

	/**** 绘制右边动画效果 ****/
	private void invalidateDragImgRight(Canvas canvas) {
		// 滑动过半时标记为进入状态
		if (Math.abs(mLastMoveX) < getWidth() / 2) {
			if (!isIn && !isReset) {
				isIn = true;
			}
		}
		int iLeft = viewIncomeRight.getLeft() + (mLastMoveX - sourceX);
		int iTop = viewIncomeRight.getTop();

		// The background runs from the moved copy's right edge to the view's right and bottom
		// edges, so it grows as the button slides left.
		Rect dstRect = new Rect(viewIncomeRight.getWidth() + iLeft, iTop,
				getWidth(), getHeight());
		canvas.drawBitmap(dragBitmapBg, null, dstRect, null);
		// 绘制被拖动的图片
		canvas.drawBitmap(dragBitmap, iLeft, iTop, null);
	}

	/*****
	 * 左边的事件处理
	 ******************************************************************************/
	private boolean handleActionDownEvenet(MotionEvent event) {
		Rect rect = new Rect(0, 0, this.getWidth() / 3, this.getHeight());
		isHit = rect.contains((int) event.getX(), (int) event.getY());
		if (isHit) {
			isReset = false;
			isIn = false;
			// 拖动图标设置成悬浮状态
			viewIncomeLeft
					.setBackgroundResource(R.drawable.bg_income_theme0_left_pressed);

			// 如果bitmap存在就进行回收
			if (dragBitmap != null) {
				// The previous copy is recycled first, so only one drag bitmap is held at a time.
				dragBitmap.recycle();
				dragBitmap = null;
			}
			if (dragBitmap == null) {
				// The drawing cache is on only long enough to copy the button's current look,
				// including the pressed background just set.
				viewIncomeLeft.setDrawingCacheEnabled(true);
				dragBitmap = Bitmap.createBitmap(viewIncomeLeft
						.getDrawingCache());
				viewIncomeLeft.setDrawingCacheEnabled(false);
			}
			// The real button stays hidden until resetViewState shows it again.
			viewIncomeLeft.setVisibility(View.INVISIBLE);
		}
		// Set even when the hit test fails; onDraw still paints nothing without isHit.
		isLeftOrRight = 1;
		return isHit;
	}

	/********* 右边的事件处理 **************************************** */
	private boolean handleActionDownEvenetRight(MotionEvent event) {
		Rect rect = new Rect(this.getWidth() / 3 * 2, 0, this.getWidth(),
				this.getHeight());
		isHit = rect.contains((int) event.getX(), (int) event.getY());
		if (isHit) {
			isReset = false;
			isIn = false;
			// 拖动图标设置成悬浮状态
			viewIncomeRight
					.setBackgroundResource(R.drawable.bg_income_theme0_right_pressed);

			// 如果bitmap存在就进行回收
			if (dragBitmap != null) {
				dragBitmap.recycle();
				dragBitmap = null;
			}
			if (dragBitmap == null) {
				viewIncomeRight.setDrawingCacheEnabled(true);
				dragBitmap = Bitmap.createBitmap(viewIncomeRight
						.getDrawingCache());
				viewIncomeRight.setDrawingCacheEnabled(false);
			}
			viewIncomeRight.setVisibility(View.INVISIBLE);
		}
		isLeftOrRight = 2;
		return isHit;
	}

	private void handleActionUpEvent(MotionEvent event) {
		boolean isAnswered = false;
		boolean isHungUp = false;

		// Width 480: the left button released at x > 240 after moving right more than 10 px
		// answers, and the right button released at x < 240 after moving left more than 10 px
		// hangs up. A press in the middle third drags neither button.
		if (isLeftOrRight == 1 && Math.abs(mLastMoveX) > getWidth() / 2
				&& (mLastMoveX - sourceX) > 10) {
			isAnswered = true;
		}
		if (isLeftOrRight == 2 && Math.abs(mLastMoveX) < getWidth() / 2
				&& (sourceX - mLastMoveX) > 10) {
			isHungUp = true;
		}
		// Unlike hanging up, answering also vibrates and hides the lockview view before notifying
		// the handler.
		if (isAnswered) {

			vibrate();
			lockView0.setVisibility(View.GONE);
			// 可以在这里添加事件，当然你也可以使用接口
			msg.what = 10;
			// mainHandler must have been set through setMainHandler before a successful swipe. A
			// copy is sent, as a sent Message can't be sent again.
			mainHandler.sendMessage(Message.obtain(msg));
		} else if (isHungUp) {
			msg.what = 11;
			mainHandler.sendMessage(Message.obtain(msg));
		} else {
			resetViewState();
		}

	}

	// 恢复相关的状态的值
	private void resetViewState() {
		// isReset keeps the draw methods from setting isIn again until the next press clears it,
		// and isLeftOrRight 0 stops onDraw from painting the copy.
		isReset = true;
		mLastMoveX = 10000;
		isLeftOrRight = 0;
		viewIncomeLeft
				.setBackgroundResource(R.drawable.bg_income_theme0_left_normal);
		viewIncomeLeft.setVisibility(View.VISIBLE);
		viewIncomeRight
				.setBackgroundResource(R.drawable.bg_income_theme0_right_normal);
		viewIncomeRight.setVisibility(View.VISIBLE);
		invalidate();
	}

	// 震动手机
	private void vibrate() {
		Vibrator vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 100 ms; the platform requires the VIBRATE permission for this call.
		vibrator.vibrate(100);
	}

}
