// Stand-in for Google Play Games' GamesClient: keeps where its popups would go; it shows none.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private int popupGravity;
    private View popupView;

    GamesClient() {
    }

    public void setGravityForPopups(int gravity) {
        popupGravity = gravity;
    }

    public void setViewForPopups(View view) {
        popupView = view;
    }
}
