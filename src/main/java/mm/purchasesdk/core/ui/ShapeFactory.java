package mm.purchasesdk.core.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Builds the plain rounded-rectangle backgrounds of the tip and message panels.
 */
public class ShapeFactory {

	/**
	 * A rectangle filled with color whose two top corners have topRadius and two bottom corners
	 * bottomRadius, in pixels.
	 */
	public static Drawable createRoundRect(int color, int topRadius, int bottomRadius) {
		// RoundRectShape takes an x and y radius for each corner, clockwise from top-left.
		float[] outerR = new float[] { topRadius, topRadius, topRadius, topRadius,
				bottomRadius, bottomRadius, bottomRadius, bottomRadius };
		// Null inset and inner radii give a solid shape with no hole.
		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		// The paint's default fill style fills the whole shape with color.
		shape.getPaint().setColor(color);
		return shape;
	}
}
