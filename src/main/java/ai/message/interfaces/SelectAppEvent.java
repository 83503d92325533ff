package ai.message.interfaces;

import ai.message.model.Apps;

/**
 * Pairs the chosen app with its list position as given.
 */
public class SelectAppEvent {

    public Apps app;
    public int position;

    public SelectAppEvent(Apps app, int position) {
        this.app = app;
        this.position = position;
    }

    public Apps getApp() {
        return app;
    }

    public int getPosition() {
        return position;
    }
}
