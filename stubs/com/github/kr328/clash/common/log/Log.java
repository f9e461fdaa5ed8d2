// Stand-in for the Clash engine's log facility (com.github.kr328.clash.common.log.Log), which is
// not served here. Only the hook the app installs for exceptions raised inside the engine.
package com.github.kr328.clash.common.log;

public final class Log {
    /** Receives exceptions reported by the engine; set by the app at start. */
    public static volatile LogWriter writer;

    private Log() {
    }

    public interface LogWriter {
        void write(Throwable throwable);
    }
}
