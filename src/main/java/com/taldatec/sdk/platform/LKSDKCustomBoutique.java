/*
 * A ListView that adds a footer row working as a "load more" control with three states: normal,
 * loading and finished. A tap on the footer while normal switches it to the loading view and calls
 * the registered listener's onLoadMore. The caller then reports back through onLoadMoreComplete,
 * which returns the footer to normal or marks it finished. Taps in the loading or finished state
 * are ignored, so only one request runs at a time.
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

/**
 * SDK页有需要用到精品推荐的自定义ListView，那就用它
 *
 */
public class LKSDKCustomBoutique extends ListView {
    private Context mContext;

    private TextView mLoadMoreTextView;
    private View mLoadMoreView;
    private LinearLayout mLoadingView;

    /**
     * Starts as normal, so the first tap works. The footer text comes from the layout until the
     * first state change sets it.
     */
    private ListViewShowMore mDefaultListViewShowMoreState = ListViewShowMore.LK_SHOW_NORMAL;

    private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;

    public interface OnRefreshLoadingMoreListener {
        void onLoadMore();
    }

    private enum ListViewShowMore {
        LK_SHOW_NORMAL, LK_SHOW_LOADING, LK_SHOW_OVER
    }

    private View mButtomView;

    public LKSDKCustomBoutique(Context ctx) {
        super(ctx);
        mContext = ctx;
        initLkSdkCustomListView(ctx);
    }

    public LKSDKCustomBoutique(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLkSdkCustomListView(context);
    }

    public void initLkSdkCustomListView(Context context) {
        initLoadMoreView(context);
    }

    private void initLoadMoreView(Context context) {

        mButtomView = LayoutInflater.from(context).inflate(
                ResourceManager.lk_sdk_custom_boutique_listview_buttom_xml,
                null);
        // The inflated layout must contain views carrying these three tags; a missing one leaves
        // its field null, and the first use of that field throws.
        mLoadMoreView = mButtomView.findViewWithTag("lk_sdk_custom_listview_buttom_loadmore");
        mLoadMoreTextView = (TextView) mButtomView.findViewWithTag("lk_sdk_custom_listview_textview");
        mLoadingView = (LinearLayout) mButtomView.findViewWithTag("lk_sdk_custom_listview_loading");
        mLoadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap does nothing. Outside the normal state it is dropped,
                // so repeated taps during a load start no second request.
                if (onRefreshLoadingMoreListener != null && mDefaultListViewShowMoreState == ListViewShowMore.LK_SHOW_NORMAL) {
                    // The state changes before the listener runs, so a listener that calls
                    // onLoadMoreComplete at once leaves the footer in the state it reports.
                    updateLoadMoreViewState(ListViewShowMore.LK_SHOW_LOADING);
                    onRefreshLoadingMoreListener.onLoadMore();
                }
            }
        });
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
        // Passing true shows the done text and blocks taps until a later call passes false, which
        // reopens the footer.
        if (isTotalCount) {
            updateLoadMoreViewState(ListViewShowMore.LK_SHOW_OVER);
        } else {
            updateLoadMoreViewState(ListViewShowMore.LK_SHOW_NORMAL);
        }
    }

    private void updateLoadMoreViewState(ListViewShowMore listViewShowMore) {
        switch (listViewShowMore) {
            case LK_SHOW_NORMAL:
                mLoadingView.setVisibility(View.GONE);
                mLoadMoreTextView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setText(mContext.getResources().getString(
                        ResourceManager.lk_sdk_check_more_hint));
                break;
            case LK_SHOW_LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setVisibility(View.GONE);
                break;
            case LK_SHOW_OVER:
                mLoadingView.setVisibility(View.GONE);
                mLoadMoreTextView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setText(mContext.getResources().getString(
                        ResourceManager.lk_sdk_update_done));
                break;
            default:
                break;
        }
        // The click handler checks this stored state, so it must always match the last view
        // change.
        mDefaultListViewShowMoreState = listViewShowMore;
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
        onRefreshLoadingMoreListener = listener;
    }
}
