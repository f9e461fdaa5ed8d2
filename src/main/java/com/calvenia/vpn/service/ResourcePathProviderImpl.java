/*
 * Implements IResourcePathProvider with no methods, declaring only a static instance field.
 */
package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.IResourcePathProvider;

public final class ResourcePathProviderImpl implements IResourcePathProvider {
    public static ResourcePathProviderImpl instance;
}
