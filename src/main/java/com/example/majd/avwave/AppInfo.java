/*
 * Shows the app name followed by its version name in the single text view of the
 * delete_clear_window layout.
 */
package com.example.majd.avwave;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The About screen: the app's name and version.
 */
public class AppInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_clear_window);

        // Stays empty if the package manager cannot find this package, so only the name is shown.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView text = (TextView) findViewById(R.id.delete_clear_textView);
        text.setText(getString(R.string.app_name) + " " + version);
    }
}
