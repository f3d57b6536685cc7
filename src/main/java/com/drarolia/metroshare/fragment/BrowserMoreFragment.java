package com.drarolia.metroshare.fragment;

/**
 * 订单、退款、物流等网页(SubwayBaseActivity 的 BROWSER_MORE_FRAGMENT)
 */
public class BrowserMoreFragment extends BrowserFragment {
}
