/*
 * Serves as the base view for password entry. It presents itself to accessibility services as a
 * password TextView and exposes only the length of its text. It also sets its autofill importance
 * when built. Both constructors end in the four-argument FrameLayout constructor with no default
 * style resource.
 */
package com.android.keyguard;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BasePasswordTextView extends FrameLayout {
    public String mText;

    @Override // android.view.View
    public final boolean hasOverlappingRendering() {
        // Reporting no overlapping content lets the framework apply alpha to this view without an
        // offscreen buffer.
        return false;
    }

    @Override // android.view.View
    public final void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        // Events carry the TextView class name, so services treat this layout as a text field
        // rather than a container.
        accessibilityEvent.setClassName(TextView.class.getName());
        accessibilityEvent.setPassword(true);
    }

    @Override // android.view.View
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName(TextView.class.getName());
        accessibilityNodeInfo.setPassword(true);
        // The same masking character is repeated once per character of mText, so a service learns
        // how many characters were typed but not which ones.
        accessibilityNodeInfo.setText(String.valueOf((char) 8226).repeat(this.mText.length()));
        accessibilityNodeInfo.setSelected(false);
        accessibilityNodeInfo.setEditable(false);
        accessibilityNodeInfo.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public BasePasswordTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BasePasswordTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i, 0);
        this.mText = "";
        // Applied in the constructor, so the setting is in place before the view is ever queried
        // for autofill.
        setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
}
