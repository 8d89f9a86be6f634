/*
 * Shows a focusable overlay window where a typed number is converted between two units of length
 * or of mass. onCreate inflates the view and wires the listeners, and onStartCommand sizes and
 * adds the window. Every text change, kind choice or unit choice calls convert, which reads the
 * factors array that the kind spinner last loaded. The close button stops this service and, 250 ms
 * later, starts FloatingCalculator again.
 */
package net.solvevik.floatingcalculator;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.duy.calculator.R;

/**
 * Units converter drawn as an overlay window. The value is converted through the base unit of its
 * kind, with the factors of res/values/arrays.xml, on every edit and every choice.
 */
public class FloatingConverter extends Service {

    WindowManager windowManager;
    ViewGroup viewGroup;
    EditText value;
    Spinner kind, from, to;
    TextView converted;
    Button close;
    /**
     * Stays empty until the kind spinner reports a selection, so a convert call before then fails
     * on the index and shows nothing.
     */
    String[] factors = new String[0];

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.converter_view, null, false);

        value = viewGroup.findViewById(R.id.value);
        kind = viewGroup.findViewById(R.id.kind);
        from = viewGroup.findViewById(R.id.from);
        to = viewGroup.findViewById(R.id.to);
        converted = viewGroup.findViewById(R.id.converted);
        close = viewGroup.findViewById(R.id.close);

        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so partial input such as "-" or "1e" reaches convert
                // and is rejected there.
                convert();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is length; every other position picks the mass arrays.
                boolean length = position == 0;
                // Factors and unit names are parallel arrays: convert indexes factors by spinner
                // position, so the factor at index i must belong to the unit at index i.
                factors = getResources().getStringArray(length ? R.array.length_factors : R.array.mass_factors);
                String[] units = getResources().getStringArray(length ? R.array.length_units : R.array.mass_units);
                // One adapter serves both spinners, so from and to always list the same units.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(FloatingConverter.this, android.R.layout.simple_spinner_dropdown_item, units);
                from.setAdapter(adapter);
                to.setAdapter(adapter);
                // Converts here too, so the result follows the new factors even if no unit
                // callback follows the adapter change.
                convert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AdapterView.OnItemSelectedListener unitSelected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                convert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        from.setOnItemSelectedListener(unitSelected);
        to.setOnItemSelectedListener(unitSelected);

        // As the calculator's menu started this converter: stop, then start the calculator 250 ms
        // later.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes this window; the delayed start below
                // adds the calculator's window afterwards.
                stopSelf();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the application context, as this service has stopped by the time
                        // the runnable runs.
                        startService(new Intent(getApplicationContext(), FloatingCalculator.class));
                    }
                }, 250);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Converts density-independent pixels to pixels and truncates: at density 2.0, 280 dp
        // gives 560 px high and 250 dp gives 500 px wide.
        int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                280, getResources().getDisplayMetrics());
        int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                250, getResources().getDisplayMetrics());

        // Above API 25 only TYPE_APPLICATION_OVERLAY may draw over other apps; older releases use
        // TYPE_SYSTEM_ALERT.
        int type = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Focusable, unlike the calculator, so that the value field takes typed input; touches
        // outside the window still reach the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(pxWidth, pxHeight, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = 190;
        params.windowAnimations = android.R.style.Animation_Dialog;
        windowManager.addView(viewGroup, params);

        // If the process is killed, the service is not recreated, so the window does not come back
        // by itself.
        return START_NOT_STICKY;
    }

    /**
     * Shows the value in the to-unit. A bad or empty value, like a bad operand of the calculator,
     * is caught and logged, and shows no result.
     */
    void convert() {
        try {
            // Empty or malformed text makes parseDouble throw, which lands in the catch below.
            double number = Double.parseDouble(value.getText().toString());
            // Multiplying by the from-unit's factor gives the value in the kind's base unit; with
            // a from factor of 1, say, 1500 stays 1500.
            double base = number * Double.parseDouble(factors[from.getSelectedItemPosition()]);
            // Dividing by the to-unit's factor gives the result: with a to factor of 1000, 1500
            // becomes 1.5, and String.valueOf prints a whole double with a trailing ".0".
            converted.setText(String.valueOf(base / Double.parseDouble(factors[to.getSelectedItemPosition()])));
        } catch (Exception e) {
            System.out.println(e);
            // Clearing keeps a stale result from showing next to invalid input.
            converted.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isShown is false when the window was never added, so a destroy before onStartCommand
        // removes nothing.
        if (viewGroup.isShown()) {
            windowManager.removeView(viewGroup);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
