package util;

/**
 * A distance in metres as text: whole metres below 1 km, else kilometres with one decimal.
 */
public class DistanceFormatter {

    /** {value, unit} */
    public static String[] formatParts(int metres) {
        if (metres < 1000) {
            return new String[] { String.valueOf(metres), "m" };
        }
        return new String[] { String.format("%.1f", metres / 1000.0), "km" };
    }

    public static String format(int metres) {
        String[] parts = formatParts(metres);
        return parts[0] + parts[1];
    }
}
