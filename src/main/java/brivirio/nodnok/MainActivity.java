/*
 * Computes the greatest common divisor and least common multiple of the whole numbers typed into a
 * list of input rows, then shows each number's prime factorization. Row texts, row count, theme
 * and keyboard choice persist in SharedPreferences, and rows are always rebuilt from those saved
 * texts, so getVvedenyeCyfry must save before any rebuild. onCreate applies the stored theme
 * before inflating the layout, then reads theme colours, loads fonts and builds views. Calculate
 * swaps the input card for results produced by the RazlozhMnozh background task, and Return or
 * Back puts the inputs back. A side drawer holds theme and keyboard radio groups whose choices are
 * saved when it closes.
 */
package brivirio.nodnok;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Acts as the click listener that onClick dispatches by view id; setup, row editing, drawer and
 * result code all share state through the fields below.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    RadioButton rbBlack, rbWhite, rbMPinkRed, rbMLBlue, rbMLGreenY, rbAmber, rbOrange, rbGray, rbBrown, rbIndigo;
    RadioButton rbKey1, rbKey2, rbKey3, rbKeySys;
    RadioGroup rgKeybs, rgThemes;


    /**
     * Time in milliseconds of the last Back press that showed the exit toast; viewsInit sets it to
     * the creation time, so the two-second double-press window in onBackPressed is measured from
     * that value.
     */
    long timeProsh;

    DrawerLayout drawerLayout;
    LinearLayout lL_mainContainer, lLBkgMain, lLBkgSet;
    ImageButton iB_AddEditText, iB_Return;
    ImageButton iB_Calculate;
    EditText eTmain;
    LinearLayout lL_EditTextContainer;
    View viewEditTextCont;
    /**
     * Replaced with a new task on each Calculate, because an AsyncTask instance can be executed
     * only once.
     */
    RazlozhMnozh razlozhMnozh;
    /**
     * viewTmp holds the input card taken from lL_mainContainer before Calculate clears it, so
     * returnButton can add the same view back; viewSettings is the inflated drawer content.
     */
    View viewTmp, viewSettings;
    TextView tV_NOD, tV_NOK;
    ProgressBar progressBar;
    FrameLayout settingScrollView;

    MyService myService;

    CustomKeyboard mCustomKeyboard;
    /**
     * Preference key for the number of input rows; viewsInit uses 5 when the key is absent.
     */
    final String countOfEditTextTag = "countOfEditText";
    SharedPreferences sharedPreferences;
    /**
     * Numbers parsed from the non-empty rows in row order, rebuilt on each call of
     * getVvedenyeCyfry; empty rows are skipped, so an index here need not match a row position.
     */
    ArrayList<Long> arrayCifres;
    /**
     * Number of input rows, changed together with arrayViewsEditText by the add and delete
     * handlers and saved under countOfEditTextTag.
     */
    int countOfEditText;
    int cPrimary, cPrimaryDark, cPrimaryLight, cAccent, cPrimaryText, cSecText, cIcons, cDivider;
    /**
     * Row views in display order; a row's position in this list is the index used in its
     * preference key saveEditTexts + index.
     */
    ArrayList<View> arrayViewsEditText;

    final String debugTag = "DEBNODNOK";
    /**
     * Prefix of the per-row text keys: row 0 is stored under et0, row 1 under et1, and so on.
     */
    final String saveEditTexts = "et";
    LayoutInflater layoutInflater;

    Boolean layoutSettingsFlag;

    Typeface fontMain;
    Typeface fontDigi;

    TypedArray[] themeColors;

    /**
     * Factors passed to the myService text-size helpers: 0.75 for the action bar and the settings
     * drawer, 1 for rows and results.
     */
    final float kSamllText = 0.75f;
    final float kMedText = 1f;

    final String TAGNoKeyb = "nokeyb";
    /**
     * Saved keyboard choice: 1 to 3 select the custom layouts hexkbd, hexkbd2 and hexkbd3, and 4
     * leaves the fields to the system keyboard.
     */
    int checkedKeybs;
    /**
     * Keyboard choice read from the drawer when it closes; comparing it with checkedKeybs decides
     * whether a restart is needed.
     */
    int checkedKeybsOnClose;

    final String TAGNoThame = "notheme";
    /**
     * Saved theme number 1 to 10, mapped by enumFromInt and matching the drawer buttons
     * radioButton to radioButton10.
     */
    int checkedThemes;
    /**
     * Theme number captured when the drawer opens, so onDrawerClosed can tell whether another
     * theme was picked.
     */
    int checkedThemesOnOpen;

    /**
     * Black_old and White_old take the textured branch in viewsInit; any other value, null
     * included, takes the flat palette branch.
     */
    EnumTheme themes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fullscreen flag is best effort; any exception from the window is swallowed so
        // startup continues.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ignored) {
        }

        // Created first because every later step uses this helper for colours, drawables and text
        // sizes.
        myService = new MyService(this);
        themeColors = new TypedArray[7];

        sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Defaults to 1 (Black_old) when nothing was saved; a stored number outside 1 to 10 makes
        // enumFromInt return null.
        checkedThemes = sharedPreferences.getInt(TAGNoThame, 1);
        themes = enumFromInt(checkedThemes);

        checkedKeybs = sharedPreferences.getInt(TAGNoKeyb, 1);

        // The theme must be applied before setContentView so the inflated views and the attributes
        // read in getColors come from it.
        ThemeUtils.onActivityCreateSetTheme(this, themes);

        setContentView(R.layout.main);

        // Order matters: getColors and fontInit fill fields that viewsInit and addEditTextToView
        // read, and viewsInit loads countOfEditText before addEtToMainLayout uses it.
        getColors();
        fontInit();
        viewsInit();
        caseTheme();
        addEtToMainLayout(countOfEditText);
        // The filled input card becomes the only child of lL_mainContainer, which is the child
        // Calculate later saves in viewTmp.
        lL_mainContainer.addView(viewEditTextCont);

    }

    /**
     * Resolves the eight palette attributes of the current theme into colour ints once; views
     * built later, including rows added or rebuilt at run time, reuse these stored values.
     */
    private void getColors() {
        cPrimary = myService.getColorFromAttr(R.attr.primary);
        cPrimaryDark = myService.getColorFromAttr(R.attr.primary_dark);
        cPrimaryLight = myService.getColorFromAttr(R.attr.primary_light);
        cAccent = myService.getColorFromAttr(R.attr.accent);
        cPrimaryText = myService.getColorFromAttr(R.attr.primary_text);
        cSecText = myService.getColorFromAttr(R.attr.secondary_text);
        cIcons = myService.getColorFromAttr(R.attr.icons);
        cDivider = myService.getColorFromAttr(R.attr.cdivider);
    }

    private void caseTheme() {
        switch (getTheme().toString()) {
            default:

                break;
        }

    }

    /**
     * Maps stored theme numbers to EnumTheme: 1 is Black_old, 2 is White_old, and 3 to 10 are the
     * material variants; any other number, including 0, gives null.
     */
    public static EnumTheme enumFromInt(int number) {
        switch (number) {
            case 1:
                return EnumTheme.Black_old;
            case 2:
                return EnumTheme.White_old;
            case 3:
                return EnumTheme.MLightBlue;
            case 4:
                return EnumTheme.MGreenY;
            case 5:
                return EnumTheme.MPinkRed;
            case 6:
                return EnumTheme.MAmber;
            case 7:
                return EnumTheme.MOrange;
            case 8:
                return EnumTheme.MGray;
            case 9:
                return EnumTheme.MIndigo;
            case 10:
                return EnumTheme.MBrown;
        }
        return null;
    }


    /**
     * Looks up the application theme declared in the package info and returns its full resource
     * name, or null when the package lookup throws NameNotFoundException.
     */
    public String getThemeName() {
        String themeName = null;
        PackageInfo packageInfo;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            int themeResId = packageInfo.applicationInfo.theme;
            themeName = this.getResources().getResourceName(themeResId);
            // themeName will be something like com.example.android:style/MyTheme

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return themeName;
    }


    /**
     * Finds and styles every view of the main layout and of the settings drawer, registers the
     * drawer listener and reads countOfEditText; it relies on colours, fonts and themes being set
     * already.
     */
    private void viewsInit() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        settingScrollView = (FrameLayout) findViewById(R.id.hsv_settings);
        // The settings panel starts dark grey; the theme branch below may cover it with lLBkgSet's
        // own background.
        myService.setBackgroundColor(settingScrollView, Color.DKGRAY);

        // Toast time
        timeProsh = System.currentTimeMillis();

        // The keyboard starts with hexkbd, and setKeyboard then switches to the saved layout; for
        // choice 4 setKeyboard changes nothing.
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);
        setKeyboard();

        layoutInflater = getLayoutInflater();
        layoutSettingsFlag = true;

        countOfEditText = sharedPreferences.getInt(countOfEditTextTag, 5);

        iB_AddEditText = (ImageButton) findViewById(R.id.ib_add);
        iB_Calculate = (ImageButton) findViewById(R.id.ib_calculate);
        iB_Return = (ImageButton) findViewById(R.id.ib_return);
        // Return stays hidden until Calculate shows results; onBackPressed uses its visibility to
        // detect the result screen.
        iB_Return.setVisibility(View.INVISIBLE);

        arrayViewsEditText = new ArrayList<>();
        lL_mainContainer = (LinearLayout) findViewById(R.id.ll_main_container);

        // Inflated without attaching, so onCreate adds it explicitly and returnButton can add it
        // again after Calculate removed it.
        viewEditTextCont = layoutInflater.inflate(R.layout.edittext_views, lL_mainContainer, false);
        lL_EditTextContainer = (LinearLayout) viewEditTextCont.findViewById(R.id.ll_edittextcontainer);

        tV_NOD = (TextView) findViewById(R.id.tv_nod);
        tV_NOD.setTypeface(fontMain);

        tV_NOK = (TextView) findViewById(R.id.tv_nok);
        tV_NOK.setTypeface(fontMain);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.setVisibility(View.INVISIBLE);

        // The settings view is inflated with no parent and attached to settingScrollView further
        // down, after its listeners and text sizes are set.
        viewSettings = this.getLayoutInflater().inflate(R.layout.settings, null);


        rbBlack = (RadioButton) viewSettings.findViewById(R.id.radioButton);
        rbWhite = (RadioButton) viewSettings.findViewById(R.id.radioButton2);
        rbMLBlue = (RadioButton) viewSettings.findViewById(R.id.radioButton3);
        rbMLGreenY = (RadioButton) viewSettings.findViewById(R.id.radioButton4);
        rbMPinkRed = (RadioButton) viewSettings.findViewById(R.id.radioButton5);
        rbAmber = (RadioButton) viewSettings.findViewById(R.id.radioButton6);
        rbOrange = (RadioButton) viewSettings.findViewById(R.id.radioButton7);
        rbGray = (RadioButton) viewSettings.findViewById(R.id.radioButton8);
        rbBrown = (RadioButton) viewSettings.findViewById(R.id.radioButton10);
        rbIndigo = (RadioButton) viewSettings.findViewById(R.id.radioButton9);

        rbBlack.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_brightness_black, R.drawable.ic_check));
        rbWhite.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_brightness_white, R.drawable.ic_check));
        rbMLGreenY.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_brightness_green, R.drawable.ic_check));
        rbMLBlue.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_brightness_blue, R.drawable.ic_check));
        rbMPinkRed.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_brightness_pink, R.drawable.ic_check));
        rbIndigo.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_indigo, R.drawable.ic_check));
        rbAmber.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_amber, R.drawable.ic_check));
        rbOrange.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_orange, R.drawable.ic_check));
        rbBrown.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_brown, R.drawable.ic_check));
        rbGray.setButtonDrawable(myService.getStateCheckedDrawablesLayer(R.drawable.ic_image_gray, R.drawable.ic_check));

        rbKeySys = (RadioButton) viewSettings.findViewById(R.id.rb_keybsys);
        rbKey1 = (RadioButton) viewSettings.findViewById(R.id.rb_keyb1);
        rbKey2 = (RadioButton) viewSettings.findViewById(R.id.rb_keyb2);
        rbKey3 = (RadioButton) viewSettings.findViewById(R.id.rb_keyb3);

        rgKeybs = (RadioGroup) viewSettings.findViewById(R.id.rg_keyb);

        rgThemes = (RadioGroup) viewSettings.findViewById(R.id.rg_themes);

        // Theme buttons are scaled by the integer quotient 120 / scaled: a size of 60 gives scale
        // 2 and a size of 120 gives 1. setScaleX and setScaleY exist only from Honeycomb, hence
        // the version check.
        int scaled = myService.getSizeText();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            rbBlack.setScaleX(120 / scaled);
            rbBlack.setScaleY(120 / scaled);

            rbWhite.setScaleX(120 / scaled);
            rbWhite.setScaleY(120 / scaled);

            rbMPinkRed.setScaleX(120 / scaled);
            rbMPinkRed.setScaleY(120 / scaled);

            rbMLBlue.setScaleX(120 / scaled);
            rbMLBlue.setScaleY(120 / scaled);

            rbMLGreenY.setScaleX(120 / scaled);
            rbMLGreenY.setScaleY(120 / scaled);

            rbAmber.setScaleX(120 / scaled);
            rbAmber.setScaleY(120 / scaled);

            rbOrange.setScaleX(120 / scaled);
            rbOrange.setScaleY(120 / scaled);

            rbGray.setScaleX(120 / scaled);
            rbGray.setScaleY(120 / scaled);

            rbBrown.setScaleX(120 / scaled);
            rbBrown.setScaleY(120 / scaled);

            rbIndigo.setScaleX(120 / scaled);
            rbIndigo.setScaleY(120 / scaled);

        }

        // Opening the drawer loads the stored choices into the radio groups; closing it saves the
        // checked buttons and either restarts or applies the keyboard at once.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // Checks the button of the stored keyboard each time the drawer opens, so the
                // group always starts from the saved choice.
                switch (checkedKeybs) {
                    case 1:
                        rgKeybs.check(R.id.rb_keyb1);
                        break;
                    case 2:
                        rgKeybs.check(R.id.rb_keyb2);
                        break;
                    case 3:
                        rgKeybs.check(R.id.rb_keyb3);
                        break;
                    case 4:
                        rgKeybs.check(R.id.rb_keybsys);
                        break;
                }

                // Same sync for themes; radioButton9 is Indigo and radioButton10 Brown, matching
                // enumFromInt numbers 9 and 10.
                switch (checkedThemes) {

                    case 1:
                        rgThemes.check(R.id.radioButton);
                        break;
                    case 2:
                        rgThemes.check(R.id.radioButton2);
                        break;
                    case 3:
                        rgThemes.check(R.id.radioButton3);
                        break;
                    case 4:
                        rgThemes.check(R.id.radioButton4);
                        break;
                    case 5:
                        rgThemes.check(R.id.radioButton5);
                        break;
                    case 6:
                        rgThemes.check(R.id.radioButton6);
                        break;
                    case 7:
                        rgThemes.check(R.id.radioButton7);
                        break;
                    case 8:
                        rgThemes.check(R.id.radioButton8);
                        break;
                    case 9:
                        rgThemes.check(R.id.radioButton9);
                        break;
                    case 10:
                        rgThemes.check(R.id.radioButton10);
                        break;
                }

                // Taken after the group is set, to compare with the theme chosen by the time the
                // drawer closes.
                checkedThemesOnOpen = checkedThemes;

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // If no keyboard button is checked, checkedKeybsOnClose keeps its previous value (0
                // before the first drawer opening), and that value is saved.
                switch (rgKeybs.getCheckedRadioButtonId()) {
                    case R.id.rb_keyb1:
                        checkedKeybsOnClose = 1;
                        break;
                    case R.id.rb_keyb2:
                        checkedKeybsOnClose = 2;
                        break;
                    case R.id.rb_keyb3:
                        checkedKeybsOnClose = 3;
                        break;
                    case R.id.rb_keybsys:
                        checkedKeybsOnClose = 4;
                        break;
                }

                // A recognised theme button is saved at once and copied into checkedThemes; with
                // none checked both stay as they were.
                switch (rgThemes.getCheckedRadioButtonId()) {

                    case R.id.radioButton:
                        saveShared(TAGNoThame, 1);
                        checkedThemes = 1;
                        break;
                    case R.id.radioButton2:
                        saveShared(TAGNoThame, 2);
                        checkedThemes = 2;
                        break;
                    case R.id.radioButton3:
                        saveShared(TAGNoThame, 3);
                        checkedThemes = 3;
                        break;
                    case R.id.radioButton4:
                        saveShared(TAGNoThame, 4);
                        checkedThemes = 4;
                        break;
                    case R.id.radioButton5:
                        saveShared(TAGNoThame, 5);
                        checkedThemes = 5;
                        break;
                    case R.id.radioButton6:
                        saveShared(TAGNoThame, 6);
                        checkedThemes = 6;
                        break;
                    case R.id.radioButton7:
                        saveShared(TAGNoThame, 7);
                        checkedThemes = 7;
                        break;
                    case R.id.radioButton8:
                        saveShared(TAGNoThame, 8);
                        checkedThemes = 8;
                        break;
                    case R.id.radioButton9:
                        saveShared(TAGNoThame, 9);
                        checkedThemes = 9;
                        break;
                    case R.id.radioButton10:
                        saveShared(TAGNoThame, 10);
                        checkedThemes = 10;
                        break;
                }
                // The keyboard number is saved even when it did not change.
                saveShared(TAGNoKeyb, checkedKeybsOnClose);

                // Switching between the system keyboard (4) and a custom layout (1 to 3) restarts,
                // because whether a field is registered with the custom keyboard is decided only
                // while rows are built in addEditTextToView. Example: 2 to 4 restarts, while 1 to
                // 3 only loads hexkbd3 through setKeyboard.
                if (checkedKeybsOnClose == 4 && (checkedKeybs == 1 || checkedKeybs == 2 || checkedKeybs == 3)) {
                    myService.restart();
                } else if (checkedKeybs == 4 && (checkedKeybsOnClose == 1 || checkedKeybsOnClose == 2 || checkedKeybsOnClose == 3)) {
                    myService.restart();
                } else {
                    checkedKeybs = checkedKeybsOnClose;
                    setKeyboard();
                }

                // A theme change is applied only on onCreate through ThemeUtils, so it also needs
                // a restart, unless the keyboard change has already restarted.
                if (checkedThemesOnOpen != checkedThemes && !isFinishing()) myService.restart();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Shrinks all text inside the settings view to the small factor before it is attached.
        myService.setViewGroupTextSize((ViewGroup) viewSettings, kSamllText);

        settingScrollView.addView(viewSettings);

        lLBkgMain = (LinearLayout) findViewById(R.id.ll_bkg_main);
        lLBkgSet = (LinearLayout) viewSettings.findViewById(R.id.ll_bkg_set);


        // Old themes use image backgrounds: Jelly Bean and older get one repeating tiled bitmap
        // shared by the main and settings backgrounds, newer versions get a single drawable on the
        // main background only.
        if (themes == EnumTheme.White_old || themes == EnumTheme.Black_old) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                switch (themes) {
                    case White_old:
                        BitmapDrawable bdMain = (BitmapDrawable) getResources().getDrawable(R.drawable.bkg_element);
                        bdMain.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        lLBkgMain.setBackgroundDrawable(bdMain);
                        lLBkgSet.setBackgroundDrawable(bdMain);
                        break;

                    case Black_old:
                        BitmapDrawable bdWhiyeMain = (BitmapDrawable) getResources().getDrawable(R.drawable.bkg_element_white);
                        bdWhiyeMain.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        lLBkgMain.setBackgroundDrawable(bdWhiyeMain);
                        lLBkgSet.setBackgroundDrawable(bdWhiyeMain);
                        break;
                }
            } else {
                switch (themes) {
                    case White_old:
                        myService.setBackgroundDrawable(lLBkgMain, R.drawable.main_bkg_white);
                        break;

                    case Black_old:
                        myService.setBackgroundDrawable(lLBkgMain, R.drawable.main_bkg);
                        break;

                }
            }

            // Each old theme also gets its own action bar background and header image.
            switch (themes) {
                case White_old:
                    myService.setBackgroundDrawable(R.id.ll_bkg_acbar, R.drawable.bkg_actionbar_light);
                    ((ImageView) findViewById(R.id.imageViewNodNok)).setImageDrawable(myService.getDrawable(R.drawable.bkg_metal_texture_white));
                    break;
                case Black_old:
                    myService.setBackgroundDrawable(R.id.ll_bkg_acbar, R.drawable.bkg_actionbar);
                    ((ImageView) findViewById(R.id.imageViewNodNok)).setImageDrawable(myService.getDrawable(R.drawable.bkg_metal_texture));
                    break;
                default:
                    break;
            }
        } else {
            // Other themes build everything from the palette read in getColors: a white page, a
            // dark primary bar, two-state shape backgrounds for the three action buttons and icons
            // tinted with cIcons.
            myService.setBackgroundColor(lLBkgMain, Color.WHITE);
            myService.setBackgroundColor(R.id.ll_bkg_acbar, cPrimaryDark);

            myService.setTextViewColor(R.id.textViewAcBar, cIcons);

            myService.setBackgroundImageDrawable(iB_Calculate, myService.getStateDrawables(myService.getShapeDrawable(cPrimary, 5, 5, cPrimaryLight, 255), myService.getShapeDrawable(cPrimaryLight, 2, 2, cPrimary, 255)));
            myService.setBackgroundImageDrawable(iB_AddEditText, myService.getStateDrawables(myService.getShapeDrawable(cPrimary, 5, 5, cPrimaryLight, 255), myService.getShapeDrawable(cPrimaryLight, 2, 2, cPrimary, 255)));
            myService.setBackgroundImageDrawable(iB_Return, myService.getStateDrawables(myService.getShapeDrawable(cPrimary, 5, 5, cPrimaryLight, 255), myService.getShapeDrawable(cPrimaryLight, 2, 2, cPrimary, 255)));

            iB_AddEditText.setImageDrawable(myService.changeDrawableColor(iB_AddEditText.getDrawable(), cIcons));
            iB_Return.setImageDrawable(myService.changeDrawableColor(iB_Return.getDrawable(), cIcons));
            iB_Calculate.setImageDrawable(myService.changeDrawableColor(iB_Calculate.getDrawable(), cIcons));

            myService.setBackgroundImageDrawable(R.id.ib_settings, myService.getStateDrawables(new ColorDrawable(cPrimaryLight), new ColorDrawable(cPrimaryDark)));

            myService.setShapeBackgroundVG(((ImageView) findViewById(R.id.imageViewNodNok)), cPrimaryText, 0, 0, cPrimary, 255);


        }

        ((ImageView) findViewById(R.id.ib_settings)).setImageDrawable(myService.changeDrawableColor(myService.getDrawable(R.drawable.ic_action_more_vert), cIcons));

        // These last steps run for every theme: settings icon tint, action bar text size, input
        // card shape and result text colour.
        myService.setTextViewTextSize(R.id.textViewAcBar, kSamllText);

        myService.setShapeBackgroundVG((LinearLayout) viewEditTextCont.findViewById(R.id.ll_bkgedittextokno), cPrimaryText, 5, 5, cPrimaryLight, 75);

        myService.setViewGroupTextColor((ViewGroup) findViewById(R.id.ll_nodnoktext_container), cIcons);

    }

    /**
     * Loads the custom layout for choices 1 to 3; choice 4 or any other value keeps whatever
     * layout is already loaded.
     */
    private void setKeyboard() {
        switch (checkedKeybs) {
            case 1:
                mCustomKeyboard.setKeyboard(R.xml.hexkbd);
                break;
            case 2:
                mCustomKeyboard.setKeyboard(R.xml.hexkbd2);
                break;
            case 3:
                mCustomKeyboard.setKeyboard(R.xml.hexkbd3);
                break;
        }
    }


    /**
     * Builds count rows, then fills each from its saved text, numbers it from 1 and attaches it in
     * list order. Example: count 3 gives labels 1, 2, 3 with texts from et0, et1 and et2. Every
     * caller starts with an empty arrayViewsEditText, because the loop attaches the whole list.
     */
    private void addEtToMainLayout(int count) {
        for (int i = 0; i < count; i++) {
            addEditTextToView(i);
        }
        int index = 0;
        for (final View viewsEditTextEx : arrayViewsEditText) {
            index++;
            ((EditText) viewsEditTextEx.findViewById(R.id.et_ed_textviewline)).setText(sharedPreferences.getString(saveEditTexts + String.valueOf(index - 1), ""));
            ((TextView) viewsEditTextEx.findViewById(R.id.tv_ed_textviewline)).setText(String.valueOf(index));

            lL_EditTextContainer.addView(viewsEditTextEx);
        }
    }

    /**
     * Renumbers the labels after a row is deleted, without touching texts or preference keys.
     */
    private void refreshEtInMainLayout() {
        int index = 0;
        for (final View viewsEditTextEx : arrayViewsEditText) {
            index++;
            ((TextView) viewsEditTextEx.findViewById(R.id.tv_ed_textviewline)).setText(String.valueOf(index));
        }
    }

    /**
     * Saves every row's raw text under its current position and parses the non-empty ones into
     * arrayCifres. Example: rows 12, empty and 18 save et0 to et2 and yield [12, 18]. Text
     * Long.parseLong rejects, such as 1.5 or a number beyond the long range, is left out, and the
     * exception kept is the one from the last rejected row.
     */
    private void getVvedenyeCyfry() {
        arrayCifres = new ArrayList<>();
        String tmpString;
        int i = 0;
        NumberFormatException noNumber = null;
        for (View view : arrayViewsEditText) {
            tmpString = ((EditText) view.findViewById(R.id.et_ed_textviewline)).getText().toString();
            saveShared(saveEditTexts + String.valueOf(i), tmpString);
            i++;
            if (!tmpString.equals("")) {
                try {
                    arrayCifres.add(Long.parseLong(tmpString));
                } catch (NumberFormatException e) {
                    noNumber = e;
                }
                // Only non-empty texts reach the debug log.
                Log.d(debugTag, tmpString);
            }
        }
        // A text that is no long is reported only after every field has been saved.
        if (noNumber != null) throw noNumber;
    }

    /**
     * Both typefaces are loaded from the app assets; fontMain must exist before viewsInit applies
     * it to the result labels.
     */
    private void fontInit() {
        fontDigi = Typeface.createFromAsset(getAssets(), "digital.ttf");
        fontMain = Typeface.createFromAsset(getAssets(), "olv.ttf");
    }

    /**
     * Inflates one row without attaching it, styles it, restores its text from et + i, registers
     * the field with the custom keyboard unless choice 4 is active, wires its delete button and
     * appends it to arrayViewsEditText; the caller attaches it.
     */
    private void addEditTextToView(int i) {
        View layoutEtTmp = getLayoutInflater().inflate(R.layout.et_view_line, lL_EditTextContainer, false);
        myService.setBackgroundColor((ViewGroup) layoutEtTmp.findViewById(R.id.ll_et_view_line), cPrimaryDark);

        ViewEditTextHolder vHolder = new ViewEditTextHolder();

        vHolder.eT_VETH = (EditText) layoutEtTmp.findViewById(R.id.et_ed_textviewline);
        myService.setBackgroundDrawable(vHolder.eT_VETH, myService.getStateDrawables(new ColorDrawable(cPrimary), myService.changeDrawableColor(myService.getDrawable(R.drawable.et_activ), cAccent), myService.changeDrawableColor(myService.getDrawable(R.drawable.et_def), cSecText)));
        vHolder.eT_VETH.setTextColor(cIcons);
        vHolder.eT_VETH.setText(sharedPreferences.getString(saveEditTexts + String.valueOf(i), ""));
        myService.setTextViewTextSize(vHolder.eT_VETH, kMedText);

        // With the system keyboard (4) the field stays unregistered so the platform keyboard
        // opens; this is fixed when the row is built.
        if (checkedKeybs != 4) mCustomKeyboard.registerEditText(vHolder.eT_VETH);

        vHolder.iB_VETH = (ImageButton) layoutEtTmp.findViewById(R.id.ib_ed_textviewline);
        myService.setBackgroundImageDrawable(vHolder.iB_VETH, myService.getStateDrawables(myService.getShapeDrawable(cPrimary, 5, 5, cPrimaryLight, 255), myService.getShapeDrawable(cPrimaryLight, 2, 2, cPrimary, 255)));

        // Deletes the row that holds this button, animating it out, then saves the shifted texts
        // and renumbers the remaining rows.
        vHolder.iB_VETH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {

                    // The last remaining row cannot be deleted.
                    if (countOfEditText > 1) {

                        Animation anim_back = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_scale_back);
                        anim_back.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // The removal is posted to the Handler so it runs after
                                // onAnimationEnd returns rather than inside the animation
                                // callback; any failure is ignored.
                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            ((LinearLayout) v.getParent().getParent().getParent().getParent()).removeView((LinearLayout) v.getParent().getParent().getParent());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        ((LinearLayout) v.getParent().getParent().getParent()).startAnimation(anim_back);
                        // The list entry goes at once, before the animation ends, so the save
                        // below sees only the remaining rows. Example: rows A, B, C, delete B: the
                        // count becomes 2, et2 is cleared, then A and C are saved as et0 and et1.
                        arrayViewsEditText.remove(v.getParent().getParent().getParent());
                        countOfEditText--;
                        saveShared(countOfEditTextTag, countOfEditText);
                        // Clears the key of the slot past the new end, so a row added later starts
                        // empty instead of showing old text.
                        saveShared(saveEditTexts + String.valueOf(countOfEditText), "");
                        try {
                            // Only the saving side effect matters here, so parse errors are
                            // ignored.
                            getVvedenyeCyfry();
                        } catch (NumberFormatException ignored) {
                        }
                        refreshEtInMainLayout();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        vHolder.tV_VETH = (TextView) layoutEtTmp.findViewById(R.id.tv_ed_textviewline);
        if (themes != EnumTheme.Black_old && themes != EnumTheme.White_old)
            myService.setBackgroundColor(vHolder.tV_VETH, cPrimary);
        myService.setTextViewTextSize(vHolder.tV_VETH, kMedText);
        vHolder.tV_VETH.setTextColor(cIcons);

        // The row carries its EditText as its tag; the holder itself is not kept.
        layoutEtTmp.setTag(vHolder.eT_VETH);

        arrayViewsEditText.add(layoutEtTmp);
    }

    /**
     * Groups a row's views only while addEditTextToView builds it.
     */
    private class ViewEditTextHolder {
        TextView tV_VETH;
        EditText eT_VETH;
        ImageButton iB_VETH;
        int Num;
    }


    /**
     * Each press undoes the top-most state in order: open drawer, visible custom keyboard, result
     * screen via returnButton. Only on the input screen do two presses within 2000 ms finish the
     * activity, the first showing a toast.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.END)) {

            drawerLayout.closeDrawer(Gravity.END);

        } else if (mCustomKeyboard.isCustomKeyboardVisible()) {

            mCustomKeyboard.hideCustomKeyboard();

        } else if (iB_Return.getVisibility() == View.VISIBLE) {

            returnButton();

        } else {

            long currTime = System.currentTimeMillis();

            if (currTime - timeProsh < 2000) {
                finish();
            } else {
                timeProsh = currTime;

                Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.txt_press_again), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Greatest common divisor by Euclid's algorithm on absolute values, so nod(-12, 18) is 6. If
     * either value is 0 the other is returned: nod(0, 7) is 7 and nod(0, 0) is 0. Trace for 12 and
     * 18: remainder 6, then remainder 0, result 6.
     */
    private long nod(long a, long b) {
        a = Math.abs(a);
        b = Math.abs(b);
        if (a == 0 || b == 0) return Math.abs(a + b);
        long r;
        long b1 = Math.min(a, b);
        long a1 = Math.max(a, b);
        // r is the remainder of a1 divided by b1, written without the % operator.
        while ((r = a1 - (a1 / b1) * b1) != 0) {
            a1 = b1;
            b1 = r;
        }
        return b1;
    }

    /**
     * Least common multiple using the same Euclid loop; any zero argument returns 0. Dividing a by
     * the divisor before multiplying keeps the intermediate value smaller: for 4 and 6 the divisor
     * is 2, so 4 / 2 * 6 = 12.
     */
    private long nok(long a, long b) {

        long a1;

        long res = 0;

        a = Math.abs(a);

        b = Math.abs(b);

        if (a != 0 && b != 0) {

            long b1 = Math.min(a, b);

            long r;

            a1 = Math.max(a, b);

            while ((r = a1 - (a1 / b1) * b1) != 0) {

                a1 = b1;

                b1 = r;

            }

            // b1 now holds the greatest common divisor of a and b.
            res = a / b1 * b;

        }

        return res;

    }

    @Override
    public void onClick(View v) {
        // ib_settings opens the drawer, ib_add adds a row, ib_calculate shows results and
        // ib_return goes back to the inputs.
        switch (v.getId()) {
            case R.id.ib_settings:
                // Hiding the custom keyboard first keeps it from staying over the drawer.
                mCustomKeyboard.hideCustomKeyboard();
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.ib_add:
                // Rows are capped at 10. Texts are saved first because the rows are rebuilt from
                // preferences; the new last row reads key et + old count.
                if (countOfEditText != 10) {
                    try {
                        getVvedenyeCyfry();
                    } catch (NumberFormatException ignored) {
                        // A text that is no long stays in its field; only Calculate refuses it.
                    }
                    countOfEditText++;
                    saveShared(countOfEditTextTag, countOfEditText);
                    lL_EditTextContainer.removeAllViews();
                    arrayViewsEditText.clear();
                    addEtToMainLayout(countOfEditText);
                }
                break;
            case R.id.ib_calculate:
                // Buttons switch to result mode first, and the catch switches them back if
                // anything below throws. Inputs are read before any view is removed, so a rejected
                // text leaves the input card in place.
                try {
                    iB_Calculate.setVisibility(View.INVISIBLE);
                    iB_AddEditText.setVisibility(View.INVISIBLE);
                    iB_Return.setVisibility(View.VISIBLE);
                    // Saves the input card so returnButton can restore it.
                    viewTmp = lL_mainContainer.getChildAt(0);

                    getVvedenyeCyfry();
                    // A single number clears both results; with no numbers none of these branches
                    // sets them.
                    if (arrayCifres.size() == 1) {
                        tV_NOD.setText("");
                        tV_NOK.setText("");
                    } else if (arrayCifres.size() == 2) {
                        tV_NOD.setText(String.valueOf(nod(arrayCifres.get(0), arrayCifres.get(1))));
                        tV_NOK.setText(String.valueOf(nok(arrayCifres.get(0), arrayCifres.get(1))));
                    } else if (arrayCifres.size() > 2) {
                        // Several numbers are folded pairwise: for 4, 6 and 10 the GCD goes 2,
                        // then 2, and the LCM goes 12, then 60.
                        long nodRes, nokRes;
                        nodRes = nod(arrayCifres.get(0), arrayCifres.get(1));
                        nokRes = nok(arrayCifres.get(0), arrayCifres.get(1));
                        for (int i = 2; i < arrayCifres.size(); i++) {
                            nodRes = nod(nodRes, arrayCifres.get(i));
                            nokRes = nok(nokRes, arrayCifres.get(i));
                        }
                        tV_NOD.setText(String.valueOf(nodRes));
                        tV_NOK.setText(String.valueOf(nokRes));
                    }

                    // A fresh task for each run; all four setters must run before execute, because
                    // onPreExecute and onPostExecute read the fields they set.
                    razlozhMnozh = new RazlozhMnozh();
                    lL_EditTextContainer.removeAllViews();
                    lL_mainContainer.removeAllViews();
                    mCustomKeyboard.hideCustomKeyboard();
                    razlozhMnozh.setInflater(layoutInflater);
                    razlozhMnozh.setParentLayout(lL_mainContainer);
                    razlozhMnozh.setContext(this);
                    razlozhMnozh.setProgress(progressBar);
                    razlozhMnozh.execute(arrayCifres);
                } catch (Exception e) {
                    iB_Calculate.setVisibility(View.VISIBLE);
                    iB_AddEditText.setVisibility(View.VISIBLE);
                    iB_Return.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.ib_return:
                returnButton();
                break;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * later reads in the same run already see the value.
     */
    private void saveShared(String key, boolean value) {
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    /**
     * Leaves the result screen: clears results, restores the buttons, adds the saved input card
     * back with an animation and rebuilds its rows from the texts Calculate saved. Calculate
     * already emptied the row container, so only the list needs clearing here.
     */
    private void returnButton() {

        tV_NOD.setText("");
        tV_NOK.setText("");
        iB_Calculate.setVisibility(View.VISIBLE);
        iB_AddEditText.setVisibility(View.VISIBLE);
        iB_Return.setVisibility(View.INVISIBLE);
        lL_mainContainer.removeAllViews();
        Animation anim2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_rotate_scale);
        lL_mainContainer.addView(viewTmp);
        lL_mainContainer.startAnimation(anim2);
        arrayViewsEditText.clear();
        addEtToMainLayout(countOfEditText);

    }

    /**
     * Same apply-based write for ints, used for the row count, theme and keyboard numbers.
     */
    private void saveShared(String key, int value) {
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putInt(key, value);
        ed.apply();
    }

    /**
     * Same apply-based write for strings, used for the per-row texts.
     */
    private void saveShared(String key, String value) {
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString(key, value);
        ed.apply();
    }

    /**
     * Factorizes each number by trial division on a worker thread, then on the UI thread inflates
     * one result row per number into a new card that it adds to the parent layout.
     */
    private class RazlozhMnozh extends AsyncTask<ArrayList<Long>, Void, Void> {

        /**
         * The list passed to execute, which is the activity's arrayCifres.
         */
        private ArrayList<Long> arrayWork;

        /**
         * Three parallel lists of HTML strings, one entry per input number: the quotient column,
         * the divisor column and the factor chain.
         */
        private ArrayList<String> resMainChislo;
        private ArrayList<String> resMnozh;
        private ArrayList<String> resCepochka;
        private LayoutInflater inflater;
        private LinearLayout mainLayout, textLayout;
        private Activity activity;
        private Animation anim1;
        private ProgressBar progressBar;

        public void setProgress(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setContext(Activity activity) {
            this.activity = activity;
        }

        public void setInflater(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setParentLayout(LinearLayout linearLayout) {
            mainLayout = linearLayout;
        }

        /**
         * Trace for 12: divide by 2 gives 6, by 2 again gives 3, then 3 fails for 2 so i becomes
         * 3, and 3 divides to 1. The quotient column is 12, 6, 3, 1, the divisor column is 2, 2,
         * 3, and the chain is 12 = 2 with superscript 2 * 3.
         */
        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<Long>... params) {

            arrayWork = params[0];

            resMainChislo = new ArrayList<>();
            resMnozh = new ArrayList<>();
            resCepochka = new ArrayList<>();

            boolean cikl;
            String stringRes, stringResMnozh, stringForCepochka;

            int countOfI;

            long i;

            for (Long n : arrayWork) {
                stringRes = "";
                stringResMnozh = "";
                stringForCepochka = "";
                i = 2;

                boolean firstDivision = true;

                countOfI = 0;
                // Numbers 1, 0 and negatives skip the loop, leaving only the closing 1 and empty
                // divisor and chain strings.
                while (n > 1) {
                    if (n % i == 0) {
                        cikl = false;
                        if (firstDivision) {
                            // The first quotient is the number itself, underlined and in the
                            // secondary text colour, and it also starts the chain as n = .
                            stringRes += " <ins><FONT COLOR=\"" + myService.getColorAsText(cSecText) + "\">" + n + "</ins></FONT><br>";

                            stringForCepochka += "<FONT COLOR=\"" + myService.getColorAsText(cSecText) + "\">" + n + "</FONT> = ";
                            firstDivision = false;
                        } else {
                            stringRes += n + "<br>";
                        }

                        countOfI++;
                        stringResMnozh += String.valueOf(i) + "<br>";
                        n = n / i;
                    } else {
                        cikl = true;
                        i++;
                    }
                    // When i moves on, the factor just finished is i - 1; it is written once, or
                    // with its count as a superscript when it divided more than once, and the
                    // count is reset.
                    if (cikl && countOfI == 1) {
                        stringForCepochka += String.valueOf(i - 1) + " * ";
                        countOfI = 0;
                    } else if (cikl && countOfI > 1) {
                        stringForCepochka += String.valueOf(i - 1) + "<sup><small>" + String.valueOf(countOfI) + "</small></sup> * ";
                        countOfI = 0;
                    }
                }

                // After the loop the last divisor is still i, because i only grows after a failed
                // division; its pending count is written without a trailing *.
                if (countOfI == 1) {
                    stringForCepochka += String.valueOf(i);
                } else if (countOfI > 1) {
                    stringForCepochka += String.valueOf(i) + "<sup><small>" + String.valueOf(countOfI) + "</small></sup>";
                }

                // Appends the character 1 to end the quotient column, as in 12, 6, 3, 1.
                stringRes += 1;
                resMainChislo.add(stringRes);

                resMnozh.add(stringResMnozh);

                resCepochka.add(stringForCepochka);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so the progress bar shows
            // while the numbers are factored.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the result card on the UI thread: a shaped background, then one vyvod_mnozh row
         * per number with its quotient, divisor and chain texts rendered from HTML.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.INVISIBLE);

            View textResultView;
            LinearLayout lL_textResView;
            textResultView = inflater.inflate(R.layout.edittext_views, mainLayout, false);
            // The result card reuses the input card layout but is drawn with cPrimary and a last
            // argument of 255.
            myService.setShapeBackgroundVG((LinearLayout) textResultView.findViewById(R.id.ll_bkgedittextokno), cPrimaryText, 5, 5, cPrimary, 255);

            lL_textResView = (LinearLayout) textResultView.findViewById(R.id.ll_edittextcontainer);
            int index = 0;
            for (String resString : resMainChislo) {

                final View v = inflater.inflate(R.layout.vyvod_mnozh, textLayout, false);
                myService.setBackgroundColor((ViewGroup) v.findViewById(R.id.ll_liniya_podch), cIcons);
                myService.setBackgroundColor((ViewGroup) v.findViewById(R.id.ll_line_vert), cIcons);
                myService.setViewGroupTextSize((ViewGroup) v, kMedText);
                myService.setViewGroupTextColor((ViewGroup) v, cIcons);

                TextView tvMainChislo = (TextView) v.findViewById(R.id.tv_main_chislo);

                TextView tvMnozh = (TextView) v.findViewById(R.id.tv_mnozh);

                TextView tvCepochka = (TextView) v.findViewById(R.id.tv_cepochka);

                myService.setTextViewTextSize(tvCepochka, kMedText);

                myService.setTextViewTextSize(tvMainChislo, kMedText);
                myService.setTextViewTextSize(tvMnozh, kMedText);

                tvMainChislo.setText(Html.fromHtml(resString));
                // resMainChislo, resMnozh and resCepochka are filled in the same loop, so the same
                // index selects matching entries from all three.
                tvMnozh.setText(Html.fromHtml(resMnozh.get(index)));
                tvCepochka.setText(Html.fromHtml(resCepochka.get(index)));

                index++;

                lL_textResView.addView(v);
            }
            // The card is added and the whole main layout animates in, mirroring the animation
            // returnButton uses when going back.
            anim1 = AnimationUtils.loadAnimation(activity, R.anim.anim_scale);
            mainLayout.addView(textResultView);
            mainLayout.startAnimation(anim1);
        }
    }
}
