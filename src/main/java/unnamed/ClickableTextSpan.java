package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A link in agreement texts: theme blue, not underlined. */
public abstract class ClickableTextSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#3C76F8"));
        ds.setUnderlineText(false);
    }
}
