// Stand-in for Aliyun one-key login's AbstractPnsViewDelegate (sign-in SDK not served): the caller's hook into its custom layout on the sign-in page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public void setRootView(View view) {
        rootView = view;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
