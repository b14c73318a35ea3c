package com.callatia.b2b_demo.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.callatia.b2b_demo.Util.SessionManager;
import com.callatia.s244_myfamilymart.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The hub every screen runs in: a toolbar with its title, the navigation drawer whose items each
 * user type sees, and the container R.id.frame that the fragments replace one another in.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    TextView toolbarTitle;
    TextView retailerText;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    SessionManager session;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        retailerText = (TextView) findViewById(R.id.txt_retailer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setToolbarTitle(getString(R.string.app_name));
        updateWelcomeText();
        if (!session.isLoggedIn()) {
            resetMenuForGuest();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /** Replaces the screen in R.id.frame and adds it to the back stack. */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showFragmentWithArgs(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void loadFragment(Fragment fragment) {
        showFragment(fragment);
    }

    public void loadFragment(Fragment fragment, Bundle args) {
        showFragmentWithArgs(fragment, args);
    }

    public void loadFragmentWithArgs(Fragment fragment, Bundle args) {
        showFragmentWithArgs(fragment, args);
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /** The drawer's greeting, from the logged-in user's name. */
    public void updateWelcomeText() {
        TextView welcome = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_welcome);
        if (session.isLoggedIn()) {
            welcome.setText("Welcome, " + session.getUserName());
        } else {
            welcome.setText(R.string.welcome_guest);
        }
    }

    /** Shows which retailer an FSO is ordering for, as "name - outlet". */
    public void showRetailerGreeting(String text) {
        retailerText.setText(text);
        retailerText.setVisibility(View.VISIBLE);
    }

    public void hideRetailerText() {
        retailerText.setVisibility(View.GONE);
    }

    /** The up arrow in place of the drawer toggle, for screens reached from another screen. */
    public void enableBackNavigation() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void disableBackNavigation() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** The drawer as a logged-out user sees it: login and account activation only. */
    public void resetMenuForGuest() {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        menu.findItem(R.id.login).setVisible(true);
        menu.findItem(R.id.ActiveUser).setVisible(true);
        updateWelcomeText();
    }
}
