/*
 * Applies one of the EnumTheme values to an activity as a style resource, and restarts an activity
 * for a theme change, keeping the latest value in a static field. changeToTheme only records the
 * value, finishes the activity and starts a new instance of it. The style itself is set by
 * onActivityCreateSetTheme, which belongs in onCreate before setContentView, because a theme set
 * later does not restyle views already inflated.
 */
package brivirio.nodnok;

import android.app.Activity;
import android.content.Intent;

//Сдесь будет происходить магия со сменой темы и задаванием ее при онКреате
public class ThemeUtils
{
    /**
     * Shared by all activities and written by both methods; it holds the last theme passed in.
     */
    private static EnumTheme cTheme;

    //теперь методы по установке темы

    public static void changeToTheme (Activity activity, EnumTheme theme)
    {
        cTheme = theme;
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    public static void onActivityCreateSetTheme (Activity activity, EnumTheme theme) //вызываем при сосздании активити
    {
        cTheme = theme;
        // Each of the ten constants maps to its own style; a null theme throws
        // NullPointerException at the switch.
        switch (cTheme) {
            case MLightBlue:
                activity.setTheme(R.style.MatThemeLBlue);
                break;
            case MGreenY:
                activity.setTheme(R.style.MatThemeLGreenY);
                break;
            case MPinkRed:
                activity.setTheme(R.style.MPinkRed);
                break;
            case MBrown:
                activity.setTheme(R.style.MBrown);
                break;
            case MIndigo:
                activity.setTheme(R.style.MIndigo);
                break;

            case MGray:
                activity.setTheme(R.style.MGray);
                break;
            case MOrange:
                activity.setTheme(R.style.MOrange);
                break;
            case MAmber:
                activity.setTheme(R.style.MAmber);
                break;
            case White_old:
                activity.setTheme(R.style.MyThemeWhite);
                break;
            case Black_old:
                activity.setTheme(R.style.MyThemeDark);
                break;
        }
    }//method
}//class
