/*
 * Custom view that draws a plus sign from two filled rectangles in one fixed colour with a small
 * shadow, sized by the value passed to SetHeight.
 */
package astrology.signsbystars.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

public class PlusSign extends View {

    private ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
    private ShapeDrawable mDrawable1 = new ShapeDrawable(new RectShape());
    /**
     * Side length of the square the plus fills; it is 0 until SetHeight is called, which gives
     * empty bounds.
     */
    private int heightview;
	public PlusSign(Context context) {
		super(context);
	}
	public void SetHeight(int w) {
		this.heightview=w;
	}

    @Override
 	protected void onDraw(Canvas canvas) {
    	 // The vertical bar covers the middle fifth in width, with integer division first: 100
    	 // gives x 40 to 60, and 12 gives 12/5=2, so x 4 to 6.
    	 mDrawable.setBounds(heightview/5*2,0,heightview/5*3,heightview);
         mDrawable.getPaint().setColor(Color.parseColor("#081379"));
         mDrawable.getPaint().setShadowLayer(1, 1, 2, Color.parseColor("#34AEEB"));
         
         // The horizontal bar uses the same middle fifth, but in height.
         mDrawable1.setBounds(0,heightview/5*2,heightview,heightview/5*3);
         mDrawable1.getPaint().setColor(Color.parseColor("#081379"));
         mDrawable1.getPaint().setShadowLayer(1, 1, 2, Color.parseColor("#34AEEB"));
         	
         mDrawable.draw(canvas);
         mDrawable1.draw(canvas);

    }
	

}
