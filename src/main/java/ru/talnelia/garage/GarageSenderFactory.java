/*
 * Builds GarageSender with its no-argument constructor, either through get() or directly through
 * the static newInstance().
 */
package ru.talnelia.garage;

import dagger.internal.Factory;

/**
 * Stateless, so create() always hands out one shared factory. get() still builds a fresh
 * GarageSender.
 */
public final class GarageSenderFactory implements Factory<GarageSender> {
    /**
     * Created when the class initializes; sharing it changes nothing, since the factory holds no
     * fields.
     */
    private static final GarageSenderFactory INSTANCE = new GarageSenderFactory();

    public static GarageSenderFactory create() {
        return INSTANCE;
    }

    public static GarageSender newInstance() {
        return new GarageSender();
    }

    @Override
    public GarageSender get() {
        return newInstance();
    }
}
