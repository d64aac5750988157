// Stand-in for the ByteDance ad SDK class com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract
// (no registry serves it): the base of an app's own "dislike" dialog. Only the members the app uses;
// the subclass sets up its own content.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    public abstract int[] getTTDislikeListViewIds();

    public abstract ViewGroup.LayoutParams getLayoutParams();
}
