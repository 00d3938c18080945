/*
 * A ListView with the same three-state load-more footer as LKSDKCustomBoutique, but built from its
 * own footer layout, and the list itself handles the footer's clicks. Callers register a listener
 * and receive onLoadMore when the footer is tapped in the normal state. They answer with
 * onLoadMoreComplete to reopen the footer or mark it finished.
 */
package com.taldatec.sdk.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sdk.util.ResourceManager;

public class LkSDKCustomListView extends ListView implements View.OnClickListener {
	private Context mContext;

	private TextView mLoadMoreTextView;
	private View mLoadMoreView;
	/**
	 * Typed as View, but the lookup below casts it to LinearLayout. The tagged view in the layout
	 * must therefore be a LinearLayout, or construction throws a ClassCastException.
	 */
	private View mLoadingView;

	private ListViewShowMore mDefaultListViewShowMoreState = ListViewShowMore.LK_SHOW_NORMAL;

	private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;

	public interface OnRefreshLoadingMoreListener {
		void onLoadMore();
	}

	private enum ListViewShowMore {
		LK_SHOW_NORMAL, LK_SHOW_LOADING, LK_SHOW_OVER
	}

	private View mButtomView;

	public LkSDKCustomListView(Context ctx) {
		super(ctx);
		mContext = ctx;
		initLkSdkCustomListView(ctx);
	}

	public LkSDKCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLkSdkCustomListView(context);
	}

	public void initLkSdkCustomListView(Context context) {
		initLoadMoreView(context);
	}

	private void initLoadMoreView(Context context) {

		mButtomView = LayoutInflater.from(context).inflate(ResourceManager.lk_sdk_custom_listview_buttom_xml, null);
		mLoadMoreView = mButtomView.findViewWithTag("lk_sdk_custom_listview_buttom_loadmore");
		mLoadMoreTextView = (TextView) mButtomView.findViewWithTag("lk_sdk_custom_listview_textview");
		mLoadingView = (LinearLayout) mButtomView.findViewWithTag("lk_sdk_custom_listview_loading");
		// Only the footer's load-more view is given this listener here, so onClick sees footer
		// taps.
		mLoadMoreView.setOnClickListener(this);
		// This runs in the constructor, before callers can set an adapter, which older ListView
		// versions require for footers.
		addFooterView(mButtomView);
	}

	/**
	 * 复位
	 *
	 * @param isTotalCount 调用此接口时按以下优先顺序：<br/>
	 *                     1.所有布局都展示完毕，这种情况调此接口传true,页面显示“更多功能更新中”<br/>
	 *                     2.当数据返回后如果跟上一页展示的一样，这种情况调接口传true,页面显示“更多功能更新中”<br/>
	 *                     3.其他情况都传false,页面显示“点击查看更多”
	 */
	public void onLoadMoreComplete(boolean isTotalCount) {
		if (isTotalCount) {
			updateLoadMoreViewState(ListViewShowMore.LK_SHOW_OVER);
		} else {
			updateLoadMoreViewState(ListViewShowMore.LK_SHOW_NORMAL);
		}
	}

	@Override
	public void onClick(View v) {
		// Gated on a listener and the normal state, so taps while loading or finished are dropped.
		// The state is switched before onLoadMore, so a synchronous onLoadMoreComplete call is not
		// overwritten.
		if (onRefreshLoadingMoreListener != null && mDefaultListViewShowMoreState == ListViewShowMore.LK_SHOW_NORMAL) {
			updateLoadMoreViewState(ListViewShowMore.LK_SHOW_LOADING);
			onRefreshLoadingMoreListener.onLoadMore();
		}
	}

	private void updateLoadMoreViewState(ListViewShowMore listViewShowMore) {
		switch (listViewShowMore) {
			case LK_SHOW_NORMAL:
				mLoadingView.setVisibility(View.GONE);
				mLoadMoreTextView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setText(mContext.getResources().getString(ResourceManager.lk_sdk_check_more_hint));
				break;
			case LK_SHOW_LOADING:
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setVisibility(View.GONE);
				break;
			case LK_SHOW_OVER:
				mLoadingView.setVisibility(View.GONE);
				mLoadMoreTextView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setText(mContext.getResources().getString(ResourceManager.lk_sdk_update_done));
				break;
			default:
				break;
		}
		// Recorded after the view change. onClick reads it to decide whether a tap starts a load.
		mDefaultListViewShowMoreState = listViewShowMore;
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		onRefreshLoadingMoreListener = listener;
	}
}
