/*
 * Turns touch and scroll events into pull-to-refresh and load-more callbacks. onTouchEvent tracks
 * raw Y between moves. While the header row is at the top, a downward drag grows the header
 * content's height at a damped rate, and the release either calls startRefresh or collapses the
 * header. Coming to rest with the last row visible, or tapping the footer, calls startLoadMore.
 * The refreshing and loading flags block repeat callbacks until the owner calls stopRefresh or
 * stopLoadMore, so those calls are needed after each onRefresh and onLoadMore.
 */
package com.draverel.owner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draverel.owner.R;

/**
 * ListView with one pull-to-refresh header (always present, so item positions start at 1) and a
 * load-more footer. Pulling the header past its height and releasing calls onRefresh; tapping the
 * footer or scrolling to the end calls onLoadMore.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Damping divisor for the pull: each pixel of finger travel changes the header by 1/1.8 px.
	 * For example, a 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	/**
	 * Declared height of the header's first child. The pull must exceed it to trigger a refresh,
	 * and the header is held at it while refreshing.
	 */
	private int headerHeight;

	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;

	private IXListViewListener mListViewListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private boolean pulling;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent then reseeds it from the current event.
	 */
	private float lastY = -1;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Reads the declared layout height, not a measured one, so that child needs a fixed height
		// in the layout. WRAP_CONTENT or MATCH_PARENT here would give a negative threshold.
		headerHeight = ((ViewGroup) headerContent).getChildAt(0).getLayoutParams().height;
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// The footer's content starts hidden; setPullLoadEnable(true) shows it.
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			// Only collapses the header. A refresh already running keeps refreshing true until
			// stopRefresh is called.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a second call or a call without a refresh
		// leaves the header as it is.
		if (refreshing) {
			refreshing = false;
			headerHint.setText("下拉刷新");
			headerProgress.setVisibility(View.INVISIBLE);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerHint.setText("加载更多");
			footerProgress.setVisibility(View.INVISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		refreshing = true;
		// The header opens to exactly its full height, even if the pull went further.
		setHeaderHeight(headerHeight);
		headerHint.setText("正在刷新...");
		headerProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops duplicate onLoadMore calls when the footer tap and the scroll check both fire
		// while a load is outstanding.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载...");
		footerProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN reached this view for the gesture, the first event seeds lastY, so the
		// first move's dy is zero instead of a jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pull mode applies when the header row is the first visible one and either the header
			// is already open or the finger moves down. An upward move on an open header therefore
			// shrinks it before the list itself scrolls.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				// On entering pull mode, the ListView gets a synthetic cancel so it drops its own
				// scroll and press tracking. After that, the gesture's moves are consumed here and
				// never reach super.
				if (!pulling) {
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// setHeaderHeight clamps at 0, so dragging back up past the top closes the header
				// without going negative.
				setHeaderHeight((int) (getHeaderHeight() + dy / OFFSET_RADIO));
				headerHint.setText(getHeaderHeight() > headerHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// A cancel never triggers a refresh. Only an up with the header past its full
				// height does, e.g. headerHeight 60 and header at 75 refreshes, while 55
				// collapses.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && getHeaderHeight() > headerHeight) {
					startRefresh();
				} else {
					headerHint.setText("下拉刷新");
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Needs at least one adapter item besides the header and footer, so an empty list at rest
		// does not load. The last visible position equals getCount() - 1 exactly when the footer
		// row is on screen.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
