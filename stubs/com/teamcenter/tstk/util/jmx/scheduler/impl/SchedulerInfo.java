/*
 * Stand-in for the Translation Server toolkit's scheduler information: how many tasks the
 * Translation Server stand-in holds in each state, and its active threads.
 */
package com.teamcenter.tstk.util.jmx.scheduler.impl;

import java.util.Map;

public class SchedulerInfo
{
    private final Map<String, Integer> m_zTaskCounts;
    private final int m_nActiveThreads;

    public SchedulerInfo(Map<String, Integer> zTaskCounts, int nActiveThreads)
    {
        m_zTaskCounts = zTaskCounts;
        m_nActiveThreads = nActiveThreads;
    }

    public String printSchedulerInfo()
    {
        StringBuilder zInfo = new StringBuilder("Tasks in each state:\n");
        for (Map.Entry<String, Integer> zEntry : m_zTaskCounts.entrySet())
            zInfo.append("  ").append(zEntry.getKey()).append(": ").append(zEntry.getValue()).append('\n');
        return zInfo.append("Active threads: ").append(m_nActiveThreads).toString();
    }
}
