package com.valdador.pwfl.it.extension.remote;

/**
 * Allows to acquire remote service declared using {@link com.valdador.pwfl.it.extension.remote.RemoteService} annotation
 */
public interface RemoteServiceAccessor {
    <T> T acquireService(Class<T> type) throws RemoteServiceNotFoundException;

    <T> T acquireService(String name, Class<T> type) throws RemoteServiceNotFoundException;
}
