package com.obdalix.xyk.interfaces;

/** 
 * @ClassName: OnRefreshListener。
 * @Description: 当从listView中下拉或者上拉刷新数据时的监听
 */
public interface OnRefreshListener {
		//下拉时
		public void onDownPullRefresh();
		//上拉时
		public void onLoadingMore();
	
}
