/*
 * Extends a ListView with a pull-down header and a load-more footer, each hidden by a negative top
 * padding equal to its measured height. Touch moves walk the header through pull, release and
 * refreshing states; lifting the finger in the release state calls onDownPullRefresh. Scroll
 * callbacks track the first visible item and whether the list is at the bottom; settling there
 * shows the footer and calls onLoadingMore. The owner must call hideHeaderView and hideFooterView
 * when its work ends, because until then the state stays at refreshing or loading and neither
 * action fires again.
 */
package com.obdalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdalix.xyk.interfaces.OnRefreshListener;
import com.example.agan.R;

public class FreshListView extends ListView implements AbsListView.OnScrollListener {
	private View headerView;
	private TextView tvState;
	private ProgressBar mProgressBar;
	/* 头部布局的高 */
	private int headerViewHeight;
	private View footView;
	/* 获取底部布局的高 */
	private int footViewHeight;
	/* 底部进度条 */
	private ProgressBar pb;
	/* 底部刷新提示文本 */
	private TextView tv;
	/* 当前刷新状态 */
	private int currentState;
	/* 按下时的Y坐标 */
	private int downY;
	/* 本次触摸是否下拉过 */
	private boolean isPulling;

	/* 刷新状态的标示 */
	/* 普通状态 */
	private final int DOWN_PULL_REFRESH = 0;
	/* 松开刷新状态 */
	private final int RELEASE_REFRESH = 1;
	/* 刷新状态 */
	private final int REFRESHING = 2;
	/**
	 * Recomputed on every onScroll and read when scrolling settles.
	 */
	private boolean isScrollToBottom = false;

	public FreshListView(Context context) {
		this(context, null);
	}

	/* 当前显示的第一项item的位置 */
	private int firstVisibleItemPosition;
	/**
	 * Blocks further onLoadingMore calls until hideFooterView clears it.
	 */
	private boolean isLoadingMore = false;

