package androidx.room;

import com.github.kr328.clash.design.ui.Insets;

/**
 * The project's receiver of adjusted system bar insets (see InsetsApplier).
 */
public interface b_2 {
    void invoke(Insets insets);
}
