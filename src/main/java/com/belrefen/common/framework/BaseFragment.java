/*
 * Ties a support Fragment's lifecycle to two hooks: onCreateView inflates getBody() into root,
 * onActivityCreated calls onInit, and onDestroyView calls onClose before tearing down the bus
 * subscriptions and any loading dialog. Because onActivityCreated runs again each time the view is
 * rebuilt, onInit and onClose come in pairs per view, not once per fragment. mActivity, set in
 * onAttach, backs the toast, finish and window helpers.
 */
package com.belrefen.common.framework;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrefen.cache.EventBus;
import com.belrefen.common.R;
import com.belrefen.common.util.ToastUtils;
import com.belrefen.util.ui.gesture.UIEventListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's fragments. The view is inflated from getBody(); onInit runs once the view and
 * the activity are ready, onClose when the view is destroyed. Events go up to mUIListener (the
 * hosting activity unless set otherwise), and RxBus events registered with registerRxBus arrive in
 * doOnNext on the main thread.
 */
public abstract class BaseFragment extends Fragment {

    protected View root;
    protected Activity mActivity;
    protected UIEventListener mUIListener;

    /**
     * The loading dialog while it is shown, else null.
     */
    protected DialogFragment mProgressDialogFragment;
    /**
     * Cleared, not disposed, on each view teardown, so a registerRxBus call in a later onInit can
     * add to it again.
     */
    private final CompositeDisposable rxEvents = new CompositeDisposable();

    protected abstract int getBody();

    public void onInit() {
    }

    public void onClose() {
    }

    /**
     * Asked before the host goes back; false keeps the screen open.
     */
    public boolean canBack() {
        return true;
    }

    protected void doOnNext(Object event) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        // A listener set through setUIListener before attach is kept; the activity only fills an
        // empty slot.
        if (mUIListener == null && context instanceof UIEventListener) {
            mUIListener = (UIEventListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for its layout params but not attached, because the
        // framework attaches the returned view itself.
        root = inflater.inflate(getBody(), container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInit();
    }

    @Override
    public void onDestroyView() {
        // onClose runs first so subclasses can still reach their views and tasks before the
        // subscriptions and the dialog go.
        onClose();
        rxEvents.clear();
        hideProgressDialog();
        super.onDestroyView();
    }

    public void setUIListener(UIEventListener listener) {
        mUIListener = listener;
    }

    public void sendUIEvent(short event, Object... args) {
        if (mUIListener != null) {
            mUIListener.update(event, args);
        }
    }

    protected void registerRxBus(Class<?> eventType) {
        rxEvents.add(EventBus.getInstance().toObservable(eventType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> doOnNext(event)));
    }

    protected void postRxBus(Object event) {
        EventBus.getInstance().post(event);
    }

    protected void toast(int resId) {
        // mActivity is set in onAttach and never cleared here, so this guard only skips toasts
        // before the first attach.
        if (mActivity != null) {
            new ToastUtils(mActivity).showResource(resId);
        }
    }

    protected void toast(String text) {
        if (mActivity != null) {
            new ToastUtils(mActivity).showText(text);
        }
    }

    protected void showProgressDialog() {
        // The field doubles as the shown flag: a second call while a dialog is up does nothing,
        // and so does a call from a fragment that is not added.
        if (mProgressDialogFragment != null || !isAdded()) {
            return;
        }
        mProgressDialogFragment = new ProgressDialogFragment();
        // Task callbacks may arrive after the state is saved, so the dialog must not throw then.
        getChildFragmentManager().beginTransaction()
                .add(mProgressDialogFragment, "progress").commitAllowingStateLoss();
    }

    protected void hideProgressDialog() {
        if (mProgressDialogFragment != null) {
            // This also runs from onDestroyView, after state may be saved, hence the state-loss
            // variant; clearing the field lets the next show create a fresh dialog.
            mProgressDialogFragment.dismissAllowingStateLoss();
            mProgressDialogFragment = null;
        }
    }

    protected void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * true lets the screen draw under a translucent status bar.
     */
    protected void setImmersive(boolean immersive) {
        // Needs mActivity, so call it only after attach; BaseFragment2 reads this flag when it
        // builds its view, so set it before then.
        if (immersive) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected int getStatusBarHeight() {
        // Reads the system's own dimension by name and returns 0 when the platform defines none.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The "loading" dialog of showProgressDialog.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.gen_txt_loading));
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
