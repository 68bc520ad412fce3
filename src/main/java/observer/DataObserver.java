package observer;

import java.util.Observable;
import java.util.Observer;

/** Base observer of DataHub; subclasses override update and call super. */
public class DataObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
    }
}
