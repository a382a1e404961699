/*
 * Callbacks that presenters use to report loading, results, empty lists, network failures and
 * server messages.
 */
package com.belrefen.glive.presenter;

import com.belrefen.glive.model.LiveBeanNew;

import java.util.List;

public interface LiveView {
    void showLoading();

    void hideLoading();

    void onNetworkError();

    void showLives(List<LiveBeanNew> list);

    void showEmpty();

    void onLoadComplete();

    void showDate(String errorMessage);
}
