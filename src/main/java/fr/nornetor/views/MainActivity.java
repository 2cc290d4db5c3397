/*
 * Hosts the screens as a fragment back stack over a map root fragment and keeps the toolbar and
 * drawer in step with whichever screen is on top. Screens are added, popped or cleared only
 * through bus events, which an inner listener object forwards to the public on… methods. Every
 * back-stack change calls refreshActionBar, which shows the top screen, hides the ones below it
 * and sets the title, logo, drawer lock and content margin. Back presses go first to the drawer,
 * then to the map through a BackPressedEvent when at the root, then to the top screen, and only
 * then pop it.
 */
package fr.nornetor.views;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import fr.geoveloparis.R;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.base.BaseFragment;
import fr.nornetor.injects.bus.AppBus;
import fr.nornetor.views.common.ActionBarOverlayed;
import fr.nornetor.views.common.Iconable;
import fr.nornetor.views.common.Titlable;
import fr.nornetor.views.events.PopFragmentEvent;
import fr.nornetor.views.events.ReplaceActivityEvent;
import fr.nornetor.views.events.ShowActionBarEvent;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.events.ShowRootFragmentEvent;
import fr.nornetor.views.map.MapMainFragment_;
import fr.nornetor.views.events.ShowRootPlusFragmentEvent;
import fr.nornetor.views.map.events.BackPressedEvent;
import fr.nornetor.views.menu.Menu;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The main screen: the action bar, the drawer with the side menu and a stack of screens above the
 * map (the root). Screens open and close through the bus events it handles.
 */
@EActivity(R.layout.act_main)
public class MainActivity extends AppCompatActivity {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    protected AppBus bus;

