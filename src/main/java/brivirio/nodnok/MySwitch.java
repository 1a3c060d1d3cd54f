package brivirio.nodnok;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

//Свой переключатель; MyService меняет ему размер и цвет текста
public class MySwitch extends Switch
{
    /**
     * The two-argument constructor is the one layout inflation uses.
     */
    public MySwitch (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
