/*
 * Implements IMigration with no methods; it only declares a static instance field.
 */
package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.IMigration;

public final class MigrationImpl implements IMigration {
    public static MigrationImpl instance;
}
