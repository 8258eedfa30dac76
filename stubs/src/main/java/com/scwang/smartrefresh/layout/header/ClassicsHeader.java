// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (library not served): a text strip shown above the pulled content.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }
}
