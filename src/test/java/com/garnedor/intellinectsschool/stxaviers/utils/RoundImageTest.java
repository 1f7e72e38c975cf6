/*
 * Checks that RoundImage crops a 60x40 photo to a 40x40 circle, with native graphics so pixels are
 * really drawn.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageTest {

    @Test
    public void cropsTheCentredSquareToACircle() {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int y = 0; y < 40; y++) {
            photo.setPixel(0, y, Color.BLUE); // left margin, outside the centred square
        }

        Bitmap round = new RoundImage().transform(photo);

        // The side is the shorter one, 40; with the square centred, the crop spans photo x 10 to
        // 49, leaving out the blue column at x 0.
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        assertEquals(Color.RED, round.getPixel(20, 20));
        // (1, 20) lies 19 from the centre (20, 20), inside radius 20, so it stays red; (0, 0) and
        // (39, 39) lie about 28 out, so they are transparent.
        assertEquals(Color.RED, round.getPixel(1, 20));
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0, Color.alpha(round.getPixel(39, 39)));
    }
}
