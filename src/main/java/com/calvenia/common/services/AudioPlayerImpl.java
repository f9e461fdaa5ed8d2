/*
 * Implements IAudioPlayer, which declares no methods; instance stays null until assigned.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.IAudioPlayer;

public final class AudioPlayerImpl implements IAudioPlayer {
    public static AudioPlayerImpl instance;
}
