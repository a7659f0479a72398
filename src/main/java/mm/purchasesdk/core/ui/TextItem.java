/*
 * A plain holder for an entry's hint, label and value strings, with grey text and black value
 * colours by default.
 */
package mm.purchasesdk.core.ui;

import android.graphics.Color;

public class TextItem {
    public String mHint;
    public String mLabel;
    public String mValue;
    public int colorValue;
    public int colorText;
    
    public TextItem() {
        this.colorText = 0xff818181;
        this.colorValue = Color.BLACK;
    }
}
