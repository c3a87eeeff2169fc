/*
 * Shows a full-screen hint popup whose single acknowledgement view closes the window and then
 * tells an optional IPermissionHintListener. The constructor sets the window options and inflates
 * the layout once.
 */
package com.pelvenia.stretchguy.cn.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenia.stretchguy.cn.R;

public class PermissionHintPop extends PopupWindow {

    private Context mContext;
    private ConstraintLayout mRootPopView;
    private IPermissionHintListener listener;

    @SuppressLint("InflateParams")
    public PermissionHintPop(Context context) {

        mContext = context;
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_permission_hint, null);
        setContentView(view);
        setWidth(ConstraintLayout.LayoutParams.MATCH_PARENT);
        setHeight(ConstraintLayout.LayoutParams.MATCH_PARENT);
        mRootPopView = view.findViewById(R.id.root_pop);

        TextView mTvKnow = view.findViewById(R.id.tv_permission_know);


        // dismiss runs before the callback, so the listener always sees the popup already closed.
        // If no listener is set, the tap only closes the popup.
        mTvKnow.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClickTvKnow();
            }
        });
    }

    /**
     * Replaces any earlier listener. Null is allowed and skips the callback.
     */
    public void setClickListener(IPermissionHintListener listener) {
        this.listener = listener;
    }

    public interface IPermissionHintListener {
        void onClickTvKnow();
    }
}
