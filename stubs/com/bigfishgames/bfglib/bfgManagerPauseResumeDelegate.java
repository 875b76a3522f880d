// Stand-in for the publisher SDK (not served by any registry): what the game does when the SDK pauses or resumes it.
package com.bigfishgames.bfglib;

public interface bfgManagerPauseResumeDelegate {
    void bfgManagerShouldPauseGame();

    void bfgManagerShouldResumeGame();
}
