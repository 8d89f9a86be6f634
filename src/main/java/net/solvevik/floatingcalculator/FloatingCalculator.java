/*
 * Runs a floating calculator as a started service: onCreate inflates the layout and wires the
 * keys, and onStartCommand adds it as an overlay window, installs the drag handle and attaches the
 * remaining listeners. Each key edits two fields together, a styled expression in result and the
 * bare operand being typed in resultText. A TextWatcher on resultText recomputes RESULT after
 * every change to that operand, so the answer already exists when "=" is pressed, and "=" only
 * shows it and resets the pending state. FUNCTION holds the latest operator or function,
 * normalFUNCTION a pending + or −, and advFUNCTION a pending × or ÷, which lets the evaluation
 * methods fold a product, quotient or function result into an earlier total. A popup menu saves
 * the equation to private files, minimizes into MiniView, opens the converter or settings, or
 * stops the service.
 */
package net.solvevik.floatingcalculator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duy.calculator.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements the click listener so a single onClick can route the digit, operator and function
 * keys. Keys that later get their own anonymous listener no longer reach it, because
 * setOnClickListener keeps only the most recent listener.
 */
public class FloatingCalculator extends Service implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Application context, used for the layout inflater and for the display metrics in moveView.
     */
    Context context;
    /**
     * Layout parameters of the overlay window, built in onStartCommand and changed in place by the
     * drag handler, which hands the same object back to updateViewLayout.
     */
    WindowManager.LayoutParams params;
    WindowManager windowManager;
    LayoutInflater layoutInflater;
    /**
     * Root of the inflated overlay and the view that is added to and removed from the
     * WindowManager.
     */
    ViewGroup viewGroup;
    /**
     * Layout containers; of these, the shown code shows or hides only advView, the sliding panel
     * of advanced functions.
     */
    RelativeLayout complete, CalView, normalCalView, resultView, advView, advViewFunc;
    /**
     * result shows the whole expression with HTML styling, while resultText holds only the operand
     * being typed, as plain text that the evaluation methods parse with Double.parseDouble. After
     * "=", result shows RESULT but resultText still holds the last operand typed.
     */
    EditText result, resultText;
    /**
     * Carries the answer animation on "=" and is hidden again as soon as editing resumes.
     */
    TextView resultAnim;
    /**
     * move is the handle that moveView turns into a drag handle; menuPop opens the popup menu.
     */
    ImageView move, menuPop;
    /**
     * customFuncShow and customFuncHide are given empty listeners in onCreate, so they currently
     * have no effect.
     */
    Button advFuncShow, customFuncShow, advFuncHide, customFuncHide;
    Button one, two, three, four, five, six, seven, eight, nine, zero, dot;
    Button clear, equal, plus, minus, multiply, divide, percent, pi, e;
    Button power, sqrt, sin, cos, tan, log10, ln;
    LinearLayout funcAll;

    /**
     * The two negative constants are sentinels. A RESULT of -Math.E means "no result yet" and a
     * tempRESULT of -Math.PI means "no carried value". Both are compared exactly, and the
     * long-press clear restores them.
     */
    double RESULT = -Math.E, tempRESULT = -Math.PI, storeResult = 0, storeTempNormal = 0, storeTempAdv = 0;
    /**
     * numTemp is the left total for + and −. For × and ÷ the root value is the left operand and
     * the num value the typed right operand, while resMultiply and resDivide keep the last product
     * and quotient so a repeated or switched operator can continue from them; zero there counts as
     * none.
     */
    double numTemp = 0, rootMultiply = 0, numMultiply = 0, resMultiply = 0;
    double rootDivide = 0, numDivide = 0, resDivide = 0;
    /**
     * rootPower is the base; the exponent is whatever follows it in resultText.
     */
    double rootPower = 0, numPower = 0;
    /**
     * rootPercent is stored already divided by 100, so 20 % 50 evaluates as 0.2 × 50 = 10.
     */
    double rootPercent = 0, numPercent = 0;
    /**
     * Last parsed operand of √, sin, cos and tan; both logarithms share logTemp.
     */
    double sqrTemp = 0, sinTemp = 0, cosTemp = 0, tanTemp = 0, logTemp = 0;

    /**
     * The string "f" means no operator. Each value is copied from a button's label, so it only
     * matches if that label equals the corresponding string resource. normalFUNCTION is written
     * only by + and −, and advFUNCTION only by × and ÷, so both can be pending at once.
     */
    String FUNCTION = "f", normalFUNCTION = "f", advFUNCTION = "f";

    /**
     * funcInserted is true while an operator is waiting for its operand, and equalInserted while
     * the display holds a finished value that digits may not extend. dotInserted means the current
     * operand already has a point. doMath enables the text watcher. adv is set while ×, ÷ or a
     * function is pending, or while the advanced panel is open.
     */
    boolean funcInserted = false, doMath = false, adv = false, equalInserted = false;
    boolean dotInserted = false;

    /**
     * Runs after onCreate, so every view it touches already exists. It restores an optional
     * carried value, sizes and adds the overlay window, then registers the listeners for =, clear,
     * the point, the operand watcher and the menu button, replacing the shared click listener that
     * onCreate gave those keys. START_NOT_STICKY means the system does not recreate the service by
     * itself after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A value passed under "result", the key that minimize also uses when starting MiniView,
        // becomes the current answer in both fields. The default 666 is never read, because
        // hasExtra is checked first.
        if (intent.hasExtra("result")) {
            RESULT = intent.getDoubleExtra("result", 666);
            System.out.println("EXTRA result: " + String.valueOf(RESULT));
            result.setText(Html.fromHtml("<b><big><font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + String.valueOf(RESULT) + "</font></big></b>"));
            resultText.setText(String.valueOf(RESULT));
            // A finished value, as after "=", that digits may not extend.
            equalInserted = true;
        }

        // The window is 250 × 320 dp converted to pixels for this display; at a density of 2.0
        // that is 500 × 640 px, and the cast drops any fraction.
        int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                320, getResources().getDisplayMetrics());
        int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250, getResources().getDisplayMetrics());

        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY, while older releases use
        // TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE keeps the window from taking input focus, so
        // touches outside it still reach the apps behind.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            params = new WindowManager.LayoutParams(pxWidth, pxHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else
            params = new WindowManager.LayoutParams(pxWidth, pxHeight,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        // With horizontal centering, x is an offset from the center, so the window opens 100 px
        // right of center and 190 px below the top.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.x = 100;
        params.y = 190;
        params.windowAnimations = android.R.style.Animation_Dialog;
        // The window has to be added before the drag handler installed by moveView calls
        // updateViewLayout on it.
        windowManager.addView(viewGroup, params);
        moveView(move, params);


        // Shows the answer that the watcher has already computed and ends the calculation; while
        // RESULT still holds its sentinel, the key does nothing.
        equal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Animation resultAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.resltanim);

                if (RESULT == -Math.E) {
                    //NO ACTION
                } else {
                    // result is blanked while the answer animates in on resultAnim, and the
                    // animation's end callback writes the answer back into result with the usual
                    // styling.
                    result.setText(" ");
                    resultAnim.setText(Html.fromHtml("<b><big><font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + String.valueOf(RESULT) + "</font></big></b>"));
                    resultAnim.startAnimation(resultAnimation);
                    resultAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                            resultAnim.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            result.setText(Html.fromHtml("<b><big><font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + String.valueOf(RESULT) + "</font></big></b>"));

                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }
                    });

                    // Clears every pending operator and copies RESULT into all the left-operand
                    // slots, so a following +, −, × or ÷ continues from the answer. resDivide and
                    // resMultiply are zeroed so no earlier product or quotient is picked up again.
                    doMath = false;
                    adv = false;
                    funcInserted = false;
                    dotInserted = false;
                    FUNCTION = "f";
                    advFUNCTION = "f";
                    normalFUNCTION = "f";
                    tempRESULT = storeTempAdv = storeTempNormal = storeResult = RESULT;
                    resDivide = resMultiply = 0;
                    equalInserted = true;
                }
            }
        });

        // Backspace: removes the character before the cursor in each field, but only while both
        // fields hold text. The two deletions are separate, so removing an operator symbol or
        // space shortens result without touching resultText. The resultText deletion fires the
        // watcher, which recomputes RESULT from the shorter operand.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos_result = result.getText().toString().length();
                int pos_resultText = resultText.getText().toString().length();

                if (pos_result > 0 && pos_resultText > 0) {

                    resultAnim.setVisibility(View.INVISIBLE);

                    Editable result_ET = result.getText();
                    int result_SL = result.getSelectionStart();

                    Editable resultText_ET = resultText.getText();
                    int resultText_SL = resultText.getSelectionStart();

                    // A cursor at position 0 makes delete throw on a start index of -1, and the
                    // catch only logs it, leaving that field unchanged.
                    try {
                        result_ET.delete((result_SL - 1), result_SL);
                        resultText_ET.delete((resultText_SL - 1), resultText_SL);
                        // A deleted point may be typed again.
                        dotInserted = resultText.getText().toString().contains(".");

                    } catch (Exception e) {
                        System.out.println(e);
                    }

                }

            }
        });

        // A long press returns every operand, total and flag to its starting value and empties
        // both fields. Returning true consumes the press, so the short-click backspace does not
        // also run.
        clear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                RESULT = -Math.E;
                tempRESULT = -Math.PI;
                storeResult = storeTempNormal = storeTempAdv = 0;
                resDivide = resMultiply = 0;
                numTemp = 0;
                rootMultiply = 0;
                numMultiply = 0;
                rootDivide = 0;
                numDivide = 0;
                rootPower = 0;
                numPower = 0;
                rootPercent = 0;
                numPercent = 0;
                sqrTemp = 0;
                sinTemp = 0;
                cosTemp = 0;
                tanTemp = 0;
                logTemp = 0;
                FUNCTION = "f";
                advFUNCTION = "f";
                normalFUNCTION = "f";
                doMath = false;
                adv = false;
                equalInserted = false;
                dotInserted = false;

                resultAnim.setVisibility(View.INVISIBLE);
                result.setText("");
                resultText.setText("");
                return true;
            }
        });

        // Replaces the shared listener; an exception from InsertDot is only logged.
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    InsertDot();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });

        // Recomputes RESULT after each change to the operand field. The operator and function
        // Insert methods set doMath false before they empty resultText, so starting a new operand
        // does not evaluate. An empty or unparsable operand throws NumberFormatException, which
        // the catch logs, leaving RESULT as it was.
        resultText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Changing: " + s);
                System.out.println("resultText: " + resultText.getText().toString());

                try {
                    if (doMath && (FUNCTION.equals(getResources().getString(R.string.plus)) || FUNCTION.equals(getResources().getString(R.string.minus)))) {
                        if (FUNCTION.equals(getResources().getString(R.string.plus))) {
                            // For + and − the answer is numTemp combined with the whole operand
                            // typed so far: after "7 +", typing 1 gives 8 and then 2 gives 7 + 12
                            // = 19. tempRESULT follows so a later + or − continues from this
                            // total.
                            tempRESULT = RESULT = numTemp + Double.parseDouble(String.valueOf(resultText.getText()));
                            System.out.println(">> " + RESULT + " = " + numTemp + " + " + Double.parseDouble(String.valueOf(resultText.getText())));
                        } else if (FUNCTION.equals(getResources().getString(R.string.minus))) {
                            tempRESULT = RESULT = numTemp - Double.parseDouble(String.valueOf(resultText.getText()));
                            System.out.println(">> " + RESULT + " = " + numTemp + " - " + Double.parseDouble(String.valueOf(resultText.getText())));
                        }

                    } else if (doMath) {
                        // Multiply, divide and the functions are evaluated here, also after pi or e
                        // or the panel keys cleared adv. FUNCTION is compared with the string
                        // resources, so each button's label must equal its R.string value or
                        // nothing is evaluated.
                        if (FUNCTION.equals(getResources().getString(R.string.power))) {
                            POWER();
                        } else if (FUNCTION.equals(getResources().getString(R.string.percent))) {
                            PERCENT();
                        } else if (FUNCTION.equals(getResources().getString(R.string.sqrt))) {
                            SQRT();
                        } else if (FUNCTION.equals(getResources().getString(R.string.sin))) {
                            SIN();
                        } else if (FUNCTION.equals(getResources().getString(R.string.cos))) {
                            COS();
                        } else if (FUNCTION.equals(getResources().getString(R.string.tan))) {
                            TAN();
                        } else if (FUNCTION.equals(getResources().getString(R.string.log10))) {
                            LOG10();
                        } else if (FUNCTION.equals(getResources().getString(R.string.ln))) {
                            LN();
                        } else if (FUNCTION.equals(getResources().getString(R.string.divide))) {
                            DIVIDE();
                        } else if (FUNCTION.equals(getResources().getString(R.string.multiply))) {
                            MULTIPLY();
                        }

                    }

                } catch (Exception e) {
                    System.out.println(e);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Replaces the shared click listener set in onCreate with the popup menu.
        menuPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Menu(v);

            }
        });


        return START_NOT_STICKY;
    }

    /**
     * Inflates the overlay and gives each key the shared onClick; further down, and in
     * onStartCommand, some keys get their own listener instead. Sets CheckPoint.Run, which
     * onDestroy resets when the overlay is showing.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        CheckPoint.Run = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the window's LayoutParams from onStartCommand decide its
        // size.
        viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.calculator_view, null, false);

        complete = viewGroup.findViewById(R.id.complete);
        CalView = viewGroup.findViewById(R.id.CalView);
        normalCalView = viewGroup.findViewById(R.id.normalCalView);
        resultView = viewGroup.findViewById(R.id.resultView);
        advView = viewGroup.findViewById(R.id.advView);
        advViewFunc = viewGroup.findViewById(R.id.advViewFunc);
        funcAll = viewGroup.findViewById(R.id.funcAll);

        result = viewGroup.findViewById(R.id.result);
        // Clicks on the display reach onClick but match none of the key ids, so they only vibrate.
        result.setOnClickListener(this);
        resultText = viewGroup.findViewById(R.id.resultText);
        resultAnim = viewGroup.findViewById(R.id.resultAnim);

        move = viewGroup.findViewById(R.id.move);
        // Having a click listener makes the handle clickable, so its own touch handling keeps
        // receiving a drag after the touch listener in moveView returns false; a plain tap on it
        // only vibrates.
        move.setOnClickListener(this);
        menuPop = viewGroup.findViewById(R.id.menuPop);
        menuPop.setOnClickListener(this);


        advFuncShow = viewGroup.findViewById(R.id.advFuncShow);
        advFuncShow.setOnClickListener(this);
        customFuncShow = viewGroup.findViewById(R.id.customFuncShow);
        customFuncShow.setOnClickListener(this);
        advFuncHide = viewGroup.findViewById(R.id.advFuncHide);
        advFuncHide.setOnClickListener(this);
        customFuncHide = viewGroup.findViewById(R.id.customFuncHide);
        customFuncHide.setOnClickListener(this);

        equal = viewGroup.findViewById(R.id.equal);
        equal.setOnClickListener(this);
        divide = viewGroup.findViewById(R.id.divide);
        divide.setOnClickListener(this);
        multiply = viewGroup.findViewById(R.id.multiply);
        multiply.setOnClickListener(this);
        plus = viewGroup.findViewById(R.id.plus);
        plus.setOnClickListener(this);
        minus = viewGroup.findViewById(R.id.minus);
        minus.setOnClickListener(this);
        power = viewGroup.findViewById(R.id.power);
        power.setOnClickListener(this);
        sqrt = viewGroup.findViewById(R.id.sqrt);
        sqrt.setOnClickListener(this);
        percent = viewGroup.findViewById(R.id.percent);
        percent.setOnClickListener(this);
        sin = viewGroup.findViewById(R.id.sin);
        sin.setOnClickListener(this);
        cos = viewGroup.findViewById(R.id.cos);
        cos.setOnClickListener(this);
        tan = viewGroup.findViewById(R.id.tan);
        tan.setOnClickListener(this);
        log10 = viewGroup.findViewById(R.id.log10);
        log10.setOnClickListener(this);
        ln = viewGroup.findViewById(R.id.ln);
        ln.setOnClickListener(this);
        dot = viewGroup.findViewById(R.id.dot);
        dot.setOnClickListener(this);

        clear = viewGroup.findViewById(R.id.clear);
        clear.setOnClickListener(this);
        one = viewGroup.findViewById(R.id.one);
        one.setOnClickListener(this);
        two = viewGroup.findViewById(R.id.two);
        two.setOnClickListener(this);
        three = viewGroup.findViewById(R.id.three);
        three.setOnClickListener(this);
        four = viewGroup.findViewById(R.id.four);
        four.setOnClickListener(this);
        five = viewGroup.findViewById(R.id.five);
        five.setOnClickListener(this);
        six = viewGroup.findViewById(R.id.six);
        six.setOnClickListener(this);
        seven = viewGroup.findViewById(R.id.seven);
        seven.setOnClickListener(this);
        eight = viewGroup.findViewById(R.id.eight);
        eight.setOnClickListener(this);
        nine = viewGroup.findViewById(R.id.nine);
        nine.setOnClickListener(this);
        zero = viewGroup.findViewById(R.id.zero);
        zero.setOnClickListener(this);
        pi = viewGroup.findViewById(R.id.pi);
        pi.setOnClickListener(this);
        e = viewGroup.findViewById(R.id.e);
        e.setOnClickListener(this);


        // Registered after the shared listener and empty, so these two keys do nothing, not even
        // vibrate.
        customFuncShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        customFuncHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Shows the advanced panel.
        advFuncShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation slide_right_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_in);
                advView.startAnimation(slide_right_in);
                advView.setVisibility(View.VISIBLE);
                adv = true;

            }
        });

        // Hides the advanced panel and clears adv, which is read only by InsertMultiply and
        // InsertDivide when they pick a left operand.
        advFuncHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                advView.startAnimation(slide_right_out);
                advView.setVisibility(View.GONE);
                adv = false;

            }
        });

        // Inserts π as a whole operand, either on an empty display or right after an operator; in
        // any other state, such as after a digit, the key does nothing. equalInserted is set so no
        // digit or point can extend the constant. Setting resultText fires the watcher, so after
        // "2 +" the answer becomes about 5.14159.
        pi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (result.getText().toString().length() == 0) {

                    Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                    advView.startAnimation(slide_right_out);
                    advView.setVisibility(View.GONE);
                    adv = false;

                    resultAnim.setVisibility(View.INVISIBLE);
                    result.append(String.valueOf(Math.PI));
                    resultText.setText(String.valueOf(Math.PI));
                    funcInserted = false;
                    equalInserted = true;

                } else if (equalInserted == false && funcInserted) {

                    Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                    advView.startAnimation(slide_right_out);
                    advView.setVisibility(View.GONE);
                    adv = false;

                    resultAnim.setVisibility(View.INVISIBLE);
                    result.append(String.valueOf(Math.PI));
                    resultText.setText(String.valueOf(Math.PI));
                    funcInserted = false;
                    equalInserted = true;

                }

            }
        });

        // Follows the same rules as the π key, inserting Math.E, about 2.71828.
        e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (result.getText().toString().length() == 0) {

                    Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                    advView.startAnimation(slide_right_out);
                    advView.setVisibility(View.GONE);
                    adv = false;

                    resultAnim.setVisibility(View.INVISIBLE);
                    result.append(String.valueOf(Math.E));
                    resultText.setText(String.valueOf(Math.E));
                    funcInserted = false;
                    equalInserted = true;

                } else if (equalInserted == false && funcInserted) {

                    Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                    advView.startAnimation(slide_right_out);
                    advView.setVisibility(View.GONE);
                    adv = false;

                    resultAnim.setVisibility(View.INVISIBLE);
                    result.append(String.valueOf(Math.E));
                    resultText.setText(String.valueOf(Math.E));
                    funcInserted = false;
                    equalInserted = true;

                }

            }
        });

    }

    /**
     * Shared handler for the digit, operator and function keys. It vibrates for 30 ms, then offers
     * the click to every Insert helper; each compares the clicked id with its own and acts only on
     * a match, so at most one of them does any work. Any exception, such as parsing an empty
     * operand, is logged.
     */
    @Override
    public void onClick(View v) {
        int clicked = v.getId();
        Vibrator vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrate.vibrate(30);

        try {
            InsertNum(one, clicked, R.id.one);
            InsertNum(two, clicked, R.id.two);
            InsertNum(three, clicked, R.id.three);
            InsertNum(four, clicked, R.id.four);
            InsertNum(five, clicked, R.id.five);
            InsertNum(six, clicked, R.id.six);
            InsertNum(seven, clicked, R.id.seven);
            InsertNum(eight, clicked, R.id.eight);
            InsertNum(nine, clicked, R.id.nine);
            InsertNum(zero, clicked, R.id.zero);

            InsertFuncNormal(minus, clicked, R.id.minus);
            InsertFuncNormal(plus, clicked, R.id.plus);
            InsertMultiply(multiply, clicked, R.id.multiply);
            InsertDivide(divide, clicked, R.id.divide);

            InsertPower(power, clicked, R.id.power);
            InsertPercent(percent, clicked, R.id.percent);
            InsertSqr(sqrt, clicked, R.id.sqrt);
            InsertSinCosTan(sin, clicked, R.id.sin);
            InsertSinCosTan(cos, clicked, R.id.cos);
            InsertSinCosTan(tan, clicked, R.id.tan);
            InsertLOG(log10, clicked, R.id.log10);
            InsertLOG(ln, clicked, R.id.ln);

        } catch (Exception e) {
            System.out.println(e);
        }


    }

    /**
     * Returns false, so a long press is left unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Removes the overlay only while it is showing, and only in that case resets CheckPoint.Run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewGroup.isShown()) {
            CheckPoint.Run = false;
            windowManager.removeView(viewGroup);
            System.out.println("Service Stop");
        }

    }

    /**
     * Adds a decimal point to the current operand in both fields. On an empty display it inserts
     * "0." instead of a bare point, so resultText always parses: "0." reads as 0.0 and becomes 0.5
     * once a 5 follows.
     */
    public void InsertDot() throws Exception {

        if (result.getText().length() == 0) {

            result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorBlack) + "'>0.</font></b>"));
            resultText.append("0.");
            dotInserted = true;

        } else if (result.getText().length() > 0){

            String resultTextValue = result.getText().toString();
            int len_resultTextValue = resultTextValue.length();
            char last_character = resultTextValue.charAt(len_resultTextValue - 1);
            System.out.println("charAt(i - 1) >> " + last_character);

            // An operator is waiting for its operand, so that operand also starts as "0.", and "2
            // + ." followed by 5 evaluates 2 + 0.5.
            if (funcInserted == true) {

                result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorBlack) + "'>0.</font></b>"));
                resultText.append("0.");
                dotInserted = true;
                // The operand has begun, as after a digit, so a second point is ignored.
                funcInserted = false;

            } else if (funcInserted == false) {

                // dotInserted is cleared only by an operator, "=" or a long-press clear, so a
                // second point in the same operand is ignored. Like digits, no point extends a
                // finished value.
                if (dotInserted == false && equalInserted == false) {

                    result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorBlack) + "'>.</font></b>"));
                    resultText.append(".");
                    dotInserted = true;

                }

            }

        }

    }

    /**
     * Appends the key's label to both fields. After "=", π, e or a carried value, equalInserted
     * blocks digits so a finished value is never extended; an operator has to come first. A digit
     * ends the wait for an operand by clearing funcInserted, and its append to resultText runs the
     * watcher.
     */
    public void InsertNum(Button button, int clicked, int viewID) throws Exception {

        if (equalInserted == true && clicked == viewID) {

        } else if (clicked == viewID) {
            funcInserted = false;
            result.append(button.getText().toString());
            resultText.append(button.getText().toString());

        }

    }

    /**
     * Handles + and −, which need text already on the display. If an operator is still waiting for
     * its operand, the key only switches evaluation back on, so "2 + −" keeps +. Otherwise numTemp
     * takes the typed operand or the carried tempRESULT, the symbol is appended, the operand field
     * is emptied, and the operator is recorded in FUNCTION and normalFUNCTION.
     */
    public void InsertFuncNormal(Button button, int clicked, int viewID) throws Exception {
        if (result.getText().length() > 0) {
            if (clicked == viewID) {

                doMath = false;
                adv = false;

                String resultTextValue = result.getText().toString();
                int len_resultTextValue = resultTextValue.length();
                char last_character = resultTextValue.charAt(len_resultTextValue - 1);
                System.out.println("charAt(i - 1) >> " + last_character);

                if (funcInserted == true) {
                    System.out.println("Function Taken Already");
                    doMath = true;
                } else {

                    resultAnim.setVisibility(View.INVISIBLE);

                    // An existing answer also becomes storeResult, the total that a following ×, ÷
                    // or function adds to or subtracts from: in 2 + 3 + 4 × 2 the second + stores
                    // 5, and the × step then gives 5 + 8 = 13.
                    if (RESULT != -Math.E) {
                        storeResult = RESULT;
                        System.out.println("Result Stored: " + storeResult);
                    }

                    numTemp = Double.parseDouble(resultText.getText().toString());
                    storeTempNormal = Double.parseDouble(resultText.getText().toString());
                    // A carried value replaces the typed operand, also as the fallback total, which
                    // may be 0. After 2 + 3 shows 5, pressing "−" and typing 1 gives 5 − 1 = 4.
                    if (tempRESULT != -Math.PI) {
                        numTemp = tempRESULT;
                        storeTempNormal = tempRESULT;
                    }

                    result.append(Html.fromHtml("&nbsp;<b><big><font color='" + getResources().getColor(R.color.colorBlack) + "'>" + button.getText().toString() + "</font></big></b>&nbsp;"));
                    resultText.setText("");

                    FUNCTION = button.getText().toString();
                    normalFUNCTION = button.getText().toString();
                    doMath = true;

                    funcInserted = true;
                    equalInserted = false;
                    dotInserted = false;

                }

            }
        }

    }


    /**
     * Starts a × step. If an operator is still waiting, the key only re-enables evaluation.
     * Otherwise it picks the left operand, appends the symbol and records × in FUNCTION and
     * advFUNCTION, so the watcher calls MULTIPLY for each digit of the right operand.
     */
    public void InsertMultiply(Button button, int clicked, int viewID) throws Exception {
        if (result.getText().toString().length() > 0) {
            if (clicked == viewID) {

                doMath = false;

                if (funcInserted == true) {

                    doMath = true;
                    adv = true;

                } else {

                    resultAnim.setVisibility(View.INVISIBLE);


                    // Picks the left operand of ×. The typed operand, also pi or e, is the default,
                    // but a running product, a post-"=" result, a nonzero quotient or the result of
                    // an advanced function takes its place.
                    rootMultiply = Double.parseDouble(resultText.getText().toString());
                    // A repeated ×: 4 × 5 leaves resMultiply at 20, so a second × continues from
                    // 20 and typing 2 gives 40.
                    if (FUNCTION.equals(button.getText().toString())) {
                        rootMultiply = resMultiply;
                    } else if (equalInserted == true && FUNCTION.equals("f") && RESULT != -Math.E) {
                        rootMultiply = RESULT;
                    } else if (FUNCTION.equals(getResources().getString(R.string.divide)) && resDivide != 0) {
                        rootMultiply = resDivide;
                    } else if (adv && (FUNCTION.equals(getResources().getString(R.string.power)) || FUNCTION.equals(getResources().getString(R.string.percent)) || FUNCTION.equals(getResources().getString(R.string.sqrt)) || FUNCTION.equals(getResources().getString(R.string.sin)) || FUNCTION.equals(getResources().getString(R.string.cos)) || FUNCTION.equals(getResources().getString(R.string.tan)) || FUNCTION.equals(getResources().getString(R.string.log10)) || FUNCTION.equals(getResources().getString(R.string.ln)))) {
                        rootMultiply = RESULT;
                    }

                    result.append(Html.fromHtml("&nbsp;<b><big><font color='" + getResources().getColor(R.color.colorBlack) + "'>" + button.getText().toString() + "</font></big></b>&nbsp;"));
                    resultText.setText("");

                    FUNCTION = button.getText().toString();
                    // A function typed next applies this operator to the left operand.
                    advFUNCTION = button.getText().toString();
                    // storeTempAdv is the left operand that a function such as ^ or √ falls back
                    // to while storeResult is still 0.
                    storeTempAdv = rootMultiply;
                    // With no + or − pending, storeResult is the left operand of that function.
                    if (normalFUNCTION.equals("f"))
                        storeResult = rootMultiply;
                    doMath = true;
                    adv = true;
                    funcInserted = true;
                    equalInserted = false;
                    dotInserted = false;

                }

            }
        }

    }

    /**
     * Mirror of InsertMultiply for ÷, with the same choice of left operand, except that a
     * continuing quotient comes from resDivide and a switch from × takes resMultiply. The watcher
     * then calls DIVIDE for each digit typed.
     */
    public void InsertDivide(Button button, int clicked, int viewID) throws Exception {
        if (result.getText().toString().length() > 0) {
            if (clicked == viewID) {

                doMath = false;

                if (funcInserted == true) {

                    doMath = true;
                    adv = true;

                } else {

                    resultAnim.setVisibility(View.INVISIBLE);

                    rootDivide = Double.parseDouble(resultText.getText().toString());
                    // A repeated ÷: in 8 ÷ 2 ÷ 2 the first quotient 4 is in resDivide, so the
                    // second ÷ starts from 4 and the answer becomes 2.
                    if (FUNCTION.equals(button.getText().toString())) {
                        rootDivide = resDivide;
                    } else if (equalInserted == true && FUNCTION.equals("f") && RESULT != -Math.E) {
                        rootDivide = RESULT;
                    } else if (FUNCTION.equals(getResources().getString(R.string.multiply)) && resMultiply != 0) {
                        rootDivide = resMultiply;
                    } else if (adv && (FUNCTION.equals(getResources().getString(R.string.power)) || FUNCTION.equals(getResources().getString(R.string.percent)) || FUNCTION.equals(getResources().getString(R.string.sqrt)) || FUNCTION.equals(getResources().getString(R.string.sin)) || FUNCTION.equals(getResources().getString(R.string.cos)) || FUNCTION.equals(getResources().getString(R.string.tan)) || FUNCTION.equals(getResources().getString(R.string.log10)) || FUNCTION.equals(getResources().getString(R.string.ln)))) {
                        rootDivide = RESULT;
                    }

                    result.append(Html.fromHtml("&nbsp;<b><big><font color='" + getResources().getColor(R.color.colorBlack) + "'>" + button.getText().toString() + "</font></big></b>&nbsp;"));
                    resultText.setText("");

                    FUNCTION = button.getText().toString();
                    // A function typed next applies this operator to the left operand.
                    advFUNCTION = button.getText().toString();
                    storeTempAdv = rootDivide;
                    // With no + or − pending, storeResult is the left operand of that function.
                    if (normalFUNCTION.equals("f"))
                        storeResult = rootDivide;
                    doMath = true;
                    adv = true;
                    funcInserted = true;
                    equalInserted = false;
                    dotInserted = false;

                }

            }
        }

    }

    /**
     * Starts x^y with the operand typed just before it as the base. Nothing is appended while an
     * operator waits for its operand, or when ^ is already the pending function; then only
     * evaluation is switched back on. funcInserted is not set and advFUNCTION and storeResult stay
     * as they were, so an earlier +, −, × or ÷ still applies to the power in POWER.
     */
    public void InsertPower(Button button, int clicked, int viewID) throws Exception {
        if (result.getText().toString().length() > 0) {
            if (clicked == viewID) {

                doMath = false;

                if (funcInserted == true) {
                    doMath = true;
                    adv = true;
                } else {
                    if (FUNCTION.equals(button.getText().toString())) {
                        doMath = true;
                        adv = true;
                    } else {

                        resultAnim.setVisibility(View.INVISIBLE);

                        Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                        advView.startAnimation(slide_right_out);
                        advView.setVisibility(View.GONE);

                        // 2 ^ 3 stores 2 here, and typing 3 then evaluates pow(2, 3) = 8.
                        rootPower = Double.parseDouble(resultText.getText().toString());
                        result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                        resultText.setText("");

                        FUNCTION = button.getText().toString();
                        doMath = true;
                        adv = true;
                        // The next operand may have its own point.
                        dotInserted = false;

                    }

                }

            }
        }

    }

    /**
     * Starts a percentage: the operand before % is divided by 100 and kept in rootPercent, and
     * PERCENT multiplies the number typed after it by that fraction. The guards, panel handling
     * and flags follow InsertPower.
     */
    public void InsertPercent(Button button, int clicked, int viewID) throws Exception {
        if (result.getText().toString().length() > 0) {
            if (clicked == viewID) {

                doMath = false;

                String resultTextValue = result.getText().toString();
                int len_resultTextValue = resultTextValue.length();
                char last_character = resultTextValue.charAt(len_resultTextValue - 1);
                System.out.println("charAt(i - 1) >> " + last_character);

                if (funcInserted == true) {
                    doMath = true;
                    adv = true;
                } else {

                    if (FUNCTION.equals(button.getText().toString())) {
                        doMath = true;
                        adv = true;
                    } else {

                        resultAnim.setVisibility(View.INVISIBLE);

                        Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                        advView.startAnimation(slide_right_out);
                        advView.setVisibility(View.GONE);

                        rootPercent = Double.parseDouble(resultText.getText().toString());
                        rootPercent = rootPercent / 100;
                        System.out.println("Percentage: " + rootPercent);

                        result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                        resultText.setText("");

                        FUNCTION = button.getText().toString();
                        doMath = true;
                        adv = true;
                        dotInserted = false;

                    }
                }


            }
        }

    }

    /**
     * Adds a √ prefix whose operand is typed after it. The key is accepted only on an empty
     * display, starting a new expression, or while an operator waits for its operand, as in "2 ×";
     * after a digit it does nothing. funcInserted stays as it was, so the first digit of the
     * operand is what clears it.
     */
    public void InsertSqr(Button button, int clicked, int viewID) throws Exception {
        if (clicked == viewID) {

            doMath = false;

            String resultTextValue = result.getText().toString();
            int len_resultTextValue = resultTextValue.length();

            if (len_resultTextValue == 0) {

                Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                advView.startAnimation(slide_right_out);
                advView.setVisibility(View.GONE);

                result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                resultText.setText("");

                FUNCTION = button.getText().toString();
                doMath = true;
                adv = true;

            } else if (len_resultTextValue > 0) {

                char last_character = resultTextValue.charAt(len_resultTextValue - 1);
                System.out.println("charAt(i - 1) >> " + last_character);

                if (funcInserted == true) {

                    Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                    advView.startAnimation(slide_right_out);
                    advView.setVisibility(View.GONE);

                    result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                    resultText.setText("");

                    FUNCTION = button.getText().toString();
                    doMath = true;
                    adv = true;

                }


            }

        }

    }

    /**
     * Follows the same acceptance rules as InsertSqr for sin, cos and tan. The button's label
     * becomes FUNCTION, and the watcher uses it to choose SIN, COS or TAN.
     */
    public void InsertSinCosTan(Button button, int clicked, int viewID) throws Exception {
        if (clicked == viewID) {

            doMath = false;

            String resultTextValue = result.getText().toString();
            int len_resultTextValue = resultTextValue.length();

            if (len_resultTextValue == 0) {

                Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                advView.startAnimation(slide_right_out);
                advView.setVisibility(View.GONE);

                result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                resultText.setText("");

                FUNCTION = button.getText().toString();
                doMath = true;
                adv = true;

            } else if (len_resultTextValue > 0) {

                char last_character = resultTextValue.charAt(len_resultTextValue - 1);
                System.out.println("charAt(i - 1) >> " + last_character);

                if (funcInserted == true) {

                    Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                    advView.startAnimation(slide_right_out);
                    advView.setVisibility(View.GONE);

                    result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                    resultText.setText("");

                    FUNCTION = button.getText().toString();
                    doMath = true;
                    adv = true;

                }


            }

            System.out.println(button.getText().toString());

        }

    }

    /**
     * Follows the same rules again for the log10 and ln keys.
     */
    public void InsertLOG(Button button, int clicked, int viewID) throws Exception {
        if (clicked == viewID) {

            doMath = false;

            String resultTextValue = result.getText().toString();
            int len_resultTextValue = resultTextValue.length();

            if (len_resultTextValue == 0) {

                Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                advView.startAnimation(slide_right_out);
                advView.setVisibility(View.GONE);

                result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                resultText.setText("");

                FUNCTION = button.getText().toString();
                doMath = true;
                adv = true;

            } else if (len_resultTextValue > 0) {

                char last_character = resultTextValue.charAt(len_resultTextValue - 1);
                System.out.println("charAt(i - 1) >> " + last_character);

                if (funcInserted == true) {

                    Animation slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
                    advView.startAnimation(slide_right_out);
                    advView.setVisibility(View.GONE);

                    result.append(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.colorPrimaryDarkTrans) + "'>" + button.getText().toString() + "</font></b>"));
                    resultText.setText("");

                    FUNCTION = button.getText().toString();
                    doMath = true;
                    adv = true;

                }


            }

        }

    }

    /**
     * Called by the watcher on each change of the right operand of ×. The product goes into
     * resMultiply, and a pending + or − combines it with the earlier total, so × is applied first:
     * for 2 + 3 × 4, storeResult falls back to 2 and RESULT becomes 2 + 12 = 14. With nothing
     * pending, the product is the answer. tempRESULT follows RESULT so a later + or − continues
     * from it.
     */
    public void MULTIPLY() throws Exception {
        if (result.getText().length() > 0) {
            numMultiply = Double.parseDouble(String.valueOf(resultText.getText()));
            resMultiply = rootMultiply * numMultiply;

            if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
                // A storeResult of 0 is read as "not set" and falls back to the left total saved
                // when "+" or "−" was pressed. Once assigned, it stays until "=", another operator
                // or a long-press clear.
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult + resMultiply;
            } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult - resMultiply;
            } else {
                tempRESULT = RESULT = resMultiply;
            }

            System.out.println("RESULT *: " + RESULT);
        }
    }

    /**
     * Same pattern for ÷, using resDivide: 10 − 8 ÷ 2 gives 8 ÷ 2 = 4 and then 10 − 4 = 6. A zero
     * divisor gives Infinity, or NaN for 0 ÷ 0, because double division does not throw.
     */
    public void DIVIDE() throws Exception {
        if (result.getText().length() > 0) {
            numDivide = Double.parseDouble(String.valueOf(resultText.getText()));
            resDivide = rootDivide / numDivide;

            if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult + resDivide;
            } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult - resDivide;
            } else {
                tempRESULT = RESULT = resDivide;
            }

            System.out.println("RESULT *: " + RESULT);
        }
    }

    /**
     * Raises rootPower to the typed exponent with Math.pow. A pending + or − is checked first;
     * otherwise a × or ÷ in advFUNCTION applies the power to storeResult, or to storeTempAdv while
     * storeResult is 0. In 2 × 3 ^ 2, storeResult is 2 from the × step, pow(3, 2) = 9, and RESULT
     * = 18.
     */
    public void POWER() throws Exception {
        if (result.getText().length() > 0) {
            numPower = Double.parseDouble(String.valueOf(resultText.getText()));
            double resPower = Math.pow(rootPower, numPower);
            System.out.println("POWER: " + resPower);

            if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult + resPower;
            } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult - resPower;
            } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
                if (storeResult == 0)
                    storeResult = storeTempAdv;
                tempRESULT = RESULT = storeResult * resPower;
            } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
                if (storeResult == 0)
                    storeResult = storeTempAdv;
                tempRESULT = RESULT = storeResult / resPower;
            } else {
                tempRESULT = RESULT = resPower;
            }

            System.out.println("RESULT pow: " + RESULT);
        }
    }

    /**
     * Multiplies rootPercent, already divided by 100, by the typed number: 200 + 10 % 50 gives 0.1
     * × 50 = 5 and then 200 + 5 = 205. A pending + or − is checked before ÷ and ×, as in the other
     * function methods.
     */
    public void PERCENT() throws Exception {
        if (result.getText().length() > 0) {
            numPercent = Double.parseDouble(String.valueOf(resultText.getText()));
            double resPercent = rootPercent * numPercent;
            System.out.println("PERCENT: " + resPercent);

            if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult + resPercent;
            } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
                if (storeResult == 0)
                    storeResult = storeTempNormal;
                tempRESULT = RESULT = storeResult - resPercent;
            } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
                if (storeResult == 0)
                    storeResult = storeTempAdv;
                tempRESULT = RESULT = storeResult / resPercent;
            } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
                if (storeResult == 0)
                    storeResult = storeTempAdv;
                tempRESULT = RESULT = storeResult * resPercent;
            } else {
                tempRESULT = RESULT = resPercent;
            }

        }
    }

    /**
     * Takes the square root of the operand typed after the symbol: √9 alone gives 3, and after "2
     * ×" the × in advFUNCTION gives 2 × 3 = 6. A negative operand gives NaN, following Math.sqrt.
     */
    public void SQRT() throws Exception {

        sqrTemp = Double.parseDouble(String.valueOf(resultText.getText()));
        double resSqrt = Math.sqrt(sqrTemp);
        System.out.println("SQRT: " + resSqrt);

        if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult + resSqrt;
        } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult - resSqrt;
        } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult / resSqrt;
        } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult * resSqrt;
        } else {
            tempRESULT = RESULT = resSqrt;
        }

    }

    /**
     * Reads the operand in degrees through Math.toRadians, so sin 30 gives about 0.5. It combines
     * with a pending operator in the same order as SQRT.
     */
    public void SIN() throws Exception {

        sinTemp = Double.parseDouble(String.valueOf(resultText.getText()));
        double resSIN = Math.sin(Math.toRadians(sinTemp));
        System.out.println("SIN: " + resSIN);

        if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult + resSIN;
        } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult - resSIN;
        } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult / resSIN;
        } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult * resSIN;
        } else {
            tempRESULT = RESULT = resSIN;
        }

    }

    /**
     * The operand is in degrees.
     */
    public void COS() throws Exception {

        cosTemp = Double.parseDouble(String.valueOf(resultText.getText()));
        // cos 60 gives about 0.5, and cos 90 gives a tiny nonzero number rather than 0, because
        // π/2 has no exact double value.
        double resCOS = Math.cos(Math.toRadians(cosTemp));
        System.out.println("COS: " + resCOS);

        if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult + resCOS;
        } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult - resCOS;
        } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult / resCOS;
        } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult * resCOS;
        } else {
            tempRESULT = RESULT = resCOS;
        }

    }

    /**
     * Reads the operand in degrees, like SIN and COS: tan 45 is about 1, and tan 90 is a very
     * large finite number rather than Infinity. The value then combines with a pending +, −, ÷ or
     * × in the same order as SQRT.
     */
    public void TAN() throws Exception {

        tanTemp = Double.parseDouble(String.valueOf(resultText.getText()));
        double resTan = Math.tan(Math.toRadians(tanTemp));
        System.out.println("TAN: " + resTan);

        if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult + resTan;
        } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult - resTan;
        } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult / resTan;
        } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult * resTan;
        } else {
            tempRESULT = RESULT = resTan;
        }

    }

    /**
     * Base-10 logarithm of the operand, so log 100 = 2. Following Math.log10, zero gives -Infinity
     * and a negative operand gives NaN.
     */
    public void LOG10() throws Exception {

        logTemp = Double.parseDouble(String.valueOf(resultText.getText()));
        double resLOG10 = Math.log10(logTemp);
        System.out.println("LOG: " + resLOG10);

        if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult + resLOG10;
        } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult - resLOG10;
        } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult / resLOG10;
        } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult * resLOG10;
        } else {
            tempRESULT = RESULT = resLOG10;
        }

    }

    /**
     * Natural logarithm through Math.log, storing its operand in logTemp just as LOG10 does: ln 1
     * = 0.
     */
    public void LN() throws Exception {

        logTemp = Double.parseDouble(String.valueOf(resultText.getText()));
        double resLOG = Math.log(logTemp);
        System.out.println("LOG: " + resLOG);

        if (normalFUNCTION.equals(getResources().getString(R.string.plus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult + resLOG;
        } else if (normalFUNCTION.equals(getResources().getString(R.string.minus))) {
            if (storeResult == 0)
                storeResult = storeTempNormal;
            tempRESULT = RESULT = storeResult - resLOG;
        } else if (advFUNCTION.equals(getResources().getString(R.string.divide))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult / resLOG;
        } else if (advFUNCTION.equals(getResources().getString(R.string.multiply))) {
            if (storeResult == 0)
                storeResult = storeTempAdv;
            tempRESULT = RESULT = storeResult * resLOG;
        } else {
            tempRESULT = RESULT = resLOG;
        }

    }

    /**
     * Makes `handle` a drag handle that moves the whole overlay window.
     */
    public void moveView(View handle, WindowManager.LayoutParams params) {

        // The mini-view preference is read once, when the handler is installed, so changing it
        // does not affect a drag handler that already exists.
        SharedPreferences sharedPreferences = getSharedPreferences("MiniStatus", Context.MODE_PRIVATE);
        boolean miniStatus = sharedPreferences.getBoolean("mini", false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Screen size in pixels; only the width is used, for the edge test below.
        float displayHeight = displayMetrics.heightPixels;
        System.out.println("DisplayH :: " + displayHeight);
        float displayWidth = displayMetrics.widthPixels;
        System.out.println("DisplayW :: " + displayWidth);

        handle.setOnTouchListener(new View.OnTouchListener() {
            // The same LayoutParams object the window was added with, so changing x and y here and
            // passing it to updateViewLayout moves the window.
            private WindowManager.LayoutParams paramsF = params;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // Records where the window and the finger started. Each move is measured from
                    // here rather than from the previous event, so the int truncation does not
                    // build up over a long drag.
                    case MotionEvent.ACTION_DOWN:

                        initialX = paramsF.x;
                        initialY = paramsF.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        break;

                    case MotionEvent.ACTION_UP:

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Window x 100, finger down at raw x 300 and now at 350 gives x = 150.
                        paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                        windowManager.updateViewLayout(viewGroup, paramsF);

                        // Dragged past the right edge: collapse into the mini view
                        if (miniStatus && event.getRawX() > (displayWidth - params.width)) {
                            // Removing the listener first stops later move events of the same drag
                            // from calling minimize again. On a 1080 px wide screen with a 500 px
                            // window, the finger must pass x 580.
                            handle.setOnTouchListener(null);
                            minimize();
                        }

                        break;
                }

                // Returning false leaves the event to the handle's own touch handling.
                return false;
            }
        });


    }

    /**
     * Reports whether PackageManager knows the package: true when getPackageInfo succeeds, false
     * when it throws NameNotFoundException.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds a new popup on each tap. The numeric item ids, not the labels, select the action in
     * the switch below.
     */
    public void Menu(View v) {
        PopupMenu popup = new PopupMenu(FloatingCalculator.this, v);
        popup.getMenu().add(Menu.NONE, 0, 0, "Units Converter");
        popup.getMenu().add(Menu.NONE, 1, 0, "Save Equation");
        popup.getMenu().add(Menu.NONE, 5, 0, "Create Shortcut");
        popup.getMenu().add(Menu.NONE, 4, 0, "Settings");
        popup.getMenu().add(Menu.NONE, 2, 0, "Minimize");
        popup.getMenu().add(Menu.NONE, 3, 0, "Close");


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        // Stopping the service leads to onDestroy, which removes the overlay; the
                        // converter service is started 250 ms later from a Handler on this thread.
                        stopSelf();
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Intent openConverter = new Intent(getApplicationContext(), FloatingConverter.class);
                                openConverter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startService(openConverter);
                            }
                        };
                        handler.postDelayed(runnable, 250);
                        break;

                    case 1:

                        // Saves only once an answer exists. The file holds three lines: the
                        // displayed expression, the "=" string and the answer, so 2 + 3 is saved
                        // with "5.0" as its last line.
                        String expression = result.getText().toString();
                        String answer = String.valueOf(RESULT);

                        if (!(RESULT == -Math.E)) {
                            SAVE_EQ(expression + "\n" + getResources().getString(R.string.equal) + "\n" + answer);
                            System.out.println("E >> " + expression + "\nR >> " + answer);
                        } else {
                            System.out.println("NO EQUATIONS");
                        }

                        break;

                    case 2:
                        minimize();
                        break;

                    case 3:
                        // Close stops this service and also stops BindServices.
                        stopSelf();
                        stopService(new Intent(getApplicationContext(), BindServices.class));
                        break;

                    case 4:

                        // A service that starts an activity needs FLAG_ACTIVITY_NEW_TASK; the
                        // calculator then minimizes.
                        Intent settingIntent = new Intent(getApplicationContext(), SettingDialogue.class);
                        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingIntent);
                        minimize();

                        break;

                    case 5:

                        // Asks the launcher, through the install-shortcut broadcast, for a
                        // home-screen icon whose intent starts CheckPoint with the action
                        // "floating_calculator"; "duplicate" set to false asks it not to add a
                        // second copy. The toast is shown whether or not any launcher acts on the
                        // broadcast.
                        Intent shortcutIntent = new Intent(getApplicationContext(), CheckPoint.class);
                        shortcutIntent.setAction("floating_calculator");
                        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Intent addIntent = new Intent();
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Floating Calculator");
                        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_floating);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                        addIntent.putExtra("duplicate", false);
                        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        sendBroadcast(addIntent);

                        Toast.makeText(getApplicationContext(), "Shortcut to Floating Calculator added to Home Screen", Toast.LENGTH_LONG).show();

                        break;
                }
                // Every item, including any id without a case, reports the click as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Stores an equation in two private files. A line naming the new file is appended to the index
     * file ".gxCalc", and the equation itself is written to a file named "gxCalc_" plus the
     * current time in yyyyMMdd_HHmmss form. Each write reports a failure in its own toast. The
     * equation file is written in finally, so it is attempted even when the index append fails.
     */
    public void SAVE_EQ(String equation) {

        try {
            try {
                getApplicationContext().getFileStreamPath(".gxCalc");

                String EQ_name;

                // Append the equation's file name to the index file
                EQ_name = "gxCalc_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + "\n";

                // MODE_APPEND keeps earlier index lines, and each entry ends with a newline, so
                // the index holds one file name per line.
                FileOutputStream fos = openFileOutput(".gxCalc", Context.MODE_APPEND);
                fos.write(EQ_name.getBytes());
                fos.close();

                Toast.makeText(getBaseContext(), "DONE", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                System.out.println(e);
                Toast.makeText(getApplicationContext(), "ERROR:\n" + e, Toast.LENGTH_SHORT).show();
            }
        } finally {
            try {

                //Write new file
                String EQ_name = "gxCalc_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

                // MODE_PRIVATE creates the file or replaces one of the same name; getBytes uses
                // the platform's default charset.
                FileOutputStream fos = openFileOutput(EQ_name, Context.MODE_PRIVATE);
                fos.write(equation.getBytes());
                fos.close();

            } catch (Exception e) {
                System.out.println(e);
                Toast.makeText(getApplicationContext(), "ERROR:\n" + e, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Replaces the full calculator with MiniView. It stops this service, then after 200 ms starts
     * MiniView with the current answer under "result", if one exists, and with "class" set to
     * "Calculator". onStartCommand accepts a value under that same "result" key.
     */
    public void minimize() {
        stopSelf();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent minIntent = new Intent(getApplicationContext(), MiniView.class);

                if (RESULT != -Math.E) {
                    minIntent.putExtra("result", RESULT);
                }

                minIntent.putExtra("class", "Calculator");
                minIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(minIntent);
            }
        };
        handler.postDelayed(runnable, 200);
    }
}
