/*
 * ListView with a pull-down header and a load-more footer, both driven from onTouchEvent. Dragging
 * down while the first row shows grows the header by the drag divided by 1.8. Release past the
 * header content's height to start a refresh, or the header collapses. Dragging up at the last row
 * adds to the footer pull; releasing past 50 px, or tapping the footer, starts a load. Each start
 * calls the listener once, and the owner ends it with stopRefresh, stopLoadMore or loadComplete,
 * which clear the flags that block repeat calls.
 */
package com.prinefen.pononline.baidu.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinefen.pononline.baidu.R;

/**
 * 带下拉刷新头部(xlistview_header)和加载更多底部(xlistview_footer)的列表。
 * 头部是第0项，所以数据的第 i 项在第 i+1 个位置。
 */
public class XListView extends ListView {

	/**
	 * A 90 px finger drag adds 90 / 1.8 = 50 px of header height.
	 */
	private final static float OFFSET_RADIO = 1.8f;// 下拉距离与头部高度的比例
	private final static int PULL_LOAD_MORE_DELTA = 50;// 上拉超过该距离则加载更多

	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Read from the content view's layout params, so the layout must give the content a fixed
	 * height. It is the outer header view whose height changes.
	 */
	private int mHeaderViewHeight;// 头部内容高度，下拉超过它松开即刷新
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	private float mFooterPull = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// The header starts collapsed and is added before any adapter, so it is always position 0.
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 打开或关闭加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			// Only the footer content is hidden; the footer view itself stays in the list.
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling also clears any pending load state and resets the hint text.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterNormal();
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setListVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls have no effect.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterNormal();
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	/**
	 * 已到最后一页：结束加载并提示已加载全部
	 */
	public void loadComplete() {
		// Unlike stopLoadMore, this leaves the load_full text showing. Pull loading stays enabled,
		// so a further pull still calls onLoadMore.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.load_full);
	}

	private void setFooterNormal() {
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Stops a second onLoadMore from starting while one is still running.
		if (mPullLoading || !mEnablePullLoad)
			return;
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		if (lp == null) {
			// If the header has no params yet, new list params are created with the requested
			// height.
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		// Negative heights from upward drags are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no position is being tracked. The first event of a gesture may arrive without
		// ACTION_DOWN, so its own Y is used.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used so that the delta is not shifted by the list's own scrolling.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is partly shown, upward moves shrink it as well, because the header
			// height being above 0 keeps this branch active.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 第一项可见时下拉，拉出头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderViewHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to the top while the header is pulled. Returning true
				// stops the list from scrolling during the pull.
				setSelection(0);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad
					&& !mPullLoading && deltaY < 0) {
				// 最后一项可见时上拉
				mFooterPull -= deltaY;
				// deltaY is negative for upward moves, so subtracting it adds distance. Two moves
				// of -30 give 60, which is past the threshold of 50.
				mFooterHint.setText(mFooterPull > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Covers UP, CANCEL and every other action. It resets tracking and then decides
			// whether to refresh, collapse, or load.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// The test is strictly greater, so releasing at exactly the content height only
				// collapses the header.
				if (getHeaderHeight() > mHeaderViewHeight) {
					// 松开刷新
					mPullRefreshing = true;
					// The header snaps to its content height during the refresh and stays there
					// until stopRefresh.
					setHeaderHeight(mHeaderViewHeight);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mHeaderProgress.setVisibility(View.VISIBLE);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				// Reached only when the header branch did not apply, so one release never starts
				// both a refresh and a load.
				startLoadMore();
			}
			// The pull distance resets on every release, so it never carries into the next
			// gesture.
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 下拉刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
