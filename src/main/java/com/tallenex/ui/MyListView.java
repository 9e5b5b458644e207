/*
 * A ListView with two fixed header rows, a pull-down sync header and a search bar, that turns
 * downward drags at the top of the list into a refresh request. onTouchEvent records a start point
 * while the first row is visible, turns the drag into header padding and moves a four-state
 * machine through changeHeaderViewByState. Releasing past the header's height calls
 * OnRefreshListener.onRefresh, and the header keeps its spinner until the owner calls
 * onRefreshComplete.
 */
package com.tallenex.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallenex.android.R;
import com.tallenex.utils.InfoConstants;

/**
 * 笔记列表：第0行为下拉同步头，第1行为搜索栏
 */
public class MyListView extends ListView {
	/**
	 * The header's four display states; only changeHeaderViewByState moves between them, and DONE
	 * hides the header.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	// 手指移动距离与头部下拉距离之比
	private final static int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private int headContentHeight;

	private EditText searchEt;
	private View orderBtn;
	private View clearBtn;

	private int state = DONE;
	/**
	 * True once a start Y has been recorded for the current gesture; cleared on up or cancel.
	 */
	private boolean isRecored;
	private int startY;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnNeedMoreListener {
		void needMore();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Measured with UNSPECIFIED specs because the view is not laid out yet; this gives its
		// natural height, which all the padding math depends on.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the full height pushes the header out of sight while
		// keeping it in the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Headers are not selectable, so a click never reaches the note list with row - 2 < 0.
		addHeaderView(headView, null, false);

		View searchView = inflater.inflate(R.layout.search_header, null);
		searchEt = (EditText) searchView.findViewById(R.id.home_searchbar);
		orderBtn = searchView.findViewById(R.id.search_confirm);
		clearBtn = searchView.findViewById(R.id.mynote_list_seekbar_edit_img);
		addHeaderView(searchView, null, false);
		setClearHidden();

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// setFillAfter keeps the arrow at its rotated end position until clearAnimation resets it.
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		changeHeaderViewByState(DONE);
	}

	/**
	 * The owner's scroll listener publishes InfoConstants.firstItemIndex; a pull starts only
	 * while the first row is on screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int tempY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (InfoConstants.firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released short of the header's height, so the header snaps back without refreshing.
			if (state == PULL_TO_REFRESH) {
				changeHeaderViewByState(DONE);
			} else if (state == RELEASE_TO_REFRESH) {
				changeHeaderViewByState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecored = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that started lower in the list begins recording as soon as the first row
			// scrolls into view, so the pull is measured from that point.
			if (!isRecored && InfoConstants.firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			// Moves are ignored while refreshing, so the header stays fully shown until
			// onRefreshComplete.
			if (state == REFRESHING || !isRecored) {
				break;
			}
			// With a 60-pixel header, a 240-pixel drag gives pull 80, which reaches 60 and sets
			// RELEASE_TO_REFRESH with top padding 20; a 90-pixel drag gives pull 30,
			// PULL_TO_REFRESH and padding -30.
			int pull = (tempY - startY) / RATIO;
			// Dragging back to or above the start point hides the header again.
			if (tempY - startY <= 0) {
				if (state != DONE) {
					changeHeaderViewByState(DONE);
				}
				break;
			}
			if (pull >= headContentHeight && state != RELEASE_TO_REFRESH) {
				changeHeaderViewByState(RELEASE_TO_REFRESH);
			} else if (pull < headContentHeight && state != PULL_TO_REFRESH) {
				changeHeaderViewByState(PULL_TO_REFRESH);
			}
			// Keeps the list at its top so the growing header stays in view while the finger
			// moves.
			setSelection(0);
			headView.setPadding(0, pull - headContentHeight, 0, 0);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState(int newState) {
		int oldState = state;
		state = newState;
		switch (newState) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开即可同步");
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉同步");
			arrowImageView.clearAnimation();
			// The reverse rotation plays only when coming back from RELEASE_TO_REFRESH, since only
			// then was the arrow turned.
			if (oldState == RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height while syncing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在同步...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉同步");
			break;
		}
	}

	public void onRefreshComplete(String lastSyncTime) {
		// An empty string shows the no-sync text; any other value is shown after the last-sync
		// label.
		lastUpdatedTextView.setText("".equals(lastSyncTime) ? "无同步信息" : "最近同步：" + lastSyncTime);
		changeHeaderViewByState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Nothing is kept: the owner calls needMore() from its own scroll listener, and no footer row
	 * is added.
	 */
	public void setOnNeedMoreListener(OnNeedMoreListener needMoreListener) {
	}

	public void setOrder(View.OnClickListener listener) {
		orderBtn.setOnClickListener(listener);
	}

	public void setClearSearch(View.OnClickListener listener) {
		clearBtn.setOnClickListener(listener);
	}

	public void setSearchEtChange(TextWatcher watcher) {
		searchEt.addTextChangedListener(watcher);
	}

	public void setSearchEtEmpty() {
		searchEt.setText("");
	}

	/**
	 * This method and setOrderHidden keep exactly one of the order and clear buttons visible.
	 */
	public void setClearHidden() {
		clearBtn.setVisibility(View.GONE);
		orderBtn.setVisibility(View.VISIBLE);
	}

	public void setOrderHidden() {
		orderBtn.setVisibility(View.GONE);
		clearBtn.setVisibility(View.VISIBLE);
	}
}
