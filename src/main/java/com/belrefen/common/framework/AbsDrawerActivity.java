/*
 * Builds the whole layout in code: a DrawerLayout holding a full-size content frame and a
 * start-edge menu frame, then puts the two fragments into those frames in one transaction.
 * Fragments are added only on a first creation; after recreation the fragment manager puts back
 * the ones it saved into the same ids. Subclasses reach the layout through the drawer field.
 */
package com.belrefen.common.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An activity with a left drawer: createFragment() gives the drawer's fragment and
 * createFragment(0) the content page (null leaves the content empty).
 */
public abstract class AbsDrawerActivity extends BaseFragmentActivity {

    // Fixed ids outside the app's (0x7f...) and the platform's (0x01...) ranges, so restored
    // fragments find their containers again.
    private static final int CONTENT_ID = 0x00ff0001;
    private static final int MENU_ID = 0x00ff0002;

    protected DrawerLayout drawer;

    protected abstract Fragment createFragment();

    protected abstract Fragment createFragment(int index);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawer = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        // Content is added first; DrawerLayout treats a child without drawer gravity as its main
        // content.
        drawer.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout menu = new FrameLayout(this);
        menu.setId(MENU_ID);
        // Opaque white, so the content does not show through the open menu.
        menu.setBackgroundColor(0xffffffff);
        // Four fifths of the screen width, e.g. 1080 pixels gives an 864-pixel menu; integer
        // division rounds down.
        int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        drawer.addView(menu, new DrawerLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        setContentView(drawer);

        // Adding again after a restore would put a second copy on top of each restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment page = createFragment(0);
            if (page != null) {
                ft.add(CONTENT_ID, page);
            }
            Fragment menuFragment = createFragment();
            if (menuFragment != null) {
                ft.add(MENU_ID, menuFragment);
            }
            // One commit for both, made even when neither fragment was added.
            ft.commit();
        }
    }
}
