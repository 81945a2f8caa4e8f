package com.talvebex.voidengine.core_systems;

/**
 * Keeps track of a code execution block's start and ending time stamps.
 */
class ExecutionTimeProfiler {
    /**
     * Both stamps are total timer seconds, as taken from DebugSystem's execution timer.
     */
    public float StartTimeStamp;
    public float EndTimeStamp;
    public String Name;

    public ExecutionTimeProfiler(String name) {
        Name = name;
    }
};
