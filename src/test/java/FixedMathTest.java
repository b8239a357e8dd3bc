/*
 * Checks FixedMath by turning its 16.16 results back into doubles and comparing them with
 * java.lang.Math within small tolerances.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// FixedMath's 16.16 numbers against java.lang.Math.
public class FixedMathTest {

    private static final double ONE = 65536.0;

    private static double real(int fixed) {
        return fixed / ONE;
    }

    @Test
    public void arithmeticAndRootsMatchMath() {
        assertEquals(FixedMath.fromInt(4), FixedMath.parse("4"));
        assertEquals(0.1, real(FixedMath.parse("0.1")), 1e-4);
        assertEquals(-7.5, real(FixedMath.multiply(FixedMath.parse("2.5"), FixedMath.parse("-3"))), 1e-4);
        assertEquals(-0.8333, real(FixedMath.divide(FixedMath.parse("2.5"), FixedMath.parse("-3"))), 1e-4);
        assertEquals(Math.sqrt(2), real(FixedMath.sqrt(FixedMath.fromInt(2))), 1e-4);
        assertEquals(Math.sqrt(12345.6), real(FixedMath.sqrt(FixedMath.parse("12345.6"))), 1e-3);
        assertEquals(0, FixedMath.sqrt(FixedMath.fromInt(-1)));
    }

    @Test
    public void trigonometryMatchesMath() {
        // Steps of 0.37 over -7..7 cover more than a full turn in each direction, negative angles
        // included.
        for (double a = -7; a < 7; a += 0.37) {
            int angle = (int) (a * ONE);
            assertEquals(Math.sin(a), real(FixedMath.sin(angle)), 1e-4);
            assertEquals(Math.cos(a), real(FixedMath.cos(angle)), 1e-4);
        }
        for (double c = -1; c <= 1; c += 0.05) {
            // The bisection works on rounded cosines, and near ±1 a tiny change in cosine moves
            // the angle a lot, so the tolerance is looser.
            assertEquals(Math.acos(c), real(FixedMath.arcCos((int) Math.round(c * ONE))), 2e-2);
        }
        // Out of range input clamps: 1.1 answers 0 and -1.1 answers PI.
        assertEquals(0, FixedMath.arcCos(FixedMath.parse("1.1")));
        assertEquals(205887, FixedMath.arcCos(FixedMath.parse("-1.1")));
    }
}
