/*
 * Stand-in for the Translation Server toolkit's listener of translation events.
 */
package com.teamcenter.tstk.server.translation.event;

import com.teamcenter.tstk.util.event.TranslationEvent;

public interface TranslationListener
{
    public void onReport(TranslationEvent zEvent);
}
