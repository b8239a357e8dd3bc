// 16.16 fixed point numbers: 65536 is 1, 205887 is PI, 411774 is 2*PI, 51471 is PI/4.
public final class FixedMath {

    /**
     * 1.0 in 16.16 form; parse, sqrt, sin, cos scale by it.
     */
    private static final int ONE = 1 << 16;

    public static final int PI = 205887;

    public static int fromInt(int value) {
        return value << 16;
    }

    // "4", "0.1", "-2.5"
    public static int parse(String text) {
        boolean negative = text.startsWith("-");
        if (negative) {
            text = text.substring(1);
        }
        int dot = text.indexOf('.');
        String whole = dot == -1 ? text : text.substring(0, dot);
        // An empty whole part, as in ".5", counts as 0.
        int result = fromInt(whole.length() == 0 ? 0 : Integer.parseInt(whole));
        if (dot != -1) {
            String fraction = text.substring(dot + 1);
            long scale = 1;
            for (int i = 0; i < fraction.length(); i++) {
                scale *= 10;
            }
            if (fraction.length() > 0) {
                // Rounds to the nearest 1/65536: "0.1" gives (1*65536+5)/10 = 6554.
                result += (int) ((Long.parseLong(fraction) * ONE + scale / 2) / scale);
            }
        }
        // The sign goes on last: "-2.5" gives -(131072+32768) = -163840.
        return negative ? -result : result;
    }

    public static int multiply(int a, int b) {
        // The long product carries 32 fraction bits; shifting by 16 keeps 16 of them. 2.5*-3:
        // 163840*-196608>>16 = -491520, which is -7.5.
        return (int) (((long) a * b) >> 16);
    }

    public static int divide(int a, int b) {
        // The dividend is shifted up first so the quotient keeps 16 fraction bits; b of 0 throws
        // ArithmeticException.
        return (int) (((long) a << 16) / b);
    }

    public static int sqrt(int a) {
        if (a <= 0) {
            return 0;
        }
        // sqrt(a/65536)*65536 equals sqrt(a*65536). The two loops correct the double estimate to
        // the exact floor; 2 gives 92681, about 1.41421.
        long n = (long) a << 16;
        long root = (long) Math.sqrt((double) n);
        while (root * root > n) {
            root--;
        }
        while ((root + 1) * (root + 1) <= n) {
            root++;
        }
        return (int) root;
    }

    public static int sin(int angle) {
        return (int) Math.floor(Math.sin(angle / (double) ONE) * ONE + 0.5);
    }

    public static int cos(int angle) {
        return (int) Math.floor(Math.cos(angle / (double) ONE) * ONE + 0.5);
    }

    // answers the angle in 0..PI whose cosine is value; values past -1..1 answer PI or 0
    public static int arcCos(int value) {
        int low = 0;
        int high = PI;
        // cos falls across 0..PI, so the search finds the smallest angle whose cos is at most
        // value.
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (cos(middle) > value) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    public static String format(int value) {
        StringBuffer text = new StringBuffer();
        // Negating as a long avoids overflow at Integer.MIN_VALUE.
        long magnitude = value;
        if (magnitude < 0) {
            text.append('-');
            magnitude = -magnitude;
        }
        text.append(magnitude >> 16).append('.');
        // Three truncated decimals, padded with zeros: parse("0.05") is 3277, and 3277000>>16 =
        // 50, which prints as "0.050".
        String fraction = Long.toString(((magnitude & 0xFFFF) * 1000) >> 16);
        for (int i = fraction.length(); i < 3; i++) {
            text.append('0');
        }
        return text.append(fraction).toString();
    }
}
