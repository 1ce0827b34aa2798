package com.mirerio.toolkit.services;

/**
 * Marks an activity that shows no title bar.
 */
public interface INoTitleActivity {
}
