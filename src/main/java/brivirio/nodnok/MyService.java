/*
 * Wraps one Activity to style its views: backgrounds from colours, resources, rounded rectangles
 * or state lists, text colour and size for single views or whole view trees, and colours or
 * drawables resolved against the activity's theme. Text sizes are factors of sizeText, a pixel
 * unit fixed in the constructor as a thirtieth of screen height, and every text size setter
 * applies them in raw pixels. Each background setter calls setBackground on API 16 and later and
 * the older setBackgroundDrawable below that. Id-based overloads find their view through the
 * activity, so the activity's current layout must already hold that id.
 */
package brivirio.nodnok;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

//Стандартные действия и функции для активити
public class MyService
{
    /**
     * Pixels per unit of text size; it stays 1 if reading the display fails, so size factors then
     * act as plain pixel counts.
     */
    int sizeText; //Текущий размер текста по умолчанию
    //Размер задаём не в dp, а как долю высоты экрана
    Activity mActivity;
    public MyService (Activity activity) {
        this.mActivity = activity;
        sizeText = 1;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Integer division truncates: a 1280-pixel-high display gives 42, a 1920-pixel one
            // gives 64.
            sizeText = dm.heightPixels / 30;
        }
        catch (Exception ex)
        {
        }

    }
    public int getSizeText () {
        return sizeText; //Получить текущую "константу"
    }
    /**
     * Resolves the attribute through the activity's current theme, following references, and
     * returns the raw data, which for a colour attribute is the ARGB value rather than a resource
     * id.
     */
    public int getColorFromAttr(int attrColor) //Получить цвет из текущей темы
    {
        TypedValue tvTmp = new TypedValue();
        mActivity.getTheme().resolveAttribute(attrColor, tvTmp, true);
        return tvTmp.data;
    }
    /**
     * The found view is cast to ViewGroup, so an id naming a plain view such as a TextView throws
     * ClassCastException; the TextView overload covers those.
     */
    public void setBackgroundColor (int idView, int color) //ID view
    {
        // setBackground exists only from API 16; older devices need setBackgroundDrawable, and
        // every background setter in this class makes the same switch.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((ViewGroup) (mActivity.findViewById(idView))).setBackground(new ColorDrawable(color));//Задаем объекту цвет
        else ((ViewGroup) (mActivity.findViewById(idView))).setBackgroundDrawable(new ColorDrawable(color));
    }
    public void setBackgroundColor (ViewGroup viewGroup, int color)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) viewGroup.setBackground(new ColorDrawable(color));//Задаем объекту цвет
        else viewGroup.setBackgroundDrawable(new ColorDrawable(color));//Задаем объекту цвет
    }

    public void setBackgroundColor (TextView textView, int color)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) textView.setBackground(new ColorDrawable(color));//Задаем объекту цвет
        else textView.setBackgroundDrawable(new ColorDrawable(color));
    }

    ///Установка background для разных типов view

    public void setBackgroundDrawable(int idView, int drawable) //ID view
    {
        // drawable is a resource id, loaded through getDrawable below, which uses the activity's
        // theme where the platform supports it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((ViewGroup) (mActivity.findViewById(idView))).setBackground(getDrawable(drawable));
        else ((ViewGroup) (mActivity.findViewById(idView))).setBackgroundDrawable(getDrawable(drawable));
    }
    public void setBackgroundDrawable (ViewGroup viewGroup, int drawable)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) viewGroup.setBackground(getDrawable(drawable));
        else viewGroup.setBackgroundDrawable(getDrawable(drawable));

    }

    /**
     * Same rule as the colour overload: the id must name a ViewGroup or the cast throws.
     */
    public void setBackgroundDrawable (int idView, StateListDrawable drawable) //ID view
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((ViewGroup) (mActivity.findViewById(idView))).setBackground(drawable);
        else ((ViewGroup) (mActivity.findViewById(idView))).setBackgroundDrawable(drawable);
    }

    public void setBackgroundDrawable (TextView textView, StateListDrawable drawable)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) textView.setBackground(drawable);
        else textView.setBackgroundDrawable(drawable);
    }
    public void setBackgroundImageDrawable(ImageView imageView, int drawable)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) imageView.setBackground(getDrawable(drawable));
        else imageView.setBackgroundDrawable(getDrawable(drawable));
    }
    /**
     * Here the cast is to ImageView, so the id must name an ImageView or a subclass of it.
     */
    public void setBackgroundImageDrawable (int idImageView, StateListDrawable drawable)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) ((ImageView)(mActivity.findViewById(idImageView))).setBackground(drawable);
        else ((ImageView)(mActivity.findViewById(idImageView))).setBackgroundDrawable(drawable);
    }

    public void setBackgroundImageDrawable (ImageView imageView, StateListDrawable drawable)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) imageView.setBackground(drawable);
        else imageView.setBackgroundDrawable(drawable);
    }
    public void setBackgroundDrawable (ViewGroup viewGroup, StateListDrawable drawable)
    {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) viewGroup.setBackground(drawable);
        else viewGroup.setBackgroundDrawable(drawable);
    }


    /**
     * Builds a rectangle GradientDrawable with rounded corners and a border and sets it as the
     * background; strokeWidth and radius are in pixels, and salpha (0 to 255) fades fill and
     * border together. For example strokeWidth 2, radius 8 and salpha 128 give a 2-pixel border,
     * 8-pixel corners and about half opacity.
     */
    public void setShapeBackgroundVG (View view, int strokeColor, int strokeWidth, int radius, int colorBkg, int salpha)
    {
        GradientDrawable gdr = new GradientDrawable();
        gdr.setColor(colorBkg);
        gdr.setStroke( strokeWidth, strokeColor);
        gdr.setAlpha(salpha);
        gdr.setShape(GradientDrawable.RECTANGLE);
        gdr.setCornerRadius(radius);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) view.setBackground(gdr);
        else view.setBackgroundDrawable(gdr);
    }

    /**
     * Looks the view up by id and delegates; the cast fixes the View overload as the target.
     */
    public void setShapeBackgroundVG (int idView, int strokeColor, int strokeWidth, int radius, int colorBkg, int salpha)
    {
        setShapeBackgroundVG ((View)(mActivity.findViewById(idView)),strokeColor,strokeWidth,radius,colorBkg,salpha);

    }

    /**
     * The cast to View is required: without it the call would resolve to this ImageView overload
     * again and recurse until the stack overflows.
     */
    public void setShapeBackgroundVG (ImageView imageView, int strokeColor, int strokeWidth, int radius, int colorBkg, int salpha)
    {
        setShapeBackgroundVG ((View)imageView,strokeColor,strokeWidth,radius,colorBkg,salpha);

    }
    /**
     * Builds the same rounded rectangle as setShapeBackgroundVG but returns it, so it can be
     * tinted with changeDrawableColor or used as one state in getStateDrawables.
     */
    public Drawable getShapeDrawable (int strokeColor, int strokeWidth, int radius, int colorBkg, int salpha)
    {
        GradientDrawable gdr = new GradientDrawable();
        gdr.setColor(colorBkg);
        gdr.setStroke( strokeWidth, strokeColor);
        gdr.setAlpha(salpha);
        gdr.setShape(GradientDrawable.RECTANGLE);
        gdr.setCornerRadius(radius);
        return gdr;
    }

    /**
     * From API 23 the theme is passed so colour resources that depend on theme attributes resolve;
     * earlier versions use the theme-less call.
     */
    public int getColor (int colorId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return mActivity.getResources().getColor(colorId,mActivity.getTheme());
        else return mActivity.getResources().getColor(colorId);
    }

    public void setTextViewColor (TextView tView, int color)//Устанавливаем цвет текста
    {
        tView.setTextColor(color);
    }
    /**
     * Exceptions are swallowed, so an id absent from the layout, or one naming a view that is not
     * a TextView, leaves everything unchanged.
     */
    public void setTextViewColor (int idTextView, int color)//Устанавливаем цвет текста
    {
        try{((TextView)mActivity.findViewById(idTextView)).setTextColor(color);}catch (Exception ex){}
    }

    /**
     * Activity.setTheme affects only views inflated afterwards, so it has to run before
     * setContentView to show.
     */
    public void setTheme (int idTheme)//Смена темы (Хотяб чтот-то)
    {
        mActivity.setTheme(idTheme);//Тут переключаем темы
    }

    /**
     * Finishes this instance and starts a fresh one of the same class, which runs onCreate again
     * and so reapplies whatever theme onCreate sets; the new Intent carries no extras from the old
     * one.
     */
    public void restart ()//Перезапуск активити
    {
        mActivity.finish();
        mActivity.startActivity(new Intent(mActivity, mActivity.getClass()));
    }

    /**
     * size is a factor of sizeText, not pixels: with sizeText 64 and size 1.5 the view gets 96 px.
     * The computed size is returned even if the view was not a TextView and nothing changed.
     */
    public float setTextViewTextSize (View textview,float size)//Обертка для TextSize
    {
        try{((TextView)textview).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText*size);}catch (Exception ex){}//Чтоб хрень не вылетала
        return sizeText*size;
    }

    /**
     * Builds a state list where checked, focused and pressed all show the check image layered over
     * the base image, and any other state shows the base alone. StateListDrawable takes the first
     * matching entry, so the empty state set, which matches everything, must be added last.
     */
    public StateListDrawable getStateCheckedDrawablesLayer (int idDrawable, int idDrawableCheck)
    {
        StateListDrawable drawableCheck = new StateListDrawable();
        Drawable[] d = {getDrawable(idDrawable),getDrawable(idDrawableCheck)};
        LayerDrawable layerDrawable = new LayerDrawable(d);
        // Insets the check layer from the left by a third of the base's minimum height and from
        // the bottom by a third of its minimum width; for a 48 by 48 base that is 16 pixels each,
        // pushing the check toward the top right.
        layerDrawable.setLayerInset(1,d[0].getMinimumHeight()/3,0,0,d[0].getMinimumWidth()/3);
        drawableCheck.addState(new int[]{android.R.attr.state_checked},layerDrawable);
        drawableCheck.addState(new int[]{android.R.attr.state_focused},layerDrawable);
        drawableCheck.addState(new int[]{android.R.attr.state_pressed},layerDrawable);
        drawableCheck.addState (new int[]{},getDrawable(idDrawable));
        return drawableCheck;
    }
    /**
     * Pressed shows the first drawable and every other state the second; both are loaded from
     * resource ids through getDrawable.
     */
    public StateListDrawable getStateDravables (int idDrawablePressed, int idDrawableNormal)
    {
        StateListDrawable drawableCheck = new StateListDrawable();
        drawableCheck.addState(new int[]{android.R.attr.state_pressed},getDrawable(idDrawablePressed));
        drawableCheck.addState (new int[]{},getDrawable(idDrawableNormal));
        return drawableCheck;
    }

    public StateListDrawable getStateDrawables (Drawable dPress , Drawable dNorm)
    {

        StateListDrawable drawableCheck = new StateListDrawable();
        drawableCheck.addState(new int[]{android.R.attr.state_pressed},dPress);
        drawableCheck.addState (new int[]{},dNorm);
        return drawableCheck;
    }

    /**
     * Entries are tried in order, so a view that is both pressed and focused shows dPress.
     */
    public StateListDrawable getStateDrawables (Drawable dPress, Drawable dFocus, Drawable dNorm )
    {
        StateListDrawable drawableCheck = new StateListDrawable();
        drawableCheck.addState(new int[]{android.R.attr.state_pressed},dPress);
        drawableCheck.addState(new int[]{android.R.attr.state_focused},dFocus);
        drawableCheck.addState (new int[]{},dNorm);
        return drawableCheck;
    }

    /**
     * Pressed is tested before checked, so a checked view shows dPress while it is held down.
     */
    public StateListDrawable getStateDrawablesChecked (Drawable dPress, Drawable dChecked, Drawable dNorm )
    {
        StateListDrawable drawableCheck = new StateListDrawable();
        drawableCheck.addState(new int[]{android.R.attr.state_pressed},dPress);
        drawableCheck.addState(new int[]{android.R.attr.state_checked},dChecked);
        drawableCheck.addState (new int[]{},dNorm);
        return drawableCheck;
    }

    /**
     * Same pixel rule as the View overload, with the view found by id; failures are swallowed and
     * the size is still returned.
     */
    public float setTextViewTextSize (int idTextView, float size)
    {
        try{((TextView)(mActivity.findViewById(idTextView))).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText*size);}
        catch (Exception ex){}
        return sizeText*size;
    }

    /////Рекурсия для всех ViewGroup
    public void setViewGroupTextSize (ViewGroup vg, float size)
    {
        // Walks the tree depth first; a null group does nothing.
        if (vg!=null) {
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                // Containers are only descended into, never sized themselves.
                if (v instanceof ViewGroup) {
                    setViewGroupTextSize((ViewGroup) v, size);
                } else if (v != null&&((v.getClass() == TextView.class) || (v.getClass() == EditText.class)
                        || (v.getClass() == Button.class) || (v.getClass() == RadioButton.class)
                        || (v.getClass() == MySwitch.class))) {
                    // Only views whose class is exactly TextView, EditText, Button, RadioButton or
                    // MySwitch reach here, because getClass is compared rather than instanceof; a
                    // CheckBox or any other subclass keeps its size.
                    try {
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (sizeText * size));
                    } catch (Exception ex) {
                    }

                }
            }
        }

    }



    /**
     * color is passed straight to setTextColor, so it must be a colour value and not a resource
     * id.
     */
    public void setViewGroupTextColor (ViewGroup vg, int color)
    {
        // Same depth-first walk and exact-class filter as setViewGroupTextSize; the outer try also
        // swallows failures during traversal, so a tree can end up only partly recoloured.
        try {
            if (vg!=null) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View v = vg.getChildAt(i);
                    if (v instanceof ViewGroup) {
                        setViewGroupTextColor((ViewGroup) v, color);
                    } else if (v != null&&((v.getClass() == TextView.class) || (v.getClass() == EditText.class)
                            || (v.getClass() == Button.class) || (v.getClass() == RadioButton.class)
                            || (v.getClass() == MySwitch.class))) {
                        try {
                            ((TextView) v).setTextColor(color);
                        } catch (Exception ex) {
                        }

                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

    }

    //Смена цвета для drawable
    public Drawable changeDrawableColor (Drawable d, int newColorFromPalette)
    {
        // Tints the passed drawable itself, not a copy, and returns it for chaining; SRC_ATOP
        // paints the colour over opaque pixels and keeps the drawable's own transparency.
        d.setColorFilter(newColorFromPalette, PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    //Выдает текстовой вариант цвета
    public String getColorAsText (int colorIntFromGetColor)
    {
        // Masks off the alpha byte and prints six upper-case hex digits: 0x80FF0000 gives #FF0000,
        // and 0xFF00000A gives #00000A.
        return String.format("#%06X", 0xFFFFFF & colorIntFromGetColor);
    }
    /**
     * From API 21 the drawable is loaded with the activity's theme so theme attribute references
     * resolve; earlier versions use the theme-less call. Each resource-id overload in this class
     * loads its drawables through here.
     */
    public Drawable getDrawable (int idDrawable)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return mActivity.getResources().getDrawable(idDrawable, mActivity.getTheme());
        else return  mActivity.getResources().getDrawable(idDrawable);
    }

}
