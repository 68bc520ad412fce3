package util;

/** Callback of dialogs and list items: an action on an item, or a cancel. */
public interface DialogListener {

    void onAction(Object item, Object target);

    void onCancel();
}
