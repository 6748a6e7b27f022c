// Stand-in for the maker's ad library (not served by any registry): the launcher; shows no splash ad and opens the home screen.
package com.feisukj.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.feisukj.base.ActivityEntrance;

public class SplashActivityAD extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ActivityEntrance.HomeActivity.getCls()));
        finish();
    }
}