	public FreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor adds the header, the footer and the scroll listener.
		initFoot();
		initHead();
        //必须要给listview设置滚动监听
        setOnScrollListener(this);
	}

	public FreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFoot();
		initHead();
		setOnScrollListener(this);
	}

	/**
	 * 初始化头布局
	 */
	private void initHead() {
		headerView = View.inflate(getContext(), R.layout.listview_head, null);
		mProgressBar = (ProgressBar) headerView
				.findViewById(R.id.pb_listview_header);
		tvState = (TextView) headerView.findViewById(R.id.tvState);
		// measure(0, 0) passes UNSPECIFIED specs, giving the header's natural height before any
		// layout pass.
		headerView.measure(0, 0);
		headerViewHeight = headerView.getMeasuredHeight();

		headerView.setPadding(0, -headerViewHeight, 0, 0);
		addHeaderView(headerView);
	}

	/**
	 * 初始化脚布局
	 */
	private void initFoot() {
		footView = View.inflate(getContext(), R.layout.listview_foot, null);
		pb = (ProgressBar) footView.findViewById(R.id.pb);
		tv = (TextView) footView.findViewById(R.id.tv);
		footView.measure(0, 0);
		footViewHeight = footView.getMeasuredHeight();
		// 设置内边距
		footView.setPadding(0, -footViewHeight, 0, 0);
		addFooterView(footView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			downY = (int) ev.getY();
			isPulling = false;
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			int moveY = (int) ev.getY();
			// 获取move事件与down事件的差值
			int diffY = (moveY - downY) / 2;

			// The finger distance is halved, so the header moves at half speed. With a 100px
			// header, a 240px drag gives a paddingTop of 20 and the release state, while 160px
			// gives -20 and the pull state.
			int paddingTop = -headerViewHeight + diffY;
			// 必须是头部显示,并且滚动距离是头部完全显示的情况才会出现下拉状态
			if (firstVisibleItemPosition == 0
					&& (-headerViewHeight < paddingTop)) {
				// Each transition fires only from its source state, so a drag during REFRESHING
				// leaves that state unchanged.
				if (paddingTop > 0 && currentState == DOWN_PULL_REFRESH) {
					// 松开刷新状态
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
					currentState = DOWN_PULL_REFRESH;
					refreshHeaderView();
				}
				// 下拉生效时由自己消费该事件
				headerView.setPadding(0, paddingTop, 0, 0);
				isPulling = true;
				// Returning true keeps the ListView from scrolling while the header is being
				// dragged.
				return true;
			}

			break;
		}
		case MotionEvent.ACTION_UP:
			// 缩回头布局
			if (currentState == RELEASE_REFRESH) {
				// Zero padding keeps the whole header in view while the refresh runs.
				headerView.setPadding(0, 0, 0, 0);
				currentState = REFRESHING;
				refreshHeaderView();
				if (mOnRefershListener != null) {
					mOnRefershListener.onDownPullRefresh();
				}

			} else if (currentState == DOWN_PULL_REFRESH) {
				// A release short of the threshold hides the header again.
				headerView.setPadding(0, -headerViewHeight, 0, 0);

			}
			// 下拉后松开不算点击：列表收到取消而不是抬起
			if (isPulling) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;

		default:
			break;
		}
		// Every event still reaches the ListView, including UP and the rewritten CANCEL.
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderView() {
		switch (currentState) {

		case DOWN_PULL_REFRESH:
			tvState.setText("下拉刷新");
			break;
		case RELEASE_REFRESH:
			tvState.setText("松开刷新");
			break;
		case REFRESHING:
			// The progress bar is shown only here; hideHeaderView hides it again.
			mProgressBar.setVisibility(View.VISIBLE);
			tvState.setText("正在刷新中...");
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * 1.在滚动状态改变的时候回调 参数scrollState表示 当前的滚动状态
	 * 
	 */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/*
		 * scrollState 有三种状态: SCROLL_STATE_IDLE 静止, SCROLL_STATE_TOUCH_SCROLL
		 * 手指拖动滚动, SCROLL_STATE_FLING 快速滑动
		 * 
		 * 静止或快速滑动时, 已滚动到底部并且不在加载中, 才加载更多
		 */
		if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
				&& isScrollToBottom && !isLoadingMore) {
			// The flag is set before the callback so that later scroll-state changes cannot start
			// a second load. The positive padding then shows the footer with its own height of
			// extra space above it.
			isLoadingMore = true;
			// 伸出脚布局的内边距
			footView.setPadding(0, footViewHeight, 0, 0);
			// 显示进度条
			pb.setVisibility(View.VISIBLE);
			tv.setText("加载更多...");
			// 滚动到底部
			setSelection(getCount());

			if (mOnRefershListener != null) {
				mOnRefershListener.onLoadingMore();
			}

		}

	}

	/**
	 * 
	 * 2.在滚动过程中一直回调,主要是用来时刻监听listview滚动的过程.
	 * 
	 */

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,// 表示当前显示第一项item的位置
			int visibleItemCount, // 可见的item的数量
			int totalItemCount// 总数量item的数量
	) {
		// totalItemCount counts the header and footer rows, so "bottom" means that the footer row
		// is the last visible position.
		firstVisibleItemPosition = firstVisibleItem;

		// 最后可见条目是列表最后一项时, 表示已滚动到底部
		if (getLastVisiblePosition() == totalItemCount - 1) {
			isScrollToBottom = true;
		} else
			isScrollToBottom = false;
	}

	// 回调接口
	private OnRefreshListener mOnRefershListener;

	/**
	 * The listener may stay null; both callback sites check for null.
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefershListener = onRefreshListener;
	}

	// 刷新结束之后,必须把状态还原
	public void hideHeaderView() {
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		mProgressBar.setVisibility(View.GONE);
		//显示刷新状态
		tvState.setText("下拉刷新"); 
		currentState = DOWN_PULL_REFRESH;
	}
	// 隐藏脚布局
	public void hideFooterView() {
		footView.setPadding(0, -footViewHeight, 0, 0);
		// Only this resets the load guard, so it must follow each onLoadingMore.
		isLoadingMore = false; // 加载更多状态的标记设置为false
	}

}
