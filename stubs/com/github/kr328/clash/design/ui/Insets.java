// Stand-in for the Clash design module's Insets value (com.github.kr328.clash.design.ui), which is
// not served here.
package com.github.kr328.clash.design.ui;

public final class Insets {
    public final int start;
    public final int top;
    public final int end;
    public final int bottom;

    public Insets(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }
}
