/*
 * Implements IInteraction, which declares no methods; instance stays null until assigned.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.IInteraction;

public final class InteractionImpl implements IInteraction {
    public static InteractionImpl instance;
}
