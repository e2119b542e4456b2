/* Stand-in for FlycoTabLayout (com.flyco.tablayout): written for this app's calls. */
package com.flyco.tablayout.listener;

/**
 * One tab of a CommonTabLayout. The stand-in shows the title only.
 */
public interface CustomTabEntity {
    /**
     * The library's interface also declares selected and unselected icon getters.
     */
    String getTabTitle();
}
