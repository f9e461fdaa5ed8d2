/*
 * Holds one per-user flag: whether the invite activity rule was shown. It starts false and is
 * stored under the field's name.
 */
package com.calvenia.datacenter.proxy.beans;

/** Per-user settings (stored by UserSettingInfoProxy). */
public class UserSettingInfo {
    private boolean invite_activity_rule_showed;

    public boolean isInviteActivityRuleShowed() {
        return invite_activity_rule_showed;
    }

    public void setInviteActivityRuleShowed(boolean showed) {
        this.invite_activity_rule_showed = showed;
    }
}
