/*
 * Exposes L10n.setImplementation as an instance setter for wiring the shared implementation.
 */
package com.bridalio.gettext;

public class L10nStaticConfigurer {

    public void setStaticImpl(L10nImpl impl) {
        L10n.setImplementation(impl);
    }

}
