/*
 * Builds a Metro-style tile with an icon and title on its front that periodically flips to a
 * second child view. The constructor and applyFromMetroInfo take the interval, icon, title and
 * type from a MetroInfo kept as the view's tag, and register the tile for type changes.
 * setReverseEnable, setOppsiteView, onMetroTypeChange and the attach callbacks each cancel the
 * pending FlipRunnable and post it again when flipping is enabled, after which it reposts itself.
 * A flip is a chain of four X-axis rotations, with the child swapped while the tile is edge-on.
 */
package com.solvodor.watchmanager.metro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.util.Utils;

/**
 * 一个提供翻转效果的方块实现。该翻转包含一个正面和一个反面，在正常情况下显示正面，到达延时时间之后，将反面转出。 当点击平铺项时，用{@link MetroInfo}实例来配置该View， 其中正面使用该类中提供的：图片、名字；反面则使用{@link #setOppsiteView(View)}来设置
 */
public class MetroView extends ViewFlipper implements MetroInfo.TypeChangeListener {

	private View oppositeView;

	private ImageView iconView;
	private TextView titleView;

	private boolean reverseActive = false;

	/**
	 * Delay between flips in milliseconds, which setReverseTimeout keeps at 5000 or more.
	 */
	private int reverseTimeout;
	private Handler handler;
	/**
	 * There is a single instance, so removeCallbacks(flipTask) cancels every pending flip before
	 * the next post.
	 */
	private FlipRunnable flipTask = new FlipRunnable();

	private boolean reverseEnabled = false;

	/**
	 * Runs one flip: to 30° over 70 ms, to -90° over 140 ms, a snap to 90° with the next child
	 * shown, to -30° over 140 ms, then back to 0° over 70 ms, about 420 ms in all, each stage
	 * started from the previous stage's end listener.
	 */
	private final class FlipRunnable implements Runnable {

		@Override
		public final void run() {

			// When flipping is disabled the task neither animates nor reposts itself, so the cycle
			// stays stopped until setReverseEnable or re-attachment posts it again.
			if (reverseEnabled) {

				ObjectAnimator front = createRotationAnimator(30, 70,
						new DecelerateInterpolator());

				front.addListener(new AnimatorListenerAdapter() {

					@Override
					public final void onAnimationEnd(Animator animation) {
						MetroView.this.clearAnimation();

						// 倒到90度之后再接着landscape到最终的角度
						ObjectAnimator landscape = createRotationAnimator(-90,
								140, new AccelerateInterpolator());

						landscape.addListener(new AnimatorListenerAdapter() {
							@Override
							public final void onAnimationEnd(Animator animation) {
								MetroView.this.clearAnimation();

								// At -90° and at 90° the tile is edge-on, so jumping here and
								// swapping the child hides the change; ViewFlipper wraps around,
								// so a front and a back alternate.
								MetroView.this.setRotationX(90);
								MetroView.this.showNext();

								ObjectAnimator portrait = createRotationAnimator(
										-30, 140, new DecelerateInterpolator());
								portrait.addListener(new AnimatorListenerAdapter() {
									@Override
									public final void onAnimationEnd(
											Animator animation) {

										MetroView.this.clearAnimation();

										createRotationAnimator(0, 70,
												new DecelerateInterpolator())
												.start();

										// portrait(time:70)完成之后让翻转动画结束
									}
								});

								portrait.start();
							}
						});

						landscape.start();
					}
				});

				front.start();

				// Reposted as soon as the first stage starts, so the interval runs from flip
				// start; with at least 5000 ms the 420 ms flip is over before the next one.
				handler.postDelayed(this, reverseTimeout);
			}
		}
	}

	/**
	 * Each animator holds only a target value, so it rotates from whatever RotationX the view has
	 * when it starts, which lets the stages continue from one another.
	 */
	final ObjectAnimator createRotationAnimator(float rotation,
			int timeInMillSec, Interpolator interpolator) {
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, "RotationX",
				new float[] { rotation });
		animation.setDuration(timeInMillSec);
		animation.setInterpolator(interpolator);

