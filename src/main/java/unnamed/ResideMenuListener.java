/*
 * Reacts to the menu's animations and uses isOpened to tell an opening from a closing. At the
 * start of an opening it reveals the shadow and the menu and fires the open callback. At the end
 * it either disables touch on the content view and routes its clicks to the menu's listener, or
 * undoes all of that and fires the close callback.
 */
package unnamed;

import com.telraria.smarthome.ui.view.residemenu.ResideMenu;

/**
 * Implement listeners for reside menu
 */
public class ResideMenuListener implements AnimatorBase.AnimatorListener {
    public final ResideMenu menu;

    public ResideMenuListener(ResideMenu menu) {
        this.menu = menu;
    }

    /**
     * On start, only an opened menu is completed: shadow and menu are shown, then the open
     * callback fires.
     */
    @Override
    public void onAnimationStart(AnimatorBase valueAnimator) {
        if (menu.isOpened()) {
            menu.setShadowVisible(true);
            // Only scrollViewMenu is shown here, while closing hides both the left and right
            // scroll menus.
            menu.showScrollViewMenu(menu.scrollViewMenu);
            if (menu.menuListener != null) {
                menu.menuListener.openMenu();
            }
        }
    }

    @Override
    public void onAnimationCancel(AnimatorBase arg0) {
    }

    @Override
    public void onAnimationEnd(AnimatorBase arg0) {
        if (menu.isOpened()) {
            // Touch is disabled and clicks on the content view go to viewActivityOnClickListener
            // while the menu is open.
            menu.viewActivity.setTouchDisabled(true);
            menu.viewActivity.setOnClickListener(menu.viewActivityOnClickListener);
        } else {
            menu.setShadowVisible(false);
            menu.viewActivity.setTouchDisabled(false);
            // Removing the listener returns the content view to normal click handling.
            menu.viewActivity.setOnClickListener(null);
            menu.hideScrollViewMenu(menu.scrollViewLeftMenu);
            menu.hideScrollViewMenu(menu.scrollViewRightMenu);
            if (menu.menuListener != null) {
                menu.menuListener.closeMenu();
            }
        }
    }

    @Override
    public void onAnimationRepeat(AnimatorBase arg0) {
    }
}
