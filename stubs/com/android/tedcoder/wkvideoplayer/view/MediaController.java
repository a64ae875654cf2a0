// Stand-in written for this project: the real library is not served by Maven Central.
// Holds the page type and the callback interface the player's controls call.
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {

    public enum PageType {
        SHRINK, EXPAND
    }

    /**
     * Target of the player's control buttons.
     */
    public interface MediaControlImpl {
        void onPageTurn();

        void onShare();

        void onClose();
    }
}