		// 动画每次更新时重绘父控件
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public final void onAnimationUpdate(ValueAnimator animation) {
				ViewParent parent = getParent();

				if (parent != null) {
					((View) parent).invalidate();
				}
			}
		});
		return animation;
	}

	public MetroView(Context context, MetroInfo metroInfo) {
		super(context);

		View metroItem = inflate(context, R.layout.metro_item, null);

		iconView = (ImageView) metroItem.findViewById(R.id.icon);
		titleView = (TextView) metroItem.findViewById(R.id.title);

		setBackgroundColor(getResources()
				.getColor(android.R.color.holo_blue_bright));

		addView(metroItem);

		Utils.initTextColor(this, Color.WHITE);

		reverseTimeout = 5000;

		handler = new Handler();

		// The gap is in seconds and setReverseTimeout raises anything below 5000 ms: a gap of 3
		// gives 3000, then 5000; a gap of 8 gives 8000.
		int timeInterval = metroInfo.gap;
		setReverseTimeout(timeInterval * 1000);

		// 同步显示方式
		metroInfo.addTypeListener(this);
		// The tag must be set before any setReverseEnable call, because that method reads
		// getTag().getType().
		setTag(metroInfo);
		iconView.setImageResource(metroInfo.getIcon());
		titleView.setText(metroInfo.title);
	}

	/**
	 * A detached tile drops its pending flip and posts it again when re-attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(flipTask);
		if (reverseEnabled)
			handler.postDelayed(flipTask, reverseTimeout);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flipTask);
		super.onDetachedFromWindow();
	}

	public int getReverseTimeout() {
		return reverseTimeout;
	}

	/**
	 * 用{@link View}对象来初始化平铺或者覆盖原来的view。
	 */

	public void setOppsiteView(View oppo) {
		// The old back face is removed first, so the flipper holds the front plus at most one back
		// view.
		if (oppositeView != null) {
			this.removeView(oppositeView);
			oppositeView = null;
		}

		// A non-null view turns flipping on, though setReverseEnable still keeps SMALL tiles off.
		if (oppo == null) {
			this.setReverseEnable(false);
		} else {
			this.setReverseEnable(true);

			this.addView(oppo);
			Utils.initTextColor(oppo, Color.WHITE);
		}

		oppositeView = oppo;
	}

	/**
	 * 设置平铺内容翻转的时间，以毫秒为单位，可以是非常量值。最小时间为默认时间。
	 */
	public void setReverseTimeout(int timeoutMs) {
		int minReverseTime = 5000;
		this.reverseTimeout = timeoutMs < minReverseTime ? minReverseTime
				: timeoutMs;
	}

	/**
	 * 通过{@link MetroInfo}实例来初始化{@link MetroView}实例
	 */
	public void applyFromMetroInfo(MetroInfo metroInfo) {
		int timeInterval = metroInfo.gap;
		this.setReverseTimeout(timeInterval * 1000);

		// 同步显示方式
		metroInfo.addTypeListener(this);

		this.setTag(metroInfo);

		this.setReverseEnable(true);

		this.iconView.setImageResource(metroInfo.getIcon());
		this.titleView.setText(metroInfo.title);
	}

	@Override
	public MetroInfo getTag() {
		return (MetroInfo) super.getTag();
	}

	/**
	 * 当{@link MetroInfo}改变时， 会通知该方块，该方法为{@link MetroInfo.TypeChangeListener}中需要被实现的方法。
	 */
	@Override
	public void onMetroTypeChange(MetroInfo.MetroType oldType, MetroInfo.MetroType newType) {
		// SMALL tiles hide the title and stop flipping; every other type shows the title and
		// restarts the flip timer.
		if (newType == MetroInfo.MetroType.SMALL) {
			this.setReverseEnable(false);
			titleView.setVisibility(GONE);
		} else {
			this.setReverseEnable(true);
			titleView.setVisibility(VISIBLE);
		}
	}

	/**
	 * 返回是否使能反面翻转
	 */
	public boolean isReverseEnable() {
		return reverseEnabled;
	}

	/**
	 * 使能反面在方块上显示 。
	 * 
	 * @param enable
	 *            true表示使能，否则为false
	 */
	public void setReverseEnable(boolean enable) {

		if (getTag().getType() == MetroInfo.MetroType.SMALL.getCode()) {
			reverseEnabled = false;
		} else {
			reverseEnabled = enable;
		}
		// Removing before posting keeps at most one pending flip, and each call restarts the
		// countdown from zero.
		handler.removeCallbacks(flipTask);
		if (reverseEnabled)
			handler.postDelayed(flipTask, reverseTimeout);
	}
}
