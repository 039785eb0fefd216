/*
 * Describes one settings tab: its titles, its description and the fragment class to create for it.
 */
package app.settings.dns;

import app.landing.BaseTabFragment;

public final class TabInfo {

    public String title;

    /**
     * SettingsPagerAdapter instantiates this class reflectively, so it needs a public no-argument
     * constructor.
     */
    public Class<? extends BaseTabFragment> fragmentClass;

    public String pageTitle;

    public String description;

    public TabInfo(String title,
                   Class<? extends BaseTabFragment> fragmentClass,
                   String pageTitle,
                   String description) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.pageTitle = pageTitle;
        this.description = description;
    }
}
