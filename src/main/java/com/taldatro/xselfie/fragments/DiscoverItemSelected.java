/*
 * Callback type that hands the position of a selected discover item to its implementer.
 */
package com.taldatro.xselfie.fragments;

public interface DiscoverItemSelected {

    void onDiscoverItemSelected(int position);

}
