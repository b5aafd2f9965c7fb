/*
 * A concrete AppMapping with no added behaviour, built from the same registry.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.config.AppConfig;

public final class DefaultAppMapping extends AppMapping
{
    public DefaultAppMapping(AppConfig registry)
    {
        super(registry);
    }
}
