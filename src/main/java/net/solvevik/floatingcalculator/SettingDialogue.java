/*
 * Shows a switch bound to the boolean "mini" in the private "MiniStatus" preferences, reading it
 * on create and writing it on every change.
 */
package net.solvevik.floatingcalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.duy.calculator.R;

/**
 * The settings screen. Its one setting is the mini mode that FloatingCalculator.moveView reads.
 */
public class SettingDialogue extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dialogue);

        final SharedPreferences sharedPreferences = getSharedPreferences("MiniStatus", Context.MODE_PRIVATE);
        CompoundButton mini = findViewById(R.id.mini);
        // An unset value reads as false, so mini mode starts off.
        mini.setChecked(sharedPreferences.getBoolean("mini", false));
        mini.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new value.
                sharedPreferences.edit().putBoolean("mini", isChecked).apply();
            }
        });
    }
}
