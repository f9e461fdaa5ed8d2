/*
 * The same step as ClashResultMapper, under the name the access-control screen uses.
 */
package com.calvenia.vpn.manager.clash;

public final class ClashStepFunction extends ClashResultMapper {
    public ClashStepFunction(int step) {
        super(step);
    }
}
