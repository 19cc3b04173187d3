/*
 * Shows a two-button hint dialog whose texts, must-update flag and click listener are passed to
 * newInstance and held in static fields, which onCreateView reads when it builds the view.
 * Clicking either button calls the listener and then dismisses the dialog. Because this state is
 * static, each newInstance call replaces what any earlier instance will display or notify.
 * onDestroyView clears the static references only when the instance being destroyed is the most
 * recent one.
 */
package com.lorvedex.xiaoyu.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvedex.xiaoyu.R;

/**
 * 弹窗
 */

public class UpdateDialog extends DialogFragment implements View.OnClickListener {

    private static UpdateDialog dialog;
    private static setOnHintListener mlistner;
    TextView positive, negative, content;
    View negative_view;
    private static String mTitle;
    private static String mContent;
    private static String mNegative;
    private static String mPositive;
    /**
     * When true, the negative button and its separator view are hidden, leaving only the positive
     * action.
     */
    private static Boolean mustUpdate = false;

    public static UpdateDialog newInstance(Boolean bMustUpdate, String title,
                                           String content, String negative,
                                           String positive, setOnHintListener listner) {
        dialog = new UpdateDialog();
        mlistner = listner;
        mTitle = title;
        mContent = content;
        mNegative = negative;
        mPositive = positive;
        mustUpdate = bMustUpdate;
        return dialog;
    }

    public UpdateDialog() {
        // The style is set in the constructor, before the dialog window exists, so the dialog is
        // created with no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyTryUseDialogFragmentForUpdate);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog_hint layout must provide the content, negative, negative_view and positive
        // ids used below.
        View view = inflater.inflate(R.layout.dialog_hint, container);
        content = (TextView) view.findViewById(R.id.content);
        negative = (TextView) view.findViewById(R.id.negative);
        negative_view = view.findViewById(R.id.negative_view);
        positive = (TextView) view.findViewById(R.id.positive);

        content.setText(mContent);
        negative.setText(mNegative);
        positive.setText(mPositive);

        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
        if(mustUpdate){
            negative.setVisibility(View.GONE);
            negative_view.setVisibility(View.GONE);
        }else{
            negative.setVisibility(View.VISIBLE);
            negative_view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss; when the listener is null, as after onDestroyView has
        // cleared it, the click only closes the dialog.
        switch (view.getId()) {
            case R.id.negative:
                if (mlistner != null) mlistner.onNegative();
                dismiss();
                break;
            case R.id.positive:
                if (mlistner != null) mlistner.onPositive();
                dismiss();
                break;
        }
    }


    public interface setOnHintListener {
        void onNegative();

        void onPositive();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This check keeps an older instance that is being destroyed from wiping the state set by
        // a newer newInstance call.
        if (dialog == this) {
            dialog = null;
            mlistner = null;
        }
    }


}
