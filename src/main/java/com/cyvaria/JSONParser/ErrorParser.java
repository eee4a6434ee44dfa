package com.cyvaria.JSONParser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ErrorParser {
    private Context context;

    public ErrorParser(Context context) {
        this.context = context;
    }

    public void showTextError(String text) {
        if (context instanceof Activity) {
            Configuration croutonConfiguration = new Configuration.Builder()
                    .setDuration(2500).build();
            Style style = new Style.Builder().setBackgroundColorValue(Color.parseColor("#6a89ae"))
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setPaddingInPixels(30).setConfiguration(croutonConfiguration).setTextSize(16).build();
            Crouton.showText((Activity) context, text, style);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
