package com.alvolor.helpchatter.callback;

/**
 * A step to run later. Utilities calls it as onAction, HelpchatterActivity as run: the same step.
 */
public interface ActionCallback {
    void onAction();

    default void run() {
        onAction();
    }
}
