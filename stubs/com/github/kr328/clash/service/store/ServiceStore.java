// Stand-in for the Clash engine's service settings store (com.github.kr328.clash.service.store),
// which is not served here. Keeps real values in the engine's SharedPreferences file under the
// engine's keys.
package com.github.kr328.clash.service.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.kr328.clash.service.model.AccessControlMode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ServiceStore {
    private static final String PREFERENCE_NAME = "service";

    private final SharedPreferences preferences;

    public ServiceStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public AccessControlMode getAccessControlMode() {
        String name = preferences.getString("access_control_mode", AccessControlMode.AcceptAll.name());
        return AccessControlMode.valueOf(name);
    }

    public void setAccessControlMode(AccessControlMode mode) {
        preferences.edit().putString("access_control_mode", mode.name()).apply();
    }

    public Set<String> getAccessControlPackages() {
        return new HashSet<>(preferences.getStringSet("access_control_packages", Collections.<String>emptySet()));
    }

    public void setAccessControlPackages(Set<String> packages) {
        preferences.edit().putStringSet("access_control_packages", new HashSet<>(packages)).apply();
    }
}
