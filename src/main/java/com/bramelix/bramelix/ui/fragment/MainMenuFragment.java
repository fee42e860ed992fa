/*
 * Base for fragments hosted in the main menu. It offers a location callback that does nothing here
 * and a typed host accessor that returns null when the host is not a MainMenuActivity.
 */
package com.bramelix.bramelix.ui.fragment;

import android.location.Location;

import com.bramelix.bramelix.ui.activity.MainMenuActivity;

public class MainMenuFragment extends FragmentBase {

    public MainMenuFragment() {
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    public void onLocationInitialized(Location location){

    }

    protected MainMenuActivity getMainMenuActivity(){
        return (getActivity() instanceof MainMenuActivity) ? (MainMenuActivity) getActivity() : null;
    }

}