    @ViewById(R.id.layDrawer)
    protected DrawerLayout layDrawer;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.layContent)
    protected View layContent;

    @ViewById(R.id.menu)
    protected Menu menu;

    protected ActionBarDrawerToggle drawerToggle;

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @AfterViews
    protected void init() {
        // Must come before the toggle is built and before refreshActionBar, which returns early
        // while getSupportActionBar() is null.
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, layDrawer, toolbar, R.string.common_open_menu, R.string.common_close);
        layDrawer.addDrawerListener(drawerToggle);
        // This listener fires when the drawer indicator is off, that is on the back arrow shown
        // above the root, so the arrow behaves like the system back key.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Every push and pop refreshes the bar, including pops made from inside fragments.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                refreshActionBar();
            }
        });
        // After a recreation the fragment manager restores the map on its own, so adding it again
        // would stack a second one; commitNow makes it the current fragment before
        // refreshActionBar runs.
        if (currentFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layContent, MapMainFragment_.builder().build()).commitNow();
        }
        // Registration comes after the root exists, so screen events never reach an empty
        // container; onDestroy unregisters the same object.
        bus = DependencyInjector.from(this).bus();
        bus.register(busListener);
        refreshActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        menu.onResume();
    }

    @Override
    protected void onDestroy() {
        // bus is null if init never ran, so unregister is skipped.
        if (bus != null) bus.unregister(busListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Read before any branch runs; it is only used in the last branch.
        Fragment fragment = currentFragment();
        if (layDrawer.isDrawerOpen(GravityCompat.START)) {
            layDrawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // At the root nothing is popped or finished here; the map decides through the event.
            // For example, with 0 back-stack entries a back press only posts BackPressedEvent.
            bus.post(new BackPressedEvent());
        } else if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /** Otto finds only the handlers declared by the registered object's own class (not by MainActivity_'s base) */
    private final Object busListener = new Object() {
        @Subscribe public void on(ShowFragmentEvent event) { onShowFragment(event); }
        @Subscribe public void on(ShowRootFragmentEvent event) { onShowRootFragment(event); }
        @Subscribe public void on(ShowRootPlusFragmentEvent event) { onShowRootPlusFragment(event); }
        @Subscribe public void on(PopFragmentEvent event) { onPopFragment(event); }
        @Subscribe public void on(ReplaceActivityEvent event) { onReplaceActivity(event); }
        @Subscribe public void on(ShowActionBarEvent event) { showActionBar(event); }
    };

    // --- SCREENS ---------------------------------------------------------------------------------------------------------------------------------------------------- //

    public Fragment currentFragment() {
        // Returns the fragment most recently added to layContent, that is the top of the stack, or
        // the map when the stack is empty.
        return getSupportFragmentManager().findFragmentById(R.id.layContent);
    }

    public void onShowFragment(ShowFragmentEvent event) {
        Logs.method(this, event.fragment.getClass().getSimpleName());
        layDrawer.closeDrawer(GravityCompat.START);
        // add, not replace, so the screens below keep living; the back-stack name is the class
        // name, which PopFragmentEvent.until can pop back to.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layContent, event.fragment)
                .addToBackStack(event.fragment.getClass().getName())
                .commitAllowingStateLoss();
        // Runs the commit at once, so currentFragment() returns the new screen as soon as this
        // method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void onShowRootFragment(ShowRootFragmentEvent event) {
        layDrawer.closeDrawer(GravityCompat.START);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the map, which
        // was never put on the back stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void onShowRootPlusFragment(ShowRootPlusFragmentEvent event) {
        // The event argument is never read, so null is accepted.
        onShowRootFragment(null);
        onShowFragment(new ShowFragmentEvent(event.fragment));
    }

    /**
     * Pops the given number of screens, or every screen down to and including the named one; then
     * tells the listener.
     */
    public void onPopFragment(PopFragmentEvent event) {
        FragmentManager manager = getSupportFragmentManager();
        if (event.until != null) {
            manager.popBackStackImmediate(event.until, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Stops at the root: number 3 with 1 entry pops just that one, and a number of 0 or
            // less pops nothing.
            for (int i = 0; i < event.number && manager.getBackStackEntryCount() > 0; i++) {
                manager.popBackStackImmediate();
            }
        }
        // Called after the immediate pops, so the listener already sees the new top screen.
        if (event.listener != null) event.listener.onFragmentPop();
    }

    public void onReplaceActivity(ReplaceActivityEvent event) {
        startActivity(event.intent);
        // The activity finishes right after starting the replacement.
        finish();
    }

    // --- ACTION BAR ------------------------------------------------------------------------------------------------------------------------------------------------- //

    /**
     * The current screen's title (Titlable) or icon (Iconable); the drawer toggle on the root,
     * the back arrow above it; an ActionBarOverlayed screen is drawn under the bar. Only the
     * current screen is shown.
     */
    public void refreshActionBar() {
        Fragment fragment = currentFragment();
        ActionBar actionBar = getSupportActionBar();
        // Before init, or with an empty container, there is nothing to draw.
        if (actionBar == null || fragment == null) return;
        boolean isRoot = getSupportFragmentManager().getBackStackEntryCount() == 0;
        // The screens below stay alive (their results come through the bus), neither shown nor in the action bar
        for (Fragment screen : getSupportFragmentManager().getFragments()) {
            // Skips fragments that live outside layContent or have no view yet.
            if (screen.getId() != R.id.layContent || screen.getView() == null) continue;
            screen.getView().setVisibility(screen == fragment ? View.VISIBLE : View.GONE);
            screen.setMenuVisibility(screen == fragment);
        }
        // Always on: the toggle then draws either the drawer icon at the root or the back arrow
        // above it.
        actionBar.setDisplayHomeAsUpEnabled(true);
        drawerToggle.setDrawerIndicatorEnabled(isRoot);
        drawerToggle.syncState();
        // Above the root the drawer cannot be swiped open, since the arrow has replaced its icon.
        layDrawer.setDrawerLockMode(isRoot ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // An icon of 0 means none: a title is shown, otherwise the logo. For example, a
        // non-Iconable fragment gets 0, so its title is shown and the logo cleared.
        int icon = fragment instanceof Iconable ? ((Iconable) fragment).getIcon() : 0;
        actionBar.setDisplayShowTitleEnabled(icon == 0);
        actionBar.setDisplayUseLogoEnabled(icon != 0);
        actionBar.setDisplayShowHomeEnabled(icon != 0);
        toolbar.setLogo(icon == 0 ? null : getResources().getDrawable(icon));
        // Screens that are not Titlable fall back to the app name.
        actionBar.setTitle(fragment instanceof Titlable ? ((Titlable) fragment).getTitle() : getString(R.string.app_name));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layContent.getLayoutParams();
        // An ActionBarOverlayed screen starts at the top and is drawn under the toolbar; any other
        // screen is pushed down by the toolbar's height.
        params.topMargin = fragment instanceof ActionBarOverlayed ? 0 : toolbar.getLayoutParams().height;
        layContent.setLayoutParams(params);
        // Undoes any hide or fade left by the previous screen.
        showActionBar(null);
        setActionBarAlpha(1f);
    }

    public void showActionBar(ShowActionBarEvent event) {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideActionBar(Object unused) {
        // Stays hidden until the next refreshActionBar or ShowActionBarEvent.
        toolbar.setVisibility(View.GONE);
    }

    public void setActionBarAlpha(float alpha) {
        toolbar.setAlpha(alpha);
    }
}
