/*
 * Hosts the main screen: it binds the session's preferences, shows the map tab on first creation,
 * and swaps the container's fragment whenever one of the three tabs is tapped. Every tap builds a
 * fresh fragment, so a tab's data is loaded again each time it is opened.
 */
package com.eltenia.toyitaxiusuario.acitivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.eltenia.toyitaxiusuario.Fragments.HistoryFragment;
import com.eltenia.toyitaxiusuario.Fragments.HomeFragment;
import com.eltenia.toyitaxiusuario.Fragments.ProfileFragment;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;

/**
 * Main screen: one fragment container with three tabs, the map first.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // A push can open this screen in a fresh process, so the session is bound here too.
        SessionManager.getSession().setPreferences(getApplicationContext());

        // After a recreation the fragment manager restores the fragment that was shown, so adding
        // one here would stack a second copy.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }

        // One listener serves all three tabs; tapping the current tab again still replaces its
        // fragment with a new one.
        View.OnClickListener tabs = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.homeTab:
                        show(new HomeFragment());
                        break;
                    case R.id.historyTab:
                        show(new HistoryFragment());
                        break;
                    case R.id.profileTab:
                        show(new ProfileFragment());
                        break;
                }
            }
        };
        findViewById(R.id.homeTab).setOnClickListener(tabs);
        findViewById(R.id.historyTab).setOnClickListener(tabs);
        findViewById(R.id.profileTab).setOnClickListener(tabs);
    }

    private void show(Fragment fragment) {
        // replace destroys the old fragment's view, which for HomeFragment also removes its place
        // fields; commit runs the transaction asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
