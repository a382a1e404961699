/*
 * Callbacks from the third-party login flow to the screen that started it.
 */
package com.belrefen.share;

import com.belrefen.account.model.User;

/**
 * 登陆返回后的回调
 */
public interface LoginListener {

	void showLoading(boolean show);

	void onLoginSuccess(User user);

	void onLoginError(String messasge);

}
