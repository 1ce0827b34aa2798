package com.mirerio.toolkit.services;

/**
 * Marks an activity that runs full screen, without the status bar.
 */
public interface IFullscreenActivity {
}
