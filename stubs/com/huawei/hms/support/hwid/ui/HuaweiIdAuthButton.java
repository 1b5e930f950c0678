// Stand-in for com.huawei.hms.support.hwid.ui.HuaweiIdAuthButton of the HMS Core account SDK: the
// "sign in with HUAWEI ID" button, a plain Button here (its click is bound by the app).
package com.huawei.hms.support.hwid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HuaweiIdAuthButton extends Button {

    public HuaweiIdAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
