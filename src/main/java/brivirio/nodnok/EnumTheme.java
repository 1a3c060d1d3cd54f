/*
 * Names the ten themes that ThemeUtils maps to activity styles.
 */
package brivirio.nodnok;

public enum EnumTheme {//TYPES themes
    Black_old, White_old, MLightBlue, MGreenY, MPinkRed, MAmber, MOrange, MGray, MIndigo, MBrown
}
