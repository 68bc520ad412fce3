package data;

import java.util.Observable;

import config.ApiResponse;

/** App-wide Observable: screens observe it and get each ApiResponse posted to it. */
public class DataHub extends Observable {

    private static final DataHub INSTANCE = new DataHub();

    public static DataHub getInstance() {
        return INSTANCE;
    }

    /** Sends the response to every observer. */
    public void post(ApiResponse response) {
        setChanged();
        notifyObservers(response);
    }
}
