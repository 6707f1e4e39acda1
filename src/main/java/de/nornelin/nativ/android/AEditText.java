/*
 * Edit field that draws its peer view under the entered text and reports focus changes to a
 * TextInputListener as the start or end of editing. The same listener also supplies the maximum
 * text length.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputFilter;
import android.widget.EditText;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;

public class AEditText extends EditText  implements IAView {
    int centerX, centerY;
    public Object peer;
    public TextInputListener tiListener;
    public AEditText(Context context, Object peer) {
        super(context);
        this.peer=peer;
    }
  @Override protected void onDraw(Canvas canvas) {
    if (peer instanceof JavaView){
      // Translating by the scroll offset keeps the peer's drawing fixed in the visible area while
      // the text scrolls.
      float x=getScrollX();
      float y=getScrollY();
      canvas.save();
      canvas.translate(x,y);
      ((JavaView)peer).draw(canvas);
      canvas.restore();
    }
    super.onDraw(canvas);
  }
    // Gaining the focus starts editing (0), losing it ends editing (1).
    @Override protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (tiListener != null) {
            tiListener.changeEdit(peer, focused ? 0 : 1);
        }
    }
    public void setTextInputListener( TextInputListener tiListener){
        this.tiListener=tiListener;
        InputFilter filterArray[] = new InputFilter[1];
        // Replaces any earlier input filters with a single length limit taken from the listener,
        // so tiListener must not be null here.
        filterArray[0] = new InputFilter.LengthFilter(tiListener.getMaxLength(peer));
        setFilters(filterArray);
    }

    @Override public JavaView getPeer() {
        return (JavaView)peer;
    }
    @Override public Rectangle getPeerFrame() {
        return ((JavaView)peer).frame;
    }

    @Override
    public int getCenterX() {
        return centerX;
    }

    @Override
    public int getCenterY() {
        return centerY;
    }

    /**
     * The center is only stored here and read back by getCenterX and getCenterY.
     */
    @Override
    public void setCenter(int x, int y) {
        centerX=x;
        centerY=y;
    }
}
