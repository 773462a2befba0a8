/*
 * Only forwards the code and XML-inflation constructors to Button, adding no behavior of its own.
 */
package com.elnovel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The app's button; its callers use it as a plain Button. */
public class CXButton extends Button {

    public CXButton(Context context) {
        super(context);
    }

    public CXButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
