/*
 * Observable whose notifyObservers always reaches observers, because it calls setChanged before
 * notifying.
 */
package com.taldatro.xselfie.utils;

import java.util.Observable;

public class FragmentObserver extends Observable {
    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
