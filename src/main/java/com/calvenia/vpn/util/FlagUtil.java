package com.calvenia.vpn.util;

import com.jsdata.phase.app.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The bundled country flags: every drawable named {@code app_flag_<code>} (a two-letter country
 * code; {@code app_flag_xx} is the unknown-country flag and is left out), keyed by the code in
 * any letter case.
 */
public final class FlagUtil {
    private static final String PREFIX = "app_flag_";
    private static final String UNKNOWN = "xx";

    public static final Map<String, Integer> FLAG_MAP = Collections.unmodifiableMap(loadFlags());

    private FlagUtil() {
    }

    private static Map<String, Integer> loadFlags() {
        Map<String, Integer> flags = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (!name.startsWith(PREFIX) || field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String code = name.substring(PREFIX.length());
            if (code.length() != 2 || UNKNOWN.equals(code)) {
                continue;
            }
            try {
                flags.put(code, field.getInt(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return flags;
    }
}
